#!/usr/bin/env bash
# Run by Maven at generate-sources: android-libs.sh <local repository>.
# Maven can't resolve AndroidX itself, so the closure is listed flat below: this fetches each
# artifact without its transitives, unpacks AARs' classes and jars into target/classes (test ones
# into target/test-classes), makes the libraries' R classes and the resource table with Debian's
# aapt, and tells Robolectric where the manifest and resources are.
set -euo pipefail
t=target stamp=target/android-libs.stamp
[ -e $stamp ] && [ $stamp -nt pom.xml ] && [ $stamp -nt "$0" ] && [ $stamp -nt src/main/AndroidManifest.xml ] && exit 0

# group version artifact...  (":jar" marks a plain jar, the rest are AARs; "test" starts the test ones)
libs="
androidx.activity 1.9.3 activity activity-compose activity-ktx
androidx.annotation 1.4.1 annotation-experimental
androidx.annotation 1.8.1 annotation-jvm:jar
androidx.arch.core 2.2.0 core-common:jar core-runtime
androidx.autofill 1.0.0 autofill
androidx.collection 1.4.4 collection-jvm:jar collection-ktx:jar
androidx.compose.animation 1.7.6 animation-android animation-core-android
androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
androidx.compose.material 1.7.6 material-icons-core-android material-ripple-android
androidx.compose.material3 1.3.1 material3-android
androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
androidx.concurrent 1.1.0 concurrent-futures:jar concurrent-futures-ktx:jar
androidx.core 1.13.1 core core-ktx
androidx.customview 1.0.0 customview-poolingcontainer
androidx.emoji2 1.3.0 emoji2
androidx.graphics 1.0.1 graphics-path
androidx.interpolator 1.0.0 interpolator
androidx.lifecycle 2.8.7 lifecycle-common-jvm:jar lifecycle-common-java8:jar lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-runtime-ktx-android lifecycle-viewmodel-android lifecycle-viewmodel-ktx lifecycle-viewmodel-savedstate
androidx.media 1.7.0 media
androidx.profileinstaller 1.3.1 profileinstaller
androidx.savedstate 1.2.1 savedstate savedstate-ktx
androidx.startup 1.1.1 startup-runtime
androidx.tracing 1.1.0 tracing
androidx.versionedparcelable 1.1.1 versionedparcelable
com.google.guava 1.0 listenablefuture:jar
org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-android:jar kotlinx-coroutines-core-jvm:jar
org.jetbrains.kotlinx 0.17.0 atomicfu-jvm:jar
test
androidx.compose.ui 1.7.6 ui-test-android ui-test-junit4-android
androidx.test 1.6.1 core
androidx.test 1.8.0 monitor
androidx.test 1.5.0 runner
androidx.test 1.0.1 annotation
androidx.test.ext 1.2.1 junit
androidx.test.services 1.5.0 storage
androidx.test.espresso 3.5.0 espresso-core
androidx.test.espresso 3.7.0 espresso-idling-resource
org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-test-jvm:jar
org.hamcrest 1.3 hamcrest-library:jar hamcrest-integration:jar
com.squareup 2.1.1 javawriter:jar
com.google.code.findbugs 2.0.2 jsr305:jar
"
scope=compile deps=
while read -r g v as; do
    case $g in "") continue ;; test) scope=test; continue ;; esac
    for a in $as; do
        type=aar; [[ $a == *:jar ]] && type=jar a=${a%:jar}
        deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><scope>$scope</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
done <<< "$libs"
rm -rf $t/libs $t/r && mkdir -p $t/libs $t/r $t/classes $t/test-classes
echo "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>android-libs</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > $t/libs/pom.xml
mvn -q -B -Dmaven.repo.local="$1" -f $t/libs/pom.xml \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -Dmdep.prependGroupId=true -Dmdep.useSubDirectoryPerScope=true

# unzip exits 11 when a pattern matches nothing
unz() { unzip -qqo "$@" 2>/dev/null || [ $? = 11 ]; }
# Unpacks a jar into a class folder; service files are appended, not overwritten.
unpack() {
    unz "$1" -x module-info.class 'META-INF/services/*' -d "$2"
    rm -rf $t/svc && unz "$1" 'META-INF/services/*' -d $t/svc
    for f in $t/svc/META-INF/services/*; do
        if [ -f "$f" ]; then mkdir -p "$2/META-INF/services" && cat "$f" >> "$2/META-INF/services/${f##*/}"; fi
    done
}
res= pkgs=
for scope in compile test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for f in $t/libs/target/dependency/$scope/*; do
        case $f in
        *.jar) unpack "$f" $out ;;
        *.aar)
            d=$t/libs/${f##*/}; d=${d%.aar}
            unz "$f" classes.jar 'libs/*.jar' AndroidManifest.xml 'res/*' -d "$d"
            for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unpack "$j" $out; fi; done
            if [ $scope = compile ] && [ -d "$d/res" ]; then
                # Debian's aapt 1 knows neither <id name=""/> nor the API 31 attribute android:lStar.
                find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
                    -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
                res+=" -S $d/res"
                pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            fi ;;
        esac
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r --extra-packages "${pkgs#:}" -F $t/app.ap_
javac --release 17 -nowarn -d $t/classes $(find $t/r -name R.java)

mkdir -p $t/test-classes/com/android/tools
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$t/app.ap_" \
    android_custom_package=com.dorvevel.musicplayer > $t/test-classes/com/android/tools/test_config.properties
touch $stamp
