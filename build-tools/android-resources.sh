#!/usr/bin/env bash
# The Android resource step of the Maven build (generate-sources), run from the project's root.
# - puts the classes.jar of every AAR that maven-dependency-plugin copied to target/aars on the class path
#   (in target/classes);
# - compiles the AARs' res, the SDK's res (src/main/res-sdk) and the app's res (src/main/res) with Debian's aapt2,
#   links them against framework-res.apk (argument 1), keeping the numeric ids of the first commit's R.java;
# - writes and compiles R for the app's package and for each library package, and the file that tells Robolectric where the
#   linked resources are.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
app=com.lorriria.gss.sicpaconnectproduct
work=$target/aapt
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

newer() { [ ! -e "$2" ] || [ -n "$(find "$1" -newer "$2" -print -quit)" ]; }

libs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$work/$name
  if newer "$aar" "$dir"; then
    rm -rf "$dir" && unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || true
  fi
  if [ -f "$dir/classes.jar" ] && newer "$dir/classes.jar" "$work/$name.classes"; then
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" && touch "$work/$name.classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    newer "$dir/res" "$work/$name.zip" && aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
    libs+=(-R "$work/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# the first commit's ids, kept by aapt2 for the resources that exist
awk -v app=$app '
  /public static final class/ { type = $5 }
  /public static int [a-zA-Z0-9_]+ = 0x/ && type != "styleable" {
    gsub(/;/, ""); print app ":" type "/" $4 " = " $6 }' \
  src/main/java/com/lorriria/gss/sicpaconnectproduct/R.java > "$work/ids.txt"

overlays=()
if [ -d src/main/res-sdk ]; then
  aapt2 compile --dir src/main/res-sdk -o "$work/sdk.zip"
  overlays+=(-R "$work/sdk.zip")
fi
aapt2 compile --dir src/main/res -o "$work/app.zip"
overlays+=(-R "$work/app.zip")
if [ -n "${LOCAL_HOST_URL:-}" ]; then  # a build setting: the stand-in server's base URL, if not the res/ one
  mkdir -p "$work/local/values"
  printf '<resources><string name="LOCAL_HOST_URL">%s</string></resources>\n' "$LOCAL_HOST_URL" \
    > "$work/local/values/local.xml"
  aapt2 compile --dir "$work/local" -o "$work/local.zip" && overlays+=(-R "$work/local.zip")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$target/generated-sources/r"
aapt2 link -o "$target/app.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --stable-ids "$work/ids.txt" --java "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}"):com.lorriria.ns.android.api:com.ontbee.legacyforks.cn.pedant.SweetAlert" \
  "${assets[@]}" "${libs[@]}" "${overlays[@]}"

# R classes depend on nothing: compiled here, so that the first commit's R.java stays out of the build
find "$target/generated-sources/r" -name R.java > "$work/r-sources.txt"
javac -nowarn -d "$target/classes" @"$work/r-sources.txt"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$root/$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=$app
EOF
