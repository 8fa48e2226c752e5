#!/bin/sh
# Android build steps Maven has no plugin for: unpacks the AAR libraries, makes R.java and the
# resource apk with aapt, puts the AARs' classes on the class path, and tells Robolectric where the
# manifest and resources are.
# Usage: sh build/android.sh main BUILD_DIR FRAMEWORK_RES_APK | sh build/android.sh test BUILD_DIR
set -e
kind=$1
target=$2
framework=$3
top=$(pwd)
aars=$target/aar/$kind
if [ "$kind" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
done
rm -rf "$classes/META-INF/MANIFEST.MF"
if [ "$kind" = main ]; then
    gen=$target/generated-sources/r
    rm -rf "$gen"; mkdir -p "$gen"
    set -- -S src/main/res
    extra=rtsf.root.com.rtmaster
    for dir in "$aars"/*/; do
        [ -d "$dir/res" ] && set -- "$@" -S "$dir/res"
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            extra=$extra:$pkg
        fi
    done
    [ -d src/main/assets ] && set -- "$@" -A src/main/assets
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "$@" \
        --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
else
    mkdir -p "$classes/com/android/tools"
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=rtsf.root.com.rtmaster\n' \
        "$top/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$classes/com/android/tools/test_config.properties"
fi
