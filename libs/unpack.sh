#!/usr/bin/env bash
# unpack.sh AARS CLASSES [RES]: unzips each AAR in AARS, its classes.jar and libs/*.jar into CLASSES and,
# with RES, its res/ and AndroidManifest.xml into RES/<name>/ (read by app/aapt.sh).
set -euo pipefail
aars=$1 classes=$2 res=${3:-}
tmp=$(mktemp -d)
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$tmp"/* && unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -n "$res" ]; then
    rm -rf "$res/$name" && mkdir -p "$res/$name"
    cp "$tmp"/AndroidManifest.xml "$res/$name/"
    if [ -d "$tmp"/res ]; then
      cp -r "$tmp"/res "$res/$name/res"
      # aapt 10 knows attributes up to API 29: drop the newer android:lStar.
      grep -rl 'android:lStar' "$res/$name/res" | xargs -r sed -i '/android:lStar/d' || true
    fi
  fi
done
rm -rf "$tmp"
