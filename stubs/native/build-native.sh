#!/bin/sh
# Stand-in for the mail-security engine's native library: builds every C file here into libEUQjni.so.
set -e
out=${1:-target/native}
here=$(cd "$(dirname "$0")" && pwd)
JDK_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
    -o "$out/libEUQjni.so" "$here"/*.c
