#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# unpacks the AARs (main ones into target/classes, test-only ones into target/test-classes),
# makes R.java and the resources apk with Debian's aapt, the AIDL interfaces with aidl,
# Robolectric's test_config.properties, and the server stand-in's certificate with keytool.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/generated-sources/r" "$t/generated-sources/aidl"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/aidl"

res=()
pkgs=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$t/aars/main/$name.aar" ]; then
        out=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    else
        out=$t/test-classes
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

find stubs -name '*.aidl' -exec aidl -Istubs -o"$t/generated-sources/aidl" {} \;

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dortefen.xinche
EOF

# The stand-in's key and the trust store that holds its certificate; its names are the hosts
# that stubs/hosts points at this machine.
st=$t/standin
if [ ! -f "$st/trust.p12" ]; then
    mkdir -p "$st"
    san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=$san" -keystore "$st/server.p12" -storetype PKCS12 -storepass standin
    keytool -exportcert -alias standin -keystore "$st/server.p12" -storepass standin -file "$st/server.cer"
    keytool -importcert -noprompt -alias standin -file "$st/server.cer" -keystore "$st/trust.p12" \
        -storetype PKCS12 -storepass standin
fi
