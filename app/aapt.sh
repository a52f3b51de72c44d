#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and the libraries' (unpacked by libs/unpack.sh):
# R for every package the code imports, the resources APK, and Robolectric's test_config.properties.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$app")
out="$app/target"
libres="$top/libs/target/aar-res"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
args=(-S "$top/src/main/res")
packages=(com.cyledex.screenstream io.vallelin.locs com.cyledex.utils.filedirectorychooser com.applovin.sdk)
for dir in "$libres"/*; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" -A "$top/src/main/assets" "${args[@]}" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.cyledex.screenstream.free
PROPS
