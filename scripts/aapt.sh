#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes) and makes R and the
# resource package with Debian's aapt, one set of ids for the project's four R packages and each AAR's.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=() aarassets=() pkgs=org.docsign.digitalSignature:renvavel.scanlibrary:com.divyanshu.draw
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    for v in "$d"/res/values*/values*.xml; do
      [ -f "$v" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g; s|<id name="\([^"]*\)"></id>|<item type="id" name="\1"/>|g' "$v"
    done
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && aarassets+=(-A "$d/assets")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
assets+=("${aarassets[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --custom-package org.renvavel.docscanner --extra-packages "$pkgs"
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/classes/com/android/tools/test_config.properties"
