#!/bin/sh
# Builds the JNI stand-ins in this directory (see the top of each .c) with the machine's gcc.
# Usage: sh stubs/jni/build.sh OUTDIR   (JAVA_HOME may point at the JDK; else it is found from javac)
set -e
out=${1:?output directory}
here=$(cd "$(dirname "$0")" && pwd)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jh/include/jni.h" ] || { echo "no jni.h under $jh/include (set JAVA_HOME to a JDK)" >&2; exit 1; }
mkdir -p "$out"
for lib in abl-link-facade opensles-audio-engine aaudio-audio-engine; do
	gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" \
		-o "$out/lib$lib.so" "$here/$lib.c" -lm -lpthread
done
