#!/usr/bin/env bash
# Maven runs this (pom.xml) once the AARs are copied to TARGET/aar. It unpacks each one, puts its
# classes in the build, links the app's resources with the AARs' through
# Debian's aapt into R.java files and a resource apk, and writes the test_config.properties that
# points Robolectric's binary resource mode at that apk, the manifest and the assets.
set -euo pipefail
target=$1
main=$(cd "$(dirname "$0")/../src/main" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    unzip -q -o "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$target/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done

aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$main/assets
android_custom_package=com.alravan.riddles
PROPERTIES
