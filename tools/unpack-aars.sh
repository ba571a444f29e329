#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that dependency:copy-dependencies left in
# target/aars, put its classes into target/classes (androidx.test's into target/test-classes),
# and let Debian's aapt make R and target/resources.ap_ from the app's and the AARs' resources.
set -e
cd "$(dirname "$0")/../target"
rm -rf aar r
mkdir -p aar r classes test-classes
for f in aars/*.aar; do unzip -qo "$f" -d "aar/$(basename "$f" .aar)"; done
# aapt (v1) does not read three newer forms in the AARs' resources.
find aar -path '*/res/*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
for d in aar/*; do
    dest=classes
    case "$d" in *monitor*) dest=test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/*'; fi
    done
done
res=()
for d in aar/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -J r -F resources.ap_ --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.material:com.sothree.slidinguppanel.library
