#!/usr/bin/env bash
# Unpacks the AAR dependencies copied to target/aars and runs Debian's aapt over their resources
# and src/main/res, writing one R class for the manifest's package and for every R package that
# the code imports (all sharing one set of ids).
set -e
cd "$(dirname "$0")"
OWN=com.belravel.nba.mobileapp:com.belravel.wallet.ui:com.belravel.common.android:com.calnofen.sdk:com.belravel.calnofen:com.belravel.nbamoji
S=; P=
for f in target/aars/*.aar; do
  [ -e "$f" ] || continue
  d=target/aar/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../aars/$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$OWN$P"
