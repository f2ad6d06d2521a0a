#!/usr/bin/env bash
# Does what the Android Gradle plugin would do for this Maven build: unpacks the AARs that
# maven-dependency-plugin copied into target/aars (their classes into target/classes, their
# resources into target/aar-res), runs Debian's aapt to make R for the app and for each library and
# the resources apk, and writes the test_config.properties that tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar-res" "$out/generated-sources/r" "$out/test-aars" "$out/resources.ap_"
mkdir -p "$out/aar-res" "$out/generated-sources/r" "$out/classes" "$out/test-aars" \
    "$out/test-config/com/android/tools"

res_dirs=()
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        # Robolectric's own AARs go on the test class path only.
        monitor-*|espresso-idling-resource-*) cp "$dir/classes.jar" "$out/test-aars/$name.jar" ;;
        *)
            (cd "$out/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
            for lib in "$dir"/libs/*.jar; do
                [ -e "$lib" ] && (cd "$out/classes" && unzip -q -o "$lib" -x 'META-INF/*')
            done
            if [ -d "$dir/res" ]; then
                # aapt 1 wants <item type="id"> where newer libraries write <id>.
                find "$dir/res" -name '*.xml' -path '*/values*' \
                    -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
                res_dirs+=(-S "$dir/res")
            fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            ;;
    esac
done

extra=$(printf '%s:' com.lanmenia.app unnamed "${packages[@]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    --extra-packages "${extra%:}" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" > "$out/aapt.log" 2>&1 || { cat "$out/aapt.log"; exit 1; }

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
