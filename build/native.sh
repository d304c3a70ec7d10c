#!/bin/bash
# Builds the stand-ins of the app's native libraries (stubs/native/*.c, see its README) with gcc
# for the machine it runs on, as target/native/lib<name>.so. Put target/native on
# java.library.path so that System.loadLibrary finds them.
set -e
cd "$(dirname "$0")/.."
OUT=target/native
SRC=stubs/native
if [ -z "$JAVA_HOME" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
INC=(-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
CFLAGS=(-shared -fPIC -O2 -Wall)
mkdir -p $OUT

# libraries with native methods of their own: one source each
for lib in btime policy fd tffundamental vebaopai vebbstory qmve veffwrapper; do
  gcc "${CFLAGS[@]}" "${INC[@]}" -o $OUT/lib$lib.so $SRC/$lib.c
done
# libraries the Java side only loads: one empty source under each name
for lib in vecommon veutility verender bbservice webp webpdecoder webpdemux btplatform aefx; do
  gcc "${CFLAGS[@]}" "${INC[@]}" -o $OUT/lib$lib.so $SRC/empty.c
done
echo "native stand-ins in $OUT: $(ls $OUT | tr '\n' ' ')"
