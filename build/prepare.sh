#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs into target/classes, makes R
# and the resource package with Debian's aapt, writes Robolectric's test config, and writes the
# setting that points the app's servers at this machine (a hosts file and a TLS trust store).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$root/target}"
aars="$t/aars"; ex="$t/aar-exploded"; classes="$t/classes"; gen="$t/generated-sources/r"
mkdir -p "$ex" "$classes" "$gen" "$t/test-classes/com/android/tools" "$t/standin"

res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$ex/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' >/dev/null
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

manifest="$root/src/main/AndroidManifest.xml"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$extra"

{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=com.landeza.paipaicar"
  [ -d "$root/src/main/assets" ] && echo "android_merged_assets=$root/src/main/assets"
} > "$t/test-classes/com/android/tools/test_config.properties"

# The names the app calls, all mapped to this machine; any other name does not resolve.
names="ar.service.example api.service.example ar.uploads.example image.uploads.example api.weixin.qq.com"
names="$names ar.sample-host.example api.sample-host.example image.sample-host.example"
names="$names upload.qiniup.com up.qiniup.com upload-jjh.qiniup.com up-jjh.qiniup.com upload-xs.qiniup.com"
names="$names up-xs.qiniup.com upload.qbox.me up.qbox.me upload-nb.qiniup.com up-nb.qiniup.com"
echo "127.0.0.1 localhost $names" > "$t/standin/hosts"
if [ ! -f "$t/standin/server.jks" ]; then
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -keystore "$t/standin/server.jks" -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "san=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore "$t/standin/server.jks" -storepass standin -alias standin \
    -file "$t/standin/standin.cer" >/dev/null 2>&1
  rm -f "$t/standin/truststore.jks"
  keytool -importcert -noprompt -keystore "$t/standin/truststore.jks" -storepass standin \
    -alias standin -file "$t/standin/standin.cer" >/dev/null 2>&1
fi
