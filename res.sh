#!/bin/bash
# Runs in generate-sources after maven-dependency-plugin copied all AARs to target/aar.
# 1) AAR classes.jar -> target/classes  2) aapt1 -> target/resources.ap_
# 3) library R classes (aapt --extra-packages) -> target/classes; the app's R.java is the committed one.
set -euo pipefail
cd "$(dirname "$0")"
T=target; S=(); P=()
mkdir -p $T/classes $T/gen
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  # aapt1 does not know aapt2's <id name="x"/> shorthand
  sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$d"/res/values/*.xml 2>/dev/null || true
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -m -J $T/gen \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
rm -rf $T/gen/com/melromex
find $T/gen -name R.java | xargs javac -nowarn -d $T/classes
