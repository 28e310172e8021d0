# Android part of the Maven build (run by exec-maven-plugin at generate-sources).
# Unpacks each AAR that target/aars.txt and target/test-aars.txt list (written by dependency:build-classpath),
# puts their classes on the class paths, runs Debian's aapt over the app's and the AARs' resources to make
# R.java and the resource package, and writes Robolectric's test_config.properties.
#   usage: bash build/android.sh FRAMEWORK_RES_APK
set -eu
cd "$(dirname "$0")/.."
base=$PWD
framework=$1
target=$base/target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
# one run at a time in this target folder
exec 9>"$target/android.lock"
flock 9

# unpack DIR_FOR_CLASSES LIST_FILE: unzips each AAR once, copies its classes and libs into DIR_FOR_CLASSES
unpack() {
  local into=$1 list=$2 aar name dir
  [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      fix_res "$dir/res"
      touch "$dir/.done"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$into" -x 'META-INF/*' >/dev/null 2>&1
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$into" -x 'META-INF/*' >/dev/null 2>&1
    done
  done
  return 0
}

# aapt v1 can't read some aapt2-only syntax that AARs ship: rewrite the unpacked copy
fix_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
  find "$res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
}

unpack "$target/classes" "$target/aars.txt"
unpack "$target/test-classes" "$target/test-aars.txt"

# resources: the app's own first (leftmost wins), then each app AAR's
res_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
packages="me.leo.imageviewer"
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  dir=$target/aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --rename-manifest-package com.pt.leo.haipi --extra-packages "$packages"
# com.pt.leo.Manifest is shipped with the sources
rm -f "$target/generated-sources/r/com/pt/leo/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pt.leo
EOF
