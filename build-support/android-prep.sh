#!/usr/bin/env bash
# Makes the Android parts of the build for Robolectric: unpacks every AAR (classes into the class
# directories, res for aapt), runs Debian's aapt for R and the resources .ap_, and writes the
# test_config.properties that Robolectric reads. Called by pom.xml with the target directory.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
exploded="$target/aar-exploded"
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 aar, $2 class directory
  local name; name="$(basename "$1" .aar)"
  local dir="$exploded/$name"
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt 10 knows neither the <id name="x"/> shorthand nor android:lStar (API 31).
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g'
    { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i '/android:lStar/d'
  fi
  touch "$dir/.done"
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/all/*.aar; do
  if [ ! -f "$target/aars/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done

# The manifest as the device would see it: the application id filled in.
sed 's/\${applicationId}/com.renvovex.app/g' "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$exploded"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
# aapt 10 knows no foregroundServiceType "microphone" (API 30): its copy of the manifest goes without it.
mkdir -p "$target/aapt-manifest"
sed 's/ *android:foregroundServiceType="microphone"//' "$target/AndroidManifest.xml" > "$target/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/aapt-manifest/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools" "$base/src/main/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.renvovex.app
PROPS
