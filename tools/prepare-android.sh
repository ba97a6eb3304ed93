#!/bin/bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path (target/classes), and compiles src/main/res together with the
# AARs' res/ through Debian's aapt into target/app.ap_ and R.java (target/generated-sources/r).
# Usage: tools/prepare-android.sh [R output dir] [resource package]  (defaults: the build's own)
set -eu -o pipefail
cd "$(dirname "$0")/.."
T=target
R_OUT=${1:-$T/generated-sources/r}
AP=${2:-$T/app.ap_}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/aar-res "$R_OUT"

# 0. the sources that the build compiles: src/main/java less tools/excluded-sources.txt
[ $# -gt 0 ] || python3 - <<'PY'
import os
excluded = {l.strip() for l in open("tools/excluded-sources.txt") if l.strip() and not l.startswith("#")}
os.system("rm -rf target/src")
for d, _, files in os.walk("src/main/java"):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), "src/main/java")
        if rel not in excluded:
            os.makedirs(os.path.join("target/src", os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(d, f)), os.path.join("target/src", rel))
PY

# 1. unpack each AAR once; its classes.jar and libs/*.jar go into target/classes
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  # a copy of res/ with the few fix-ups aapt1 needs
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" $T/aar-res/$name
    python3 tools/fix-aar-res.py $T/aar-res/$name
  fi
  touch "$dir/.done"
done

# 2. the R packages: the app's libraries plus every AAR package whose classes use their own R
PKGS="ch.abacus.android.lib:ch.abacus.android.auth:ch.abacus.android.lib.calendar:ch.abacus.android.lib.timespinner"
if [ ! -f $T/aar/packages.txt ]; then
  : > $T/aar/packages.txt
  for dir in $T/aar/*/; do
    [ -f "$dir/AndroidManifest.xml" ] && [ -f "$dir/classes.jar" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] || continue
    n=$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)
    [ "$n" -gt 0 ] && echo "$pkg" >> $T/aar/packages.txt
  done
fi
PKGS="$PKGS:$(sort -u $T/aar/packages.txt | paste -sd:)"

# 3. aapt: the app's res first (leftmost -S wins), then each AAR's
RES_ARGS=(-S src/main/res)
for d in $T/aar-res/*/; do RES_ARGS+=(-S "$d"); done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --max-res-version 30 -M src/main/AndroidManifest.xml "${ASSETS[@]}" \
  -I $FRAMEWORK "${RES_ARGS[@]}" --extra-packages "$PKGS" -J "$R_OUT" -F "$AP" > $T/aapt.log 2>&1 \
  || { cat $T/aapt.log; exit 1; }

# 4. Robolectric reads the resource package from its test config
[ $# -eq 0 ] || exit 0
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$AP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ch.abacus.android.abaclik2
EOF
