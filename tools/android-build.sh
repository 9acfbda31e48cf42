#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
#  1. the classes of each AAR (classes.jar, libs/*.jar) unpacked into target/classes (test-only AARs
#     into target/test-classes), since Maven never puts an AAR on a class path;
#  2. R for com.example and every library package, and the resource apk, made by Debian's aapt
#     from src/main/res and the AARs' res folders; BuildConfig; both compiled into target/classes;
#  3. the manifest and the resource apk under target/android, where Robolectric reads them.
# Usage: tools/android-build.sh <target dir> <versionName> <versionCode>
set -eu
target=$1 versionName=$2 versionCode=$3
top=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar work=$target/android

unpack() { # <aar> <classes dir>
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
  done
  rm -rf "$tmp"
}

mkdir -p "$work" "$target/classes" "$target/test-classes"
stamp=$work/unpacked.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$aar" -name '*.aar' -newer "$stamp")" ]; then
  for f in "$aar"/main/*.aar; do unpack "$f" "$target/classes"; done
  for f in "$aar"/all/*.aar; do
    [ -f "$aar/main/$(basename "$f")" ] || unpack "$f" "$target/test-classes"
  done
  rm -rf "$target/classes/META-INF/versions" "$target/test-classes/META-INF/versions"

  # Library resources: aapt 1 rejects <id name="x"/> and android:lStar (API 31).
  rm -rf "$work/res" && mkdir -p "$work/res"
  packages=()
  for f in "$aar"/main/*.aar; do
    name=$(basename "$f" .aar)
    unzip -qo "$f" 'res/*' AndroidManifest.xml -d "$work/res/$name" 2>/dev/null || true
    pkg=$(grep -o 'package="[^"]*"' "$work/res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$work/res/$name/res" ]; then
      find "$work/res/$name/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      packages+=("$pkg")
    else
      rm -rf "${work:?}/res/$name"
    fi
  done
  printf '%s\n' "${packages[@]}" | sort -u > "$work/packages.txt"
  touch "$stamp"
fi

# The app's manifest and resources.
cp "$top/src/main/AndroidManifest.xml" "$work/AndroidManifest.xml"
gen=$target/generated-sources/android
rm -rf "$gen" && mkdir -p "$gen"
resargs=(-S "$top/src/main/res")
for d in "$work"/res/*/res; do resargs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$work/AndroidManifest.xml" "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(paste -sd: "$work/packages.txt")" -F "$work/resources.ap_"

mkdir -p "$gen/com/example"
cat > "$gen/com/example/BuildConfig.java" <<EOF
package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.example";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $versionCode;
  public static final String VERSION_NAME = "$versionName";
}
EOF
find "$gen" -name '*.java' > "$work/java-sources.txt"
javac -nowarn -encoding UTF-8 -d "$target/classes" @"$work/java-sources.txt"
