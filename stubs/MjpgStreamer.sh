#!/bin/sh
# Stand-in for the device's MjpgStreamer.sh, which starts the camera streamer: starts a stand-in
# streamer process for camera $1 in the background and records its pid for MjpgStreamerStats.sh.
nohup sleep 2147483647 > /dev/null 2>&1 &
echo $! > "/tmp/MjpgStreamer$1.pid"
