#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/*.aar.
#  1. unpacks each AAR to target/aar/<groupId>.<artifactId>/ and its classes.jar (and libs/*.jar) into
#     target/classes, which is on the compile and test class paths;
#  2. compiles app res + every AAR's res with Debian's aapt (v1) against framework-res.apk (API 29):
#     R.java -> target/generated-sources/r, compiled resources + manifest + assets -> target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
res=(-S src/main/res) pkgs=()
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt v1 cannot read three aapt2-era constructs found in these AARs:
    #  <id name="x"/> (savedstate, lifecycle-*), format= on an android: attr in a styleable (constraintlayout 2),
    #  and @id/x referring forward to an id declared later with @+id/x (material layouts).
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  # library code reads its own <package>.R: each AAR with resources needs one
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# One R for the app package, its inner classes made non-final; each library's <package>.R.<type> just extends
# it (the JVM and both compilers resolve a static field through superclasses): kotlinc+javac take ~7 s instead of
# ~18 s with aapt --extra-packages, which writes a full 40,000-line copy of R for each of the ~30 packages.
R=$T/generated-sources/r/${APP_PACKAGE//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
for p in "${pkgs[@]}"; do
  mkdir -p "$T/generated-sources/r/${p//.//}"
  { echo "package $p; public final class R {"
    sed -n "s/^    public static class \([a-z]*\) {.*/  public static final class \1 extends $APP_PACKAGE.R.\1 {}/p" "$R"
    echo "}"; } > "$T/generated-sources/r/${p//.//}/R.java"
done
rm -f "$T"/aar/*.aar   # so the next run works from exactly the AARs Maven resolves then
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
