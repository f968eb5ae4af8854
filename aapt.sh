#!/usr/bin/env bash
# Puts the classes of each AAR that Maven copied into target/aars on the class path, and links the
# app's resources with theirs through Debian's aapt into R sources and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/r && mkdir -p aar-unpacked generated-sources/r classes test-classes
res=() assets=() packages=()
for aar in aars/*/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in aars/test/*) out=test-classes ;; *) out=classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J generated-sources/r -F resources.ap_
