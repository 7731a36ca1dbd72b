#!/bin/bash
# aar-prep.sh BASEDIR TARGETDIR APP_PACKAGE [EXTRA_PACKAGES]
# EXTRA_PACKAGES: colon-separated own packages that get a copy of the app R (aapt --extra-packages)
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin:copy-dependencies put
# the AARs of the dependency closure into TARGETDIR/aars/main (compile+runtime) and TARGETDIR/aars/all
# (with test scope). It
#  1. explodes each AAR into TARGETDIR/aar-exploded/<name>/ (once; rewrites <id name=".."/> for aapt 1),
#  2. unzips its classes.jar and libs/*.jar into TARGETDIR/classes (main AARs) or TARGETDIR/test-classes
#     (test-only AARs): javac, kotlinc and surefire all have those directories on their class path,
#  3. runs aapt over the app's res plus every AAR's res: R.java of the app package, R.txt, and a resource
#     apk for Robolectric; then writes R.java of each AAR package holding only the symbols of its R.txt,
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
base=$1; target=$2; pkg=$3; extra=${4:-}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }
main=$target/aars/main; all=$target/aars/all; ex=$target/aar-exploded; gen=$target/generated-sources/r
# a changed AAR set (version bump, removal) leaves stale classes behind: start over
ls "$all" > "$target/aars/list.new"
if ! cmp -s "$target/aars/list.new" "$target/aars/list" 2>/dev/null; then
  rm -rf "$ex" "$target/classes" "$target/test-classes" "$target/aapt.stamp"
fi
mv "$target/aars/list.new" "$target/aars/list"
mkdir -p "$ex" "$target/classes" "$target/test-classes" "$gen"
res_args=(); pkgs=(); rtxt=()
shopt -s nullglob
for aar in "$all"/*.aar; do
  name=$(basename "$aar" .aar); d=$ex/$name
  if [ -f "$main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-classes; fi
  if [ ! -f "$d/.exploded" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$aar" -d "$d"
    # aapt 1 does not know the <id name=".."/> short form that newer (aapt2-built) AARs use
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.exploded"
  fi
  if [ ! -f "$d/.classes" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit 11 = an excluded name was not in the jar: fine
      [ -f "$j" ] && { unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    touch "$d/.classes"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$p")
    [ -f "$d/R.pkg.txt" ] || { echo "#PKG $p"; cat "$d/R.txt"; } > "$d/R.pkg.txt"
    rtxt+=("$d/R.pkg.txt")
  fi
done
stamp=$target/aapt.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$all" -newer "$stamp" -print -quit)" ]; then
  echo "aar-prep: resources up to date"
else
  rm -rf "$gen"; mkdir -p "$gen"
  set -x
  aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$fw" \
    -J "$gen" --output-text-symbols "$target" \
    -F "$target/resources.ap_"
  { set +x; } 2>/dev/null
  # R.java of each AAR package with the symbols of its R.txt and the ids of the app's R.txt
  # (aapt --extra-packages would copy the full app R into every package: 1.6 MB x 40 here)
  for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$pkg" ] && continue
    out="$gen/${p//.//}/R.java"; mkdir -p "$(dirname "$out")"
    cat "${rtxt[@]}" | awk -v want="$p" '/^#PKG / {cur = $2; next} cur == want' | sort -u |
    awk -v pkg="$p" -v appr="$target/R.txt" '
      BEGIN { while ((getline l < appr) > 0) { split(l, f, " "); k = f[2] " " f[3]
                if (f[1] == "int[]") { v = l; sub(/^[^{]*/, "", v); val[k] = v; arr[k] = 1 } else val[k] = f[4] } }
      { k = $2 " " $3; if (k in seen) next; seen[k] = 1; if (!(k in val)) { missing++; next }
        t = $2; if (!(t in body)) order[++n] = t
        body[t] = body[t] "    public static final int" ((k in arr) ? "[] " : " ") $3 " = " val[k] ";\n" }
      END { print "package " pkg ";\n\npublic final class R {"
            for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
            print "}"
            if (missing) print "aar-prep: " pkg ": " missing " R.txt symbols not in the merged resources (left out)" > "/dev/stderr" }' > "$out"
  done
  touch "$stamp"
fi
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
P
echo "aar-prep: $(ls "$main" | wc -l) main + $(( $(ls "$all" | wc -l) - $(ls "$main" | wc -l) )) test-only AARs, ${#pkgs[@]} R packages"
