#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs copied to target/aar, puts their classes on the class path,
# merges their resources with the app's through Debian's aapt (R classes and resources.ap_) and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target X=$PWD/target/aar-x G=$PWD/target/generated-sources/r
rm -rf "$X" "$G"; mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name>, android: attrs with a format, nor @id/ references to ids not yet made.
    find "$d/res" -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
find "$T/classes" -name module-info.class -delete

# android:lStar (API 31) is missing from the API 29 framework-res that aapt reads: a tiny package defines it.
F=$X/lstar; mkdir -p "$F/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$F/AndroidManifest.xml"
cat > "$F/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
FW=/usr/share/android-framework-res/framework-res.apk
aapt package -f -x -M "$F/AndroidManifest.xml" -S "$F/res" -I "$FW" -F "$F/fx.apk" > "$X/fx.log" 2>&1

if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$F/fx.apk" \
    -S src/main/res "${res[@]}" -J "$G" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_" > "$X/aapt.log" 2>&1; then
  grep -v 'ResourceType' "$X/aapt.log" >&2; exit 1
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evtera.wallpaperzarnizar
EOF
