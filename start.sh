#!/bin/sh
# Starts the cloud stand-in on loopback, runs the app's LAUNCHER activity under Robolectric (not as a
# test) and prints the texts of each screen that comes up. With PHONE PASSWORD, that account is
# registered on the cloud stand-in and saved as the login screen saves it, so the app logs in by itself.
cd "$(dirname "$0")" && exec mvn -q -B test-compile exec:exec@start -Dstart.account="$1" -Dstart.password="$2"
