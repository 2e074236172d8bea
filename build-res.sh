#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.  $1 = target dir, $2 = app package
# - unpacks every .aar that maven-dependency-plugin copied to target/aars (runtime) and
#   target/aars-test (test only) and merges its classes into target/classes or target/test-classes;
# - compiles the app's and the libraries' resources with Debian's aapt against framework-res.apk
#   into R.java for the app and every library package, and into target/resources.ap_, the binary
#   resources Robolectric loads.
set -euo pipefail
T="$1"; PKG="$2"; BASE="$(cd "$(dirname "$0")" && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=(); EXTRA=()
unpack() { # $1=aar $2=class output dir
  local d="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qq -o "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi; done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <attr name="android:x" format=".."/> and <id name="x"/> in newer aars
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then EXTRA+=("$p"); fi
}
for a in "$T"/aars/*.aar; do if [ -f "$a" ]; then unpack "$a" "$T/classes"; fi; done
for a in "$T"/aars-test/*.aar; do
  if [ -f "$a" ] && [ ! -f "$T/aars/$(basename "$a")" ]; then unpack "$a" "$T/test-classes"; fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" \
  -I "$FW" \
  --custom-package "$PKG" --extra-packages "$EXTRA_PKGS" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
