#!/bin/sh
# Run by Maven in generate-sources: puts the classes of the AARs that it copied on the class path
# (main ones in target/classes, test ones in target/test-classes) and compiles the resources with aapt.
set -e
res=""
for scope in main test; do
    out=target/classes
    [ $scope = test ] && out=target/test-classes
    mkdir -p $out
    for aar in $(find target/aar/$scope -name '*.aar' 2>/dev/null); do
        dir=${aar%.aar}
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ -d "$dir/res" ] && res="$res -S $dir/res"
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
