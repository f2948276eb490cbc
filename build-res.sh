#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the class path, makes R for the
# app and every library package with Debian's aapt, and tells Robolectric where the resource APK is.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  (apt-get update -qq && apt-get install -y -qq aapt android-framework-res) >/dev/null
fi
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aars
unpack() { # $1: aar path, $2: classes folder; prints "res-dir package" when it has resources
  local aar=$1 dir=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null || true; done
  fi
  if [ -s "$dir/R.txt" ]; then
    echo "$dir/res $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
}
res=() pkgs=()
IFS=: read -ra main_aars < <(cat $T/aars.txt; echo)
for a in "${main_aars[@]}"; do
  [ -n "$a" ] || continue
  out=$(unpack "$a" $T/classes)
  if [ -n "$out" ]; then
    [ -d "${out% *}" ] && res+=(-S "${out% *}")
    pkgs+=("${out#* }")
  fi
done
IFS=: read -ra test_aars < <(cat $T/aars-test.txt; echo)
for a in "${test_aars[@]}"; do
  [ -n "$a" ] && [[ ":$(cat $T/aars.txt):" != *":$a:"* ]] && unpack "$a" $T/test-classes >/dev/null
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I $FW --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.cyveto.Arabicrap
PROPS
