#!/bin/sh
# Starts the app under Robolectric from its launcher; the phone's stored data and the stand-in
# cloud's sign-ins are kept in target/run-app. Commands: see the README.
set -e; cd "$(dirname "$0")"
[ -f target/test-classpath.txt ] || mvn -B -q test-compile
exec java -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false -Dmeijia.discovery.address=127.0.0.1 -Drobolectric.graphicsMode="${GRAPHICS:-LEGACY}" \
  -Dmeijia.data.dir=target/run-app/phone -Dmeijia.cloud.data=target/run-app/cloud.properties \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.meizu.router.host.AppHost
