#!/usr/bin/env bash
# Builds and runs every test as CI does (root; needs Java 17, Maven, aapt, android-framework-res,
# mosquitto and iproute2): resolves every dependency and plugin while the network is there, then runs
# the tests offline on the phone's Wi-Fi of build/wlan.sh (the LAN scan finds the panel there), with
# the MQTT broker of the IP-KNX controller tests on its 127.0.0.1:11883 (stubs/knx/mosquitto.conf).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -DskipTests
bash build/wlan.sh bash -c '/usr/sbin/mosquitto -c stubs/knx/mosquitto.conf >/dev/null 2>&1 & mvn -o -B test'
