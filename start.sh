#!/bin/sh
# Starts the cloud stand-in on loopback, runs the app's LAUNCHER activity under Robolectric (not as a
# test) and prints the texts on its screen.
cd "$(dirname "$0")" && exec mvn -q -B test-compile exec:exec@start "$@"
