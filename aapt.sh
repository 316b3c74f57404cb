#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path and makes R for the app and every AAR with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
unpack() { # $1 aar, $2 where its classes go
    local d=$T/aar-x/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' || true
}
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    d=$T/aar-x/$(basename "$aar" .aar)
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
for aar in $T/test-aars/*.aar; do unpack "$aar" $T/test-classes; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# Manifest.java is the first commit's own: aapt must not add a second one
find $T/generated-sources/r -name Manifest.java -delete
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.evrolin.tujing
PROPS
