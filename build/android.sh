#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# links the app's and the AARs' resources with Debian's aapt into R and a resource apk,
# and points Robolectric's binary resource mode at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of copied AARs, $2: class folder
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      (cd "$dir" && jar xf "$OLDPWD/$aar")
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/\(<attr name="android:[A-Za-z]*"\) format="[^"]*"/\1/g' \
        -e 's/"@id\//"@+id\//g' {} +
      mkdir -p "$2"
      for jarfile in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jarfile" ] && (cd "$2" && jar xf "$OLDPWD/$jarfile")
      done
      touch "$dir/.done"
    fi
    echo "$dir"
  done
}

AARS=$(unpack "$T/aars" "$T/classes")
unpack "$T/test-aars" "$T/test-classes" >/dev/null

RES_ARGS=(-S src/main/res)
PACKAGES=()
for dir in $AARS; do
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # com.parse.R stands in the sources already
    [ "$pkg" != com.parse ] && PACKAGES+=("$pkg")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
