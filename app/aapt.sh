#!/usr/bin/env bash
# Makes the app's R (and each library's R, with the same ids) and its resource package with Debian's
# aapt, then tells Robolectric where the manifest and resources are, through the keys of
# com/android/tools/test_config.properties that Android's own build writes.
set -e
app=$(cd "$(dirname "$0")" && pwd); src=$app/../src/main; out=$app/target
res=(-S "$src/res"); pkgs=""
for d in "$app"/../libs/target/aar/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_merged_resources=$src/res
android_merged_assets=$src/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.garnotra.ec.pluseoliveyoung
PROPS
