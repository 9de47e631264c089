#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R.java for the app and every AAR with Debian's aapt, and writes the file through which
# Robolectric finds the app's manifest, resources and assets.
set -euo pipefail
base="$1"; target="$2"
aars="$target/aars"; gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
# Each AAR is unpacked once into a folder of its own
for kind in aar test-aar; do
  for file in "$target/$kind-files"/*.aar; do
    [ -f "$file" ] || continue
    dir="$target/${kind}s/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -oq "$file" -d "$dir"; }
  done
done
packages=(); resdirs=()
for dir in "$aars"/*; do
  [ -d "$dir" ] || continue
  [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -oq "$jar" -d "$target/classes"; done
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know these newer forms
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    resdirs+=(-S "$dir/res")
  fi
done
# The test-only monitor AAR's classes belong on the test class path only
if [ -d "$target/test-aars" ]; then
  for dir in "$target"/test-aars/*; do [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d "$target/test-classes"; done
fi
extra=$(IFS=:; echo "${packages[*]}"):com.lanvizo.okpay
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanvizo.solrito
PROPS
