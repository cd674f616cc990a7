#!/usr/bin/env bash
# The start: builds the app, starts the stand-in server, and opens the app under Robolectric as a launcher would
# (src/test/java/com/talretra/electronichouse/AppStart.java). Pictures go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
