#!/usr/bin/env bash
# Makes what Maven can't from deps.txt (the AARs' classes as jars, one POM of the whole closure,
# the R classes and the resource package that Robolectric loads), then runs mvn -B with the given arguments.
set -euo pipefail
cd "$(dirname "$0")"
repo=$HOME/.m2/repository
out=target/prep
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" target/gen && mkdir -p "$out/res" "$out/r" target/gen

# $1: the dependencies' XML for "aar" entries (type aar to fetch them, the extracted classes to build)
pom() {
    echo "<project><modelVersion>4.0.0</modelVersion><groupId>com.quavonix</groupId><artifactId>$2</artifactId><version>1</version><packaging>pom</packaging><dependencies>"
    grep -v '^#' deps.txt | while IFS=: read -r g a v t; do
        # KMP umbrella AARs hold no classes: no jar of theirs is made
        [ -z "$t" ] || [ "$2" = fetch ] || [ -f "$repo/${g//.//}/$a/$v/$a-$v-classes.jar" ] || continue
        echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>${t:+$1}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo "</dependencies></project>"
}
pom "<type>aar</type>" fetch > "$out/fetch.xml"
mvn -B -q -f "$out/fetch.xml" dependency:resolve

libres=()
grep ':aar$' deps.txt | while IFS=: read -r g a v t; do
    dir=$repo/${g//.//}/$a/$v
    lib=$out/aar/$g.$a
    mkdir -p "$lib"
    unzip -q -o "$dir/$a-$v.aar" classes.jar R.txt AndroidManifest.xml 'res/*' -d "$lib" 2>/dev/null || true
    if [ -f "$lib/classes.jar" ]; then cp "$lib/classes.jar" "$dir/$a-$v-classes.jar"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml")
    if [ -s "$lib/R.txt" ]; then cat "$lib/R.txt" >> "$out/r/$pkg"; fi
    if [ -d "$lib/res" ]; then echo "$lib/res" >> "$out/res.list"; fi
done
mkdir -p "$repo/com/quavonix/trackerv2-deps/1"
pom "<classifier>classes</classifier>" trackerv2-deps > "$repo/com/quavonix/trackerv2-deps/1/trackerv2-deps-1.pom"

# Debian's aapt (API 29) reads no newer resource folders, <id/> tags or android:lStar.
while read -r res; do
    rm -rf "$res"/*-v3[0-9]*
    find "$res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item name="\1" type="id"\/>/g; s/ android:lStar="[^"]*"//g; /<attr name="android:lStar"\s*\/>/d' {} +
    libres+=(-S "$res")
done < "$out/res.list"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$fw" \
    -J target/gen -F "$out/res.ap_" --output-text-symbols "$out" -S src/main/res "${libres[@]}"

# Each library reads its own R: its symbols, with the ids of the merged R.txt.
for f in "$out"/r/*; do
    pkg=${f##*/}
    mkdir -p "target/gen/${pkg//.//}"
    sort -u -k2,2 -k3,3 "$f" | awk -v pkg="$pkg" '
        FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
        FNR == 1 { print "package " pkg ";\npublic final class R {" }
        { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); if (($2 " " $3) in id) v = id[$2 " " $3] }
        $2 != c { if (c != "") print "}"; c = $2; print "public static final class " c " {" }
        { print "public static " $1 " " $3 " = " v ";" }
        END { if (c != "") print "}"; print "}" }' "$out/R.txt" - > "target/gen/${pkg//.//}/R.java"
done
mvn -B "$@"
