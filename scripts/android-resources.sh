#!/usr/bin/env bash
# Makes the Android part of the Maven build: unpacks the AndroidX AARs onto the class paths, lets Debian's aapt v1
# compile their resources with the app's own (R for the app and each library package), and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r

unpack() { # unpack <aar> <classes dir>
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  fi
  touch "$dir/.done"
}

RES_ARGS=(); PACKAGES=()
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar-x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests bring (the test copy holds the runtime ones too)
for aar in $T/aar-test/*.aar; do [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" $T/test-classes; done

# aapt v1 has no navigation resource type: the graphs go to xml/.
rm -rf $T/app-res; cp -r src/main/res $T/app-res
if [ -d $T/app-res/navigation ]; then mkdir -p $T/app-res/xml; mv $T/app-res/navigation/* $T/app-res/xml/; rmdir $T/app-res/navigation; fi
{ grep -rl "@navigation/" $T/app-res || true; } | xargs -r sed -i "s#@navigation/#@xml/#g"

mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/app-res "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/resources.ap_

base=$(pwd)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.talretra.electronichouse
PROPS
