#!/usr/bin/env bash
# The start command: builds, starts the replacement server, launches the app under Robolectric as the
# system would and prints each screen it settles on (activity and visible texts), with a PNG of it in
# target/screens/. With a phone number it then logs in through the login screens and launches again.
#   scripts/start.sh                 # logged out: the login screen
#   scripts/start.sh 13800000001     # also after a login: the main screen with its tabs
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.login="${1:-}" "${@:2}" \
  | grep -E '^(SCREEN|PNG|  )'
