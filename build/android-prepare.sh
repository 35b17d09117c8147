#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). Needs: bash, a JDK, aapt + android-framework-res
# (Debian), gcc, unzip. Input: target/aar-files/*.aar (dependency:copy-dependencies).
#  1. unpack each AAR to target/aar/<name>/, its classes.jar (+libs/*.jar) into target/classes
#  2. aapt: R.java for the app + every AAR package, and the binary resource apk with the assets
#  3. test_config.properties telling Robolectric where the apk and manifest are
#  4. stand-in: an empty libtensorflow_inference.so for System.loadLibrary on the JVM
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
PKG=com.quabelio.kidsabclearning

for a in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
done
rm -rf "$T/classes/META-INF"

res=(-S src/main/res); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

echo '' | gcc -shared -fPIC -x c -o "$T/native/libtensorflow_inference.so" -
