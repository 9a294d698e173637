#!/usr/bin/env bash
# Starts the phone stand-in: builds if needed, starts the server replacement (or uses a running one),
# runs the app under Robolectric from its launcher intent and reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath >&2
S=stubs/server
exec java -Drobolectric.usePreinstrumentedJars=false -Dbackend.home=$S -Djdk.net.hosts.file=$S/hosts \
    -Djavax.net.ssl.trustStore=$S/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" phone.Main "$@"
