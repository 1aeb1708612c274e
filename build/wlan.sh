#!/usr/bin/env bash
# Runs a command in a network namespace of its own, as on a phone on Wi-Fi at home: its loopback, and
# the phone's wlan0 (192.0.2.2/24) wired to panel0 (192.0.2.1/24), the address where the home-panel
# stand-in answers the app's LAN scan. Needs root, util-linux's unshare and iproute2's ip.
# usage: bash build/wlan.sh mvn -o -B test
exec unshare --net bash -c 'ip link set lo up &&
  ip link add wlan0 type veth peer name panel0 &&
  ip addr add 192.0.2.2/24 dev wlan0 && ip addr add 192.0.2.1/24 dev panel0 &&
  ip link set wlan0 up && ip link set panel0 up && exec "$@"' bash "$@"
