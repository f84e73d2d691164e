#!/usr/bin/env bash
# The start: runs the mod in the stand-in host (stubs/) with the example tabs and messages, in a
# fresh game folder run/. Extra arguments go to the host, e.g. --press h (see stubs/net/minecraft/client/main/Main.java).
set -e
cd "$(dirname "$0")/.."
mkdir -p run/config
cp example/extrachat.json run/config/extrachat.json
mvn -B -q compile
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B -q exec:exec \
    -Dstart.args="--gameDir run --messages example/messages.txt $*"
