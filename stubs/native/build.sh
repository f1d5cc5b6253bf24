#!/bin/sh
# Builds the native stand-ins into the directory $1: libtutorial02.so and the five empty ffmpeg libraries.
set -e
cd "$(dirname "$0")"
OUT=$(cd "$1" && pwd)
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$OUT/libtutorial02.so" tutorial02.c
for lib in avutil-54 avcodec-56 avformat-56 swresample-1 swscale-3; do
    gcc -shared -fPIC -o "$OUT/lib$lib.so" empty.c
done
