#!/usr/bin/env bash
# Build step of pom.xml, in place of Android's Gradle plugin: unpacks the AARs that Maven copied
# to target/aars and target/test-aars, makes R.java and the resource apk with Debian's aapt from
# src/main/res and the AARs' res, and puts the app's AARs' classes into target/classes, as an app
# build bundles its libraries.
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
done
mkdir -p "$target/classes" "$target/generated-sources/r"
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
