/*
 * Shows a centred offline message with a retry button. While a retry is in progress, the button is
 * disabled and its label switches to the loading text, so repeated taps cannot start another
 * retry.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.R

@Composable
fun NoInternetScreen(isRetrying: Boolean, onRetryClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
        Text(stringResource(R.string.no_internet_title))
        Text(stringResource(R.string.no_internet_desc))
        // The caller owns the retry state; this screen only forwards clicks.
        Button(onClick = onRetryClick, enabled = !isRetrying) {
            Text(stringResource(if (isRetrying) R.string.loading else R.string.retry_button))
        }
    }
}
