#!/bin/bash
# Unpacks the AndroidX aars, which Maven can't resolve, for it and Robolectric; then runs Maven.
set -e
c=-android/1.7.7 l=2.8.7 t=target/aar S= P=com.example
mkdir -p $t target/test-classes/com/android/tools
get() {
  n=${1%/*} d=$t/${n##*/}
  [ -f $d.$2 ] || curl -fsSLo $d.$2 https://repo1.maven.org/maven2/$1/${n##*/}-${1##*/}.$2
  unzip -qo $d.$2 -d ${3:-$d}
}
for a in compose/{runtime/runtime{,-saveable},ui/ui{,-geometry,-graphics,-text,-unit,-util},foundation/foundation{,-layout}}$c \
  compose/{animation/animation{,-core},material/material-ripple}$c compose/material3/material3-android/1.3.1 \
  activity/activity{,-compose}/1.9.3 core/core/1.13.1 savedstate/savedstate/1.2.1 lifecycle/lifecycle-viewmodel-savedstate/$l \
  lifecycle/lifecycle-{runtime,runtime-compose,viewmodel}-android/$l customview/customview-poolingcontainer/1.0.0 \
  emoji2/emoji2/1.3.0 arch/core/core-runtime/2.2.0 test/monitor/1.8.0; do
  get androidx/$a aar
  unzip -qo $d/classes.jar -d target/classes
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  S="$S -S $d/res"
done
for j in org/jetbrains/kotlinx/kotlinx-coroutines-{android,core-jvm}/1.8.1 \
  androidx/{collection/collection-jvm/1.4.4,lifecycle/lifecycle-common-jvm/$l,arch/core/core-common/2.2.0}; do
  get $j jar target/classes
done
# Debian's aapt wants ids as <item> and its framework-res has no android:lStar.
sed -i -e 's/<id /<item type="id" /' -e '/android:lStar/d' $t/*/res/values*/*.xml
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages $P \
  -I /usr/share/android-framework-res/framework-res.apk -J $t -F target/app.apk
javac -d target/classes $(find $t/androidx -name R.java)
echo android_resource_apk=target/app.apk >target/test-classes/com/android/tools/test_config.properties
mvn ${@:-test}
