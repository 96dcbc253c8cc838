#!/usr/bin/env bash
# Called by Maven (generate-sources) with every resolved AAR. Unpacks each into
# target/aar/N, unzips its classes.jar and libs/*.jar into target/classes (so
# they are on the compile, test and Surefire class paths), then runs aapt once
# over the app's res and every AAR's res: target/resources.ap_ for Robolectric,
# and R.java for the app and each AAR package, compiled into target/classes.
set -euo pipefail
out=target/aar gen=target/generated-sources/r classes=target/classes
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$classes"
res=() pkgs=() n=0
for aar in "$@"; do
  n=$((n + 1)) d=$out/$n
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F target/resources.ap_
find "$gen" -name '*.java' > target/r-sources.txt
javac -nowarn --release 8 -encoding UTF-8 -d "$classes" @target/r-sources.txt
