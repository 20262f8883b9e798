#!/bin/bash
# Unpacks every AAR that Maven copied (one folder each, named with its groupId), puts their classes
# on the class path (target/classes), then makes R and the resource package (target/resources.ap_)
# with Debian's aapt, the app's own resources first.
set -e
AAR_DIR="$1"
TARGET="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r"
RES_ARGS=()
PACKAGES=()
for file in "$AAR_DIR"/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar"
    mkdir -p "$aar"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$TARGET/classes" -x 'META-INF/*'
        fi
    done
    if [ -d "$aar/res" ]; then
        RES_ARGS+=(-S "$aar/res")
    fi
    if [ -f "$aar/AndroidManifest.xml" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -A "$BASE/src/main/assets" \
    -I "$FRAMEWORK" \
    -J "$TARGET/generated-sources/r" \
    --extra-packages "$EXTRA" \
    -F "$TARGET/resources.ap_"
