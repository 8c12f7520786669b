#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar onto the class
# path (target/classes), then Debian's aapt makes R for the app and every library package, and the resource
# package Robolectric loads (target/app.ap_).
set -e
cd target
mkdir -p generated-sources/r classes
S=""; P="com.tallalix.lockscreen.ads:com.qq.e:com.kwad.sdk"
for f in aar/*.aar; do
  d=aar/$(basename "$f" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"/>|<attr name="\1"/>|g' {} +
      find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    [ -f "$d/classes.jar" ] && (cd classes && unzip -qo "../$d/classes.jar" -x META-INF/MANIFEST.MF)
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets $S \
  --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=target/app.ap_\nandroid_merged_manifest=src/main/AndroidManifest.xml\nandroid_custom_package=com.tallalix.lockscreen.levect\n' > test-classes/com/android/tools/test_config.properties
