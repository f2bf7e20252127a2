# generate-sources step of pom.xml: jetifies the support-library AARs, unpacks every AAR's classes into
# target/classes, runs aapt over src/main/res and the AARs' res (R classes), and writes Robolectric's test config.
set -e
t=${T:-target}; mkdir -p $t/generated-sources/r $t/classes
[ -f $t/jetifier.cp ] || mvn -q -B -f tools/jetify/pom.xml dependency:build-classpath -Dmdep.outputFile="$(realpath $t)/jetifier.cp"
old=(); for a in $t/aar/{tangram,vlayout,virtualview,ultraviewpager,picasso}-*.aar; do [ -f "$a" ] && old+=("$a" "${a%.aar}.jetified"); done
if [ ${#old[@]} -gt 0 ]; then
  java -cp "$(cat $t/jetifier.cp)" tools/jetify/Jetify.java "${old[@]}"
  for ((i = 0; i < ${#old[@]}; i += 2)); do mv -f "${old[i+1]}" "${old[i]}"; done
fi
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pk[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=musiccloud.hdd.com\n' "$(realpath $t)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
