#!/usr/bin/env bash
# Run by the build (antrun, in target/): unpacks each AAR that maven-dependency-plugin copied into
# aar/, puts its classes in classes/, then has aapt2 link the AARs' res/, the app's manifest and
# assets into res.apk and writes the R classes, compiled into classes/.
set -euo pipefail
rm -rf flat r && mkdir -p flat r classes
packages=() flats=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] || continue
  # framework-res.apk is API 29 and lacks android:lStar.
  [ -f "$dir/res/values/values.xml" ] && sed -i '/<attr name="android:lStar"\/>/d' "$dir/res/values/values.xml"
  aapt2 compile --dir "$dir/res" -o "flat/${dir#aar/}.zip"
  packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  flats+=(-R "flat/${dir#aar/}.zip")
done
aapt2 link -o res.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml -A ../src/main/assets --java r --auto-add-overlay \
  "${packages[@]}" "${flats[@]}"
javac -nowarn -d classes $(find r -name '*.java')
