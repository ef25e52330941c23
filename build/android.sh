#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by the pom in process-sources:
#  1. unzips each AAR that Maven copied to target/aar, its classes into target/classes;
#  2. copies the assets (with the fonts the code loads), compiles res/ of the app and of every AAR
#     with Debian's aapt2 and links them against Debian's framework-res.apk into target/res.apk and
#     the R classes (target/generated-sources/r);
#  3. compiles the Kotlin sources (kotlin-compiler-embeddable with kotlin-android-extensions for
#     kotlinx.android.synthetic), then the Java sources, into target/classes;
#  4. writes the file that points Robolectric at the apk, manifest and assets.
# Source files listed in build/excluded.txt are left out of step 3 (ALL_SOURCES=1 takes them in).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MAIN=src/main
STAMP=$T/classes/.android-built

if [ -z "${ALL_SOURCES:-}" ] && [ -f "$STAMP" ] && [ -z "$(find $MAIN stubs/android build pom.xml -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android.sh: up to date"
  exit 0
fi

# 1. AARs
mkdir -p $T/classes $T/aar-unpacked
for aar in $T/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
  done
done

# 2. resources
mkdir -p $T/res-compiled $T/generated-sources/r
overlays=()
packages=()
for d in $T/aar-unpacked/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/res-compiled/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$T/res-compiled/$name.zip"
    overlays+=(-R "$T/res-compiled/$name.zip")
    # androidx.cardview's R is the project's own (src/main/java/androidx/cardview/R.java)
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
packages+=(com.applandeo.materialcalendarview)
# the assets: the app's own and the fonts the code loads, copies of DejaVu fonts
mkdir -p $T/assets $T/test-classes/com/android/tools
[ -d $MAIN/assets ] && cp -r $MAIN/assets/. $T/assets/
FONTS=/usr/share/fonts/truetype/dejavu
cp $FONTS/DejaVuSans.ttf $T/assets/roboto_regular.ttf
cp $FONTS/DejaVuSans-Bold.ttf $T/assets/roboto_bold.ttf
cp $FONTS/DejaVuSansCondensed-Bold.ttf $T/assets/roboto_semi_bold.ttf
cp $FONTS/DejaVuSans-ExtraLight.ttf $T/assets/roboto_light.ttf
cp $FONTS/DejaVuSans.ttf $T/assets/fontawesome-webfont.ttf
rm -f $T/res-compiled/app.zip
aapt2 compile --dir $MAIN/res -o $T/res-compiled/app.zip
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -o $T/res.apk -I $FRAMEWORK --manifest $MAIN/AndroidManifest.xml \
  --java $T/generated-sources/r -A $T/assets --auto-add-overlay --stable-ids build/stable-ids.txt \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  "${overlays[@]}" -R $T/res-compiled/app.zip

# 3. code
excluded() { [ -n "${ALL_SOURCES:-}" ] || sed 's/#.*//; s/[[:space:]]*$//' build/excluded.txt | grep -v '^$' || true; }
find $MAIN/java stubs/android -name '*.kt' 2>/dev/null | sort | grep -vxF -f <(excluded; echo /nonexistent) > $T/kotlin-sources.txt || true
find $MAIN/java stubs/android -name '*.java' 2>/dev/null | sort | grep -vxF -f <(excluded; echo /nonexistent) > $T/java-sources.txt || true
find $T/generated-sources/r -name '*.java' >> $T/java-sources.txt
# kotlinc reads the AAR classes from their jars (through the target/classes folder, kotlin-android-extensions
# leaves their nested supertypes unresolved)
CP=$(cat $T/classpath.txt):$(find $T/aar-unpacked -name '*.jar' | sort | tr '\n' :)
KOTLINC_CP=$(ls $T/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')
{
  echo -no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -nowarn -Xnullability-annotations=@android.annotation:ignore
  echo -cp "$CP" -d $T/classes
  echo -Xplugin=$(ls $T/kotlinc/kotlin-android-extensions-*.jar)
  echo -P plugin:org.jetbrains.kotlin.android:package=com.melvivio.crm
  echo -P "\"plugin:org.jetbrains.kotlin.android:variant=main;$PWD/$MAIN/res\""
  cat $T/kotlin-sources.txt $T/java-sources.txt
} > $T/kotlinc.args
java -Xmx4g -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @$T/kotlinc.args
javac -nowarn -source 8 -target 8 -Xlint:none -encoding UTF-8 -cp "$CP:$T/classes" -d $T/classes @$T/java-sources.txt

# 4. Robolectric's configuration
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/res.apk
android_merged_manifest=$PWD/$MAIN/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.melvivio.crm
EOF
touch "$STAMP"
