# Unpacks the AARs into target/classes and makes the R classes from the resources with Debian's aapt.
set -e
cd target
mkdir -p classes r
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /' dependency/*/res/values/values.xml
aapt package -fm --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J r
javac -nowarn -d classes $(find r -name R.java)
