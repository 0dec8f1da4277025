#!/usr/bin/env bash
# Build step (called by pom.xml): Maven copies each AAR to target/aar but puts none on a class path.
# This unpacks them, puts their classes into target/classes (test AARs into target/test-classes),
# and runs Debian's aapt to make R for the app and each library, and the resource apk
# (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD/target
rm -rf "$top/aar-x" "$top/generated-sources/r"
mkdir -p "$top/aar-x" "$top/classes" "$top/test-classes" "$top/generated-sources/r"
res=() pkgs=()
for aar in "$top"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$top/aar-x/$name
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    case $name in androidx.test*|androidx.tracing*) out=$top/test-classes ;; *) out=$top/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$top/generated-sources/r" --custom-package com.dormetia.sharklocal \
    --extra-packages "$extra" -F "$top/resources.ap_"
