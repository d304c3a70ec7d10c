#!/bin/bash
# Builds the app for the JVM (run by `mvn compile`, after Maven has copied the dependencies):
#  - unzips each AAR and its classes into target/aar-classes (and target/classes, for the tests),
#  - links src/main/res with the AARs' resources by Debian's aapt: R for every R package the code
#    names (build/r-packages.txt) and the resource package Robolectric loads (target/resources.ap_),
#  - builds the native stand-ins (build/native.sh),
#  - compiles src/main/java, stubs/ and the generated R classes into target/classes.
# `bash build/build.sh whole [DIR]` compiles the whole tree into DIR instead (target/whole by default, with
# its own R), whatever errors it meets, and prints how many are left; the errors are in DIR/errors.txt.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
CP="$(cat $T/classpath.txt):$(cat $T/provided.txt):$T/aar-classes"

# 1. the AARs
mkdir -p $T/aar $T/aar-classes $T/classes
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # the tests compile and run against target/classes: the AARs' classes go there too
    for out in $T/aar-classes $T/classes; do
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    done
  fi
done

# the app's native libraries: stand-ins (stubs/native), on java.library.path in the tests
bash build/native.sh > /dev/null

# 2. resources
RES=(-S src/main/res)
PKGS=$(grep -v '^#' build/r-packages.txt | tr '\n' ':')
for d in $T/aar/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
  fi
done
W=${2:-$T/whole}
if [ "$1" = whole ]; then R=$W/r; AP=$W/resources.ap_; else R=$T/generated/r; AP=$T/resources.ap_; fi
rm -rf $R && mkdir -p $R
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I $FW -J $R --custom-package com.dw.btime --extra-packages "${PKGS%:}" -F $AP

if [ "$1" = whole ]; then
  find src/main/java stubs $R -name '*.java' > $W/sources.txt
  rm -rf $W/classes && mkdir -p $W/classes
  javac -nowarn -encoding UTF-8 -proc:none --release 17 -cp "$CP" -Xmaxerrs 1000000 -d $W/classes @$W/sources.txt > $W/errors.txt 2>&1 || true
  echo "$(grep -c ': error:' $W/errors.txt) compile errors left in the whole tree ($W/errors.txt)"
  exit 0
fi

# Robolectric reads the resource package from this file on the class path
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dw.btime
PROPS

# 3. sources
find src/main/java stubs $T/generated/r -name '*.java' > $T/sources.txt
javac -nowarn -encoding UTF-8 -proc:none --release 17 -g -cp "$CP" -Xmaxerrs 100000 -d $T/classes @$T/sources.txt
