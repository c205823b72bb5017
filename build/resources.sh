#!/usr/bin/env bash
# Called by the pom in generate-sources: $1 is the build directory, $2 Debian's framework-res.apk.
# Unpacks each AAR that maven-dependency-plugin copied to $1/aar, puts its classes where javac and
# surefire see them, links the app's resources with the AARs' through aapt into R and a resource apk,
# and writes the test_config.properties by which Robolectric finds that apk.
set -euo pipefail
out=$1 framework=$2 src=$PWD/src/main
cd "$out/aar"
for aar in *.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $dir in androidx.test.*) classes=$out/test-classes ;; *) classes=$out/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M "$src/AndroidManifest.xml" -S "$src/res" \
    -S com.android.support.appcompat-v7-28.0.0/res \
    -S com.android.support.support-compat-28.0.0/res \
    -S com.android.support.coordinatorlayout-28.0.0/res \
    -I "$framework" -A "$src/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_merged_assets=$src/assets
android_custom_package=alritec.com.vvip
PROPS
