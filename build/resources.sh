#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR given (a class path list) into
# target/classes, compiles its res/ and the app's with aapt2, and links them into target/app.ap_
# with the ids of the committed R classes. The R classes of the AARs go to target/r.
set -euo pipefail
aars="$1"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/flat" "$t/r" "$t/lstar"
mkdir -p "$t/aar" "$t/flat" "$t/r" "$t/classes" "$t/lstar/res/values"
packages=()
flats=()
IFS=: read -ra list <<<"$aars"
for aar in "${list[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
    flats+=(-R "$t/flat/$name.zip")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$pkg" in androidx.fragment|androidx.core) ;; *) packages+=("$pkg") ;; esac
  fi
done

# The committed R files give the ids the code was compiled against: pin them.
awk '/static final class/ { type = $5 }
     type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
       name = $4; if (type == "style") gsub("_", ".", name)
       v = $6; sub(";", "", v); printf "com.galnotix.escolar:%s/%s = 0x%08x\n", type, name, v
     }
     type == "styleable" && /public static int\[\]/ {
       list = $0; sub(/.*\{/, "", list); sub(/\}.*/, "", list); gsub(/ /, "", list); arrays[$4] = list
     }
     type == "styleable" && /public static int [A-Za-z0-9_]+( = [0-9]+)?;/ {
       f = $4; sub(";", "", f); v = $6; sub(";", "", v); index_of[f] = v + 0
     }
     END {  # attrs named only by a styleable entry: the id is in its array
       for (f in index_of) for (a in arrays) if (index(f, a "_") == 1) {
         attr = substr(f, length(a) + 2)
         if (attr !~ /^android_/) {
           split(arrays[a], ids, ","); printf "com.galnotix.escolar:attr/%s = 0x%08x\n", attr, ids[index_of[f] + 1]
         }
       }
     }' src/main/java/com/galnotix/escolar/R.java src/main/java/androidx/fragment/R.java \
  | sort -u > "$t/stable-ids.txt"

# core's res uses android:lStar (API 31), which Debian's API 29 framework lacks.
cat > "$t/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$t/lstar/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt2 compile --dir "$t/lstar/res" -o "$t/lstar/res.zip"
aapt2 link -x -o "$t/lstar/lstar.apk" -I "$fw" --manifest "$t/lstar/AndroidManifest.xml" "$t/lstar/res.zip"

aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$t/app.ap_" -I "$fw" -I "$t/lstar/lstar.apk" --manifest src/main/AndroidManifest.xml \
  "${flats[@]}" -R "$t/flat/app.zip" --auto-add-overlay --java "$t/r" --stable-ids "$t/stable-ids.txt" \
  --custom-package androidx.core --extra-packages "$extra"
