#!/usr/bin/env bash
# Starts the stand-in server of stubs/ on 127.0.0.1:$PORT (default 8765), then the app in MicroEmulator's
# phone window, with the proxy setting that sends the app's HTTP (its fixed mirrors) to that server.
# Arguments go on to MicroEmulator (org.microemu.app.Main), e.g. --headless.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
PORT=${PORT:-8765}
java -cp target/classes stub.MirrorServer "$PORT" stubs/data &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$(cat target/classpath.txt):target/classes" \
    org.microemu.app.Main "$@" Core.CoreMain
