#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, runs Debian's aapt2 over
# their resources and src/main/res into R classes and a resource apk, writes Robolectric's
# test_config.properties, and makes the backend replacement's self-signed certificate.
set -euo pipefail
target=$1; framework=$2
top=$(cd "$(dirname "$0")/../.." && pwd)
work=$target/android; gen=$target/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work/aar" "$gen" "$target/classes"
packages=(); flats=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir=$work/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
        flats+=(-R "$work/$name.zip")
    fi
    # src/main/java holds this R with its own ids
    [ "$pkg" = androidx.lifecycle.viewmodel.savedstate ] || packages+=("$pkg")
done
rm -rf "$target/aars"
aapt2 compile --dir "$top/src/main/res" -o "$work/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$work/resources.ap_" -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" \
    --java "$gen" --auto-add-overlay --extra-packages "$extra" "${flats[@]}" -R "$work/app.zip"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=appfor.city.demo
PROPS
# self-signed certificate for the backend replacement, for the host names in stubs/hosts
stubs=$target/stubs
if [ ! -f "$stubs/truststore.p12" ]; then
    mkdir -p "$stubs"
    san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$top/stubs/hosts")
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
        -ext "SAN=$san" -keystore "$stubs/backend.p12" -storetype PKCS12 -storepass changeit -noprompt
    keytool -exportcert -alias backend -keystore "$stubs/backend.p12" -storepass changeit -file "$stubs/backend.crt"
    keytool -importcert -alias backend -file "$stubs/backend.crt" -keystore "$stubs/truststore.p12" \
        -storetype PKCS12 -storepass changeit -noprompt
fi
