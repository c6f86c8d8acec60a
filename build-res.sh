#!/bin/sh
# Runs in generate-sources (pom.xml): unpacks the .aar libraries, makes R and the resource
# package with Debian's aapt, tells Robolectric where they are, and makes the stand-in
# server's certificate.  Arguments: target dir, framework-res.apk, keystore.
set -e
target=$1 framework=$2 keystore=$3
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
if [ ! -f "$unpacked/.done" ]; then
    for aar in "$target"/aar/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
    done
    for aar in "$target"/aar-test/*.aar; do
        unzip -q -o -j "$aar" classes.jar -d "$unpacked/test"
        unzip -q -o "$unpacked/test/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
    done
    touch "$unpacked/.done"
fi
resdirs="" packages=""
for dir in "$unpacked"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs="$resdirs -S $dir/res"
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.valsarex.managerapk
PROPS
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$keystore" -storetype PKCS12 \
        -storepass stand-in -keypass stand-in >/dev/null 2>&1
fi
