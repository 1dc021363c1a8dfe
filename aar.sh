#!/bin/sh
# generate-sources, after copy-dependencies put the AARs in target/aar/<scope>/: AAR classes -> target/classes
# (test scope: target/test-classes); aapt1 -> resources.ap_ + R for app and each AAR package; Robolectric's test_config.
set -e
T=${1:-$PWD/target}; X=$T/aar-unpacked; S=; P=
rm -rf "$X"; mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for a in "$T"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=$X/$(basename "$a" .aar); out=$T/classes
  case $a in */aar/test/*) out=$T/test-classes;; esac
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then # aapt1 wants <item type="id" name=".."/> where newer AARs write <id name=".."/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id \(name="[^"]*"\) *\/>/<item type="id" \1\/>/g' {} +
    S="$S -S $d/res"
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && P="$P${P:+:}$p"
done
rm -rf "$T/aar" # copy-dependencies refills it each build, so no stale AAR survives a version change
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  ${P:+--extra-packages $P} $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=jaltetix.mobilegip.hylib_mhu\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$T/test-classes/com/android/tools/test_config.properties"
