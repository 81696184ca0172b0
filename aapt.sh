#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that maven-dependency-plugin copied into aars/, puts their classes on
# the class path (aars/main into classes, aars/test into test-classes), then has aapt write R for the app and for
# each library package, and the resources apk that Robolectric loads. $1 is the framework-res.apk to link against.
set -e
src=$(dirname "$0")/src/main
rm -rf aar generated-sources/r
mkdir -p classes test-classes generated-sources/r
res=
pkgs=
for aar in $(find aars -name '*.aar' | sort); do
    dir=aar/${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in aars/main/*) out=classes ;; *) out=test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ $out = classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -I "$1" -S "$src/res" $res \
    --custom-package ringtone --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
