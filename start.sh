#!/bin/bash
# Starts the stand-in backend (stubs/) and the MIDlet com.oblalor.business.GjMobile in MicroEmulator's window.
# Every HTTP request of the app goes through the JVM proxy settings to the stand-in on this machine.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
mvn -q -B -ntp -DskipTests package
[ -f target/classes/com/oblalor/business/GjMobile.class ] || { echo "GjMobile does not compile yet (it is on the pom's <excludes> list): nothing to start." >&2; exit 1; }
mvn -q -B -ntp dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.cp >/dev/null
EMU=$(tr ':' '\n' < target/run.cp | grep -E 'microemulator-|microemu-jsr-75-' | paste -sd: -)
if [ -f target/classes/server/BackendServer.class ]; then
  java -cp target/classes server.BackendServer "$PORT" &
  SERVER=$!
  trap 'kill $SERVER 2>/dev/null' EXIT
  sleep 1
fi
# target/classes comes first: its camera stand-in (stubs/javax/microedition/media/Manager) replaces the
# emulator's, whose createPlayer has no camera. The MIDlet is loaded by the system class loader, as the
# tests load it: MicroEmulator's own MIDlet class loader cannot define the accessor classes that Java 17
# generates for a constructor called reflectively many times (IllegalAccessError in the worker threads).
java -Dsupports.video.capture=true -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" \
  -Dcom.sonyericsson.net.mnc=0 -Dcom.sonyericsson.net.lac=11D5 -Dcom.sonyericsson.net.cellid=51B1 -cp "target/classes:$EMU" \
  org.microemu.app.Main --usesystemclassloader --impl org.microemu.cldc.file.FileSystem com.oblalor.business.GjMobile
