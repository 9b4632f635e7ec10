#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no Android resource step: this unpacks each AAR that
# copy-dependencies left in target/aars into target/classes, packages the app's res/ with the AARs'
# res/ into target/resources.apk (read by Robolectric) with Debian's aapt, and compiles the
# libraries' R classes. The app's own R stays src/main/java/com/example/negbu/R.java.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  # aapt v1 knows no <id name=.../> shorthand, and API 29's framework has no android:lStar.
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^androidx.appcompat$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.apk" \
  -J "$t/generated-sources/r" --custom-package androidx.appcompat --extra-packages "$extra"
javac -nowarn -d "$t/classes" $(find "$t/generated-sources/r" -name R.java)
