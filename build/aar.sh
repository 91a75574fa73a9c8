#!/usr/bin/env bash
# Puts the classes of each AAR that Maven copied to target/aar into target/classes, then makes R
# and the resource table from the app's resources and the AARs' with Debian's aapt.
# Argument: the framework-res.apk to link against.
set -eu
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar/x/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
