#!/usr/bin/env bash
# Unpacks each fetched AAR: its classes.jar and bundled libs/*.jar go into target/classes (this
# module's jar); its res and AndroidManifest.xml stay under target/aar/NAME for the app's aapt run.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes aar
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
done
# Debian's aapt (the older tool) reads the libraries' res once these newer forms are rewritten:
# <id> tags, integer dimens, format on android: attrs, and android:lStar, which its framework lacks.
for f in aar/*/res/*/*.xml; do
  sed -i -e 's@<dimen name="\([^"]*\)">\([0-9.]*\)</dimen>@<item type="dimen" format="float" name="\1">\2</item>@g' \
    -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' "$f"
done
