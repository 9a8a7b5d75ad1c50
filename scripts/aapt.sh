#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, then makes R and the resource package with aapt.
# Called by the build (maven-antrun-plugin, generate-sources) with the framework-res.apk to link against.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(pwd)
T=${2:-$ROOT/target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES_ARGS=()
PKGS=(cn.com.dormetra.phonecall cn.com.dormetra.ui.activity cn.com.dormetra.ui.fragment cn.com.dormetra.ui.layout
      cn.com.dormetra.ui.widget com.telvilix.mhapp com.telvilix.mhapp.conference.controller com.alibaba.mobileim unnamed)
for a in "$T"/aars/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "../$(basename "$a")" classes.jar AndroidManifest.xml res 2>/dev/null || true)
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  $([ -d "$T/assets" ] && echo -A "$T/assets") \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=cn.com.dormetra
P
