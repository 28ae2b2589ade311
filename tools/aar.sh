#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test} into
# things javac and Robolectric can use:
#   * classes.jar (and libs/*.jar) of every main AAR  -> unzipped into target/classes
#   * classes.jar (and libs/*.jar) of every test AAR  -> unzipped into target/test-classes
#   * res/ of every main AAR + src/main/res -> one aapt (v1, Debian) run that writes
#       target/generated-sources/r/**/R.java   (app R + one R per AAR package, same ids)
#       target/aapt/resources.ap_              (binary resources for Robolectric)
#       target/aapt/AndroidManifest.xml        (copy of src/main/AndroidManifest.xml)
# Needs: unzip, jar (JDK), aapt (apt-get install aapt; android-framework-res only as a fallback -I).
set -euo pipefail

BASEDIR=${1:-.}
cd "$BASEDIR"
T=${2:-target}
# Framework resources to link against (-I): Debian's framework-res.apk (API 29). It lacks android:lStar
# (API 31), which androidx.core >= 1.7 declares in its styleables; that attribute is dropped from the
# AARs' copied res below, since nothing here reads it.
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
WORK=$T/aar-work
GEN=$T/generated-sources/r
OUT=$T/aapt

command -v aapt >/dev/null || { echo "aar.sh: aapt missing (apt-get update && apt-get install -y aapt)" >&2; exit 1; }

rm -rf "$WORK" "$GEN" "$OUT"
mkdir -p "$WORK" "$GEN" "$OUT" $T/classes $T/test-classes

[ -f "$FRAMEWORK" ] || { echo "aar.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

unpack_classes() { # aar dest
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null
  done
  rm -rf "$tmp"
}

RES_ARGS=()
PKGS=()
if [ -d src/main/res ]; then RES_ARGS+=(-S src/main/res); fi

shopt -s nullglob
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" $T/classes
  mkdir -p "$WORK/$name"
  unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' -d "$WORK/$name" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$WORK/$name/AndroidManifest.xml" | head -1)
  if [ -d "$WORK/$name/res" ] && [ -n "$(ls -A "$WORK/$name/res")" ]; then
    # aapt v1 does not know aapt2's short form <id name="x"/>
    find "$WORK/$name/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[^>]*\/>/d' -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
    find "$WORK/$name/res" -path '*/color*' -name '*.xml' -exec sed -i -E 's#[[:space:]]android:lStar="[^"]*"##g' {} +
    RES_ARGS+=(-S "$WORK/$name/res")
  fi
  # every AAR package gets an R class (code in classes.jar reads <pkg>.R at run time)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in $T/aar/test/*.aar; do
  unpack_classes "$aar" $T/test-classes
done

EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" -F "$OUT/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar at run time; with android:lStar dropped
# above, that index stands for the library's own lStar attribute of the same styleable.
find "$GEN" -name R.java -exec sed -i -E \
  's/^([[:space:]]*)public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' {} +
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
echo "aar.sh: $(ls $T/aar/main/*.aar 2>/dev/null | wc -l) main AARs, $(ls $T/aar/test/*.aar 2>/dev/null | wc -l) test AARs, R for ${#PKGS[@]} extra packages"
