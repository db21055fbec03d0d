#!/bin/bash
# Android resource step for a Maven-only build (run by exec-maven-plugin in generate-sources, cwd = project dir).
#  - unpacks every AAR: classes.jar (+ libs/*.jar) into target/classes, res/ + manifest into target/aars/<name>/
#  - compiles app + library resources with Debian's aapt (v1) against the API 29 framework-res.apk:
#    target/resources.ap_ and R.java for the app package, every library package and the extra packages
#  - writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: android-res.sh <file listing the AARs, ':'-separated> <extra R packages, ':'-separated>
set -euo pipefail
trap 'echo "android-res.sh: failed at line $LINENO: $BASH_COMMAND" >&2' ERR
AARS=$(cat "$1") EXTRA=$2
T=$PWD/target; OUT=$T/aars; GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res=() pkgs=()
IFS=: read -ra files <<<"$AARS"
for aar in "${files[@]}"; do
  d=$OUT/$(basename "$aar" .aar)
  # res dirs for API 30+ (e.g. material's values-v31) reference framework resources missing from API 29
  unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -x 'res/*-v3[0-9]/*' -d "$d" 2>/dev/null || [ -f "$d/AndroidManifest.xml" ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # rewrite aapt2-only syntax that aapt v1 rejects
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +   # forward id refs
    res+=(-S "$d/res")
  fi
  pkgs+=("$(pkg "$d/AndroidManifest.xml")")
done
assets=(); [ ! -d src/main/assets ] || assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}"):$EXTRA"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOF
