#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path, builds the .db assets from their .sql files and
# makes the R classes and resources.ap_ with Debian's aapt (see shared/ANDROID.md).
# Usage: aapt.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/aar" "$out/assets" "$out/ids-res/values" "$out/generated-sources/aapt"

# 1. AARs: res and manifest kept per AAR, classes.jar and libs/*.jar unzipped into the class path.
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar")
    # androidx.test:monitor comes with Robolectric and belongs to the tests only.
    target="$out/classes"
    case "$name" in monitor-*|espresso-*) target="$out/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    # aapt 1 rejects aapt2-era syntax: <id name=".."/> and format= on android: attributes.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"( */)?>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
    fi
  fi
  case "$name" in monitor-*|espresso-*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. Every @+id of the app's and the AARs' layouts, declared up front (aapt 1 rejects forward references).
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$out"/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$out/ids-res/values/ids.xml"

# 3. Assets: the app's own, and each .db built from its .sql file.
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
for sql in "$base"/src/main/sql/*.sql; do
  [ -f "$sql" ] || continue
  db="$out/assets/$(basename "$sql" .sql).db"
  rm -f "$db"
  python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2],encoding="utf-8").read()); c.commit(); c.close()' "$db" "$sql"
done

# 4. R classes and the resource package.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$out/ids-res" \
  -A "$out/assets" --extra-packages "$extra" \
  -J "$out/generated-sources/aapt" -F "$out/resources.ap_"
