#!/usr/bin/env bash
# Android resources without an SDK: unpacks the AARs that Maven copied to <build>/aars, puts their
# classes beside ours, and has aapt make R (ours and each library's) and the resource package that
# Robolectric loads. Usage: android-res.sh <project dir> <build dir>
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=() pkgs=()
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  if [ ! -e "$d/.done" ] || [ "$a" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    # SmartRefreshLayout's AARs on Maven Central name support-library classes: point them at AndroidX
    case "$d" in */refresh-*) java "$base/build/Jetify.java" "$out/classes/com/scwang" ;; esac
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'; done
    # aapt v1 refuses <id name="x"/> in values files
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com\.sybetia\.byapps$' | sort -u | paste -sd: -)
own=()
[ -d "$base/src/main/res" ] && own=(-S "$base/src/main/res")
aapt package -f -m -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${own[@]}" "${res[@]}" -I "$fw" --auto-add-overlay --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.sybetia.byapps
P
