#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar, puts its code in target/classes, and runs aapt
# once for the app and every AAR: R classes in target/generated-sources/r, linked resources and
# assets in target/resources.ap_ (read by Robolectric). An AAR class never replaces one already
# compiled there: src/main/java holds its own com.google.firebase.components.EventBus.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=() packages=()
while IFS= read -r aar; do
    dir="$out/${aar#target/aar/}"
    dir="${dir%.aar}"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qn "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)")
done < <(find target/aar -name '*.aar' | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"
