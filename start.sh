#!/usr/bin/env bash
# Starts the stand-in server, then the app under Robolectric pressing the given keys:
#   ./start.sh [KEYS] [extra server options]     e.g. ./start.sh "wait:25,DOWN,ENTER,wait:5,BACK"
# Screens go to target/run/*.png; the visible texts are printed after each step.
cd "$(dirname "$0")"
keys="${1:-wait:10}"
shift || true
mkdir -p target
java stubs/standin/StandInServer.java --http-port 18090 "$@" < /dev/null > target/standin.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 3
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dkeys="$keys" ${FIRST_IN:+-DfirstIn=$FIRST_IN} 2>&1 | grep -E '^(==|   )'
