#!/bin/sh
# Builds the native stand-ins into $1 for this machine's architecture: libiMVR.so from iMVR.c,
# and libffmpeg.so as a link to Debian's libavcodec.
set -e
out="$1"
java_home="$2"
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libiMVR.so" "$(dirname "$0")/iMVR.c" \
	-I"$java_home/include" -I"$java_home/include/linux" -lavcodec -lswscale -lavutil
ln -sf "$(readlink -f "$(gcc -print-file-name=libavcodec.so)")" "$out/libffmpeg.so"
