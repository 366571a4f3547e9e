#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project root.
# Input : target/aar/main/*.aar  (compile-scope AARs, copied by maven-dependency-plugin)
#         target/aar/all/*.aar   (all AARs incl. test scope, e.g. androidx.test:monitor)
# Output: target/classes/...                 classes.jar (+ libs/*.jar) of main AARs, unpacked
#         target/test-classes/...            classes.jar of test-only AARs, unpacked
#         target/generated-sources/aapt/...  R.java for the app and for every AAR package with res
#         target/resources.ap_              compiled resources (resources.arsc + manifest + res)
#         target/test-classes/com/android/tools/test_config.properties  (for Robolectric)
set -euo pipefail

FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res.sh: installing aapt android-framework-res unzip with apt-get" >&2
    apt-get update -qq >&2
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >&2
  else
    echo "android-res.sh: need 'aapt', 'unzip' and $FRAMEWORK_RES (apt-get install aapt android-framework-res unzip)" >&2
    exit 1
  fi
fi

ROOT=$(pwd)
T=$ROOT/target
X=$T/aar-x
GEN=$T/generated-sources/aapt
APP_MANIFEST=$ROOT/src/main/AndroidManifest.xml
APP_RES=$ROOT/src/main/res
APP_ASSETS=$ROOT/src/main/assets
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S "$APP_RES")
pkgs=()

# manifest package="..." of an extracted AAR
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$T/aar/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit code 11 = "nothing matched" (caused only by the -x exclusion); anything else is an error
    unzip -qq -o "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? = 11 ]
  done
  # only main AARs take part in the app's resources
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done

assets_args=()
[ -d "$APP_ASSETS" ] && assets_args=(-A "$APP_ASSETS")

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/resources.ap_"

app_pkg=$(pkg_of "$APP_MANIFEST")
{
  echo "android_merged_manifest=$APP_MANIFEST"
  echo "android_resource_apk=$T/resources.ap_"
  [ -d "$APP_ASSETS" ] && echo "android_merged_assets=$APP_ASSETS"
  echo "android_custom_package=$app_pkg"
} > "$T/test-classes/com/android/tools/test_config.properties"
