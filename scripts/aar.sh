#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here. Reads target/aar.txt (the AARs in resolution
# order, from maven-dependency-plugin:list), unpacks each AAR, puts its classes.jar (and libs/*.jar)
# into target/classes (test-scope AARs into target/test-classes), runs Debian's aapt once over the
# app's resources and every library's, and writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
recursos=(-S src/main/res)
paquetes=()
while IFS=: read -r grupo artefacto tipo version alcance archivo; do
  [ "$tipo" = aar ] || continue
  dir="$T/aar/$grupo.$artefacto"
  if [ ! -f "$dir/.listo" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$archivo" -d "$dir"
    destino="$T/classes"; [ "$alcance" = test ] && destino="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$destino" -x 'META-INF/*'
    done
    touch "$dir/.listo"
  fi
  [ "$alcance" = test ] && continue
  [ -d "$dir/res" ] && recursos+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(sed 's/^ *//' "$T/aar.txt")
extra=$(printf '%s\n' "${paquetes[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${recursos[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cybenia.talleraniversario
PROPS
