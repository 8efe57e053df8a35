#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path (target/classes or target/test-classes),
# makes R for the app, the SDK and each library with Debian's aapt, and writes the
# test_config.properties that makes Robolectric load the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
unpack() { # $1 = aar, $2 = class output folder
  local dir=$T/aar/x/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]; }
    done
  fi
  return 0
}
for aar in $T/aar/compile/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done
# res of the compile-scope libraries, most dependent first (the first -S wins)
order="design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-media-compat support-compat"
res_args=() pkgs=com.lorvivel.standalonesdk
add_res() {
  local dir=$T/aar/x/$1
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
}
for name in $order; do add_res com.android.support.$name; done
for aar in $T/aar/compile/*.aar; do
  name=$(basename "$aar" .aar)
  case " $order " in *" ${name#com.android.support.} "*) [[ $name == com.android.support.* ]] && continue;; esac
  add_res "$name"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galtarel.shamir
PROPS
rm -f $T/generated-sources/r/com/galtarel/shamir/Manifest.java  # the first commit holds it
