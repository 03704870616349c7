#!/bin/bash
# Unpacks the AAR dependencies and compiles the resources with aapt v1 (called by Maven in generate-sources).
# $1: target directory, $2: framework-res.apk
set -e
T="$1"; FW="$2"; ROOT="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar file, class output dir
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 cannot read some aapt2-era syntax: patch it.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g' \
        -e 's#(<attr[^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}
RES=(); PKGS=()
for a in "$T"/aars/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
EXTRA="com.talririo.live2dviewerex:$(IFS=:; echo "${PKGS[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" -S "$ROOT/src/main/res" "${RES[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/app.ap_"
