#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs onto the class path, and runs aapt to
# make R and the resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
APP_ID=com.dratavo.home.myskin.dermconcept
R_PKG=com.dratavo.code

# 1. Unpack every AAR once: classes onto the class path, res/assets/package for aapt.
mkdir -p $T/classes $T/test-classes $T/aar-x
rm -rf $T/classes/META-INF/services $T/test-classes/META-INF/services
RES_ARGS=(); ASSET_ARGS=(); PKGS=($APP_ID)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar-x/$name
  dest=$T/classes; [[ $name == monitor-* ]] && dest=$T/test-classes
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    touch "$x/.done"
  fi
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $dest >/dev/null
    # ServiceLoader registrations (ACRA's plugins) are merged across jars, as Android's packager does.
    [ -f "$j" ] && for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
      mkdir -p $dest/META-INF/services && unzip -p "$j" "$s" >> $dest/$s && echo >> $dest/$s
    done
  done
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && RES_ARGS+=(-S "$x/res")
  [ -d "$x/assets" ] && ASSET_ARGS+=(-A "$x/assets")
  pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [[ $name != monitor-* ]] && PKGS+=("$pkg")
done
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets "${ASSET_ARGS[@]}")

# 2. aapt: R for the app's packages and every library package, and the resource APK.
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --rename-manifest-package $APP_ID --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

# 3. Robolectric's configuration: the manifest under the run-time package, the APK, the R package.
sed "s|package=\"$R_PKG\"|package=\"$APP_ID\"|" src/main/AndroidManifest.xml > $T/AndroidManifest-run.xml
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(realpath $T)/AndroidManifest-run.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=$R_PKG
PROPS

# 4. The server stand-in's certificate for the HTTPS hosts (the 127.0.0.2 line of stubs/server/hosts),
#    and a trust store holding it; made again when that file changes.
if [ ! -f $T/stubs/truststore.p12 ] || [ stubs/server/hosts -nt $T/stubs/truststore.p12 ]; then
  mkdir -p $T/stubs && rm -f $T/stubs/keystore.p12 $T/stubs/truststore.p12
  SAN=$(awk '$1 == "127.0.0.2" { for (i = 2; i <= NF; i++) printf "%sdns:%s", (i > 2 ? "," : ""), $i }' stubs/server/hosts)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=analysis.example \
    -ext SAN=$SAN -storetype PKCS12 -keystore $T/stubs/keystore.p12 -storepass stand-in >/dev/null 2>&1
  keytool -exportcert -alias stand-in -keystore $T/stubs/keystore.p12 -storepass stand-in -file $T/stubs/stand-in.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stand-in -file $T/stubs/stand-in.cer -storetype PKCS12 \
    -keystore $T/stubs/truststore.p12 -storepass stand-in >/dev/null 2>&1
fi
