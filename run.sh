#!/usr/bin/env bash
# Starts the stand-in finance server (stubs/) and MStock in MicroEmulator's window; the app reaches
# the stand-in through the JVM's HTTP proxy setting. PORT picks the stand-in's port (default 8089).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8089}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/FinanceStub.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main MStock
