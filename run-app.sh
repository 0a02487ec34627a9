#!/bin/sh
# Starts the app under Robolectric from its launcher; type dump, click <id>, shot <png>, quit.
set -e; cd "$(dirname "$0")"
[ -f target/test-classpath.txt ] || mvn -B -q test-compile
exec java -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false -Dmeijia.discovery.address=127.0.0.1 -Drobolectric.graphicsMode="${GRAPHICS:-LEGACY}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.meizu.router.host.AppHost
