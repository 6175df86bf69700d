#!/bin/bash
# Build step (run by Maven at generate-sources): support-v4 classes, assets with the
# conference databases made from src/main/sql, and R plus the resource apk from aapt.
set -e
cd "$(dirname "$0")"
T="${1:-target}"
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() {  # unpack each AAR's classes.jar into a class folder
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    unzip -p "$f" classes.jar > $T/aar-classes.jar 2>/dev/null || continue
    [ -s $T/aar-classes.jar ] && unzip -o -q $T/aar-classes.jar -d "$2" || true
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
rm -f $T/aar-classes.jar
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
for lang in ja en; do
  if [ -f src/main/sql/schema.sql ]; then
    rm -f $T/schedule1_$lang.sqlite
    cat src/main/sql/schema.sql src/main/sql/data_$lang.sql | sqlite3 $T/schedule1_$lang.sqlite
    # shipped in two parts: MyResources joins schedule1_xx.sqlite.0, .1
    size=$(stat -c %s $T/schedule1_$lang.sqlite)
    head -c $((size / 2)) $T/schedule1_$lang.sqlite > $T/assets/schedule1_$lang.sqlite.0
    tail -c +$((size / 2 + 1)) $T/schedule1_$lang.sqlite > $T/assets/schedule1_$lang.sqlite.1
  fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package jp.co.prineza.myschedule.model --extra-packages jp.co.prineza.myschedule \
  -F $T/resources.ap_
# the first-commit model/Manifest.java stays; aapt's own one is left out
rm -f $T/generated-sources/r/jp/co/prineza/myschedule/model/Manifest.java $T/generated-sources/r/jp/co/prineza/myschedule/Manifest.java
