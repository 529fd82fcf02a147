#!/bin/sh
# Compiles the app's resources and every unpacked AAR's with Debian's aapt: the R classes
# (one per package, all with the same ids) and the resource APK that Robolectric reads.
# usage: aapt.sh MANIFEST APP_RES AARS_DIR R_OUT APK_OUT
set -e
manifest=$1 res=$2 aars=$3 out=$4 apk=$5
# The in-house packages whose code imports their own R.
packages="android.liqi.com.library com.privovio.community com.privovio.cunstomgroup com.privovio.kotlinbackendlib"
packages="$packages com.privovio.loginlibrary com.privovio.notify_library com.privovio.remoteconfig_library"
packages="$packages io.privobex.android.sdk.media"
overlays=""
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # src/main/java/androidx/cardview/R.java is the one copy of that class.
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages="$packages $pkg"
  [ -d "$dir/res" ] && overlays="$overlays -S $dir/res"
done
mkdir -p "$out"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" $overlays \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
  --extra-packages "$(echo $packages | tr ' ' ':')" -F "$apk"
