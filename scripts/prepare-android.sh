#!/bin/bash
# Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin), after copy-dependencies put
# the AARs under target/aars/<scope>/. It unpacks the AARs' classes, runs the data binding stand-in,
# then runs aapt to write R.java (app and libraries) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
APP_RES=$T/databinding-res
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/classes" "$T/test-classes" "$GEN"

res_args=()
pkgs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  scope=$(basename "$(dirname "$aar")")
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  dir=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

python3 stubs/databinding/gen_bindings.py src/main/res "$APP_RES" "$GEN"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$T/resources.ap_"
