#!/bin/sh
# Stand-in for the device's MjpgStreamerStats.sh: prints the pid of camera $1's stand-in streamer
# while it runs, and nothing otherwise.
pid=$(cat "/tmp/MjpgStreamer$1.pid" 2> /dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2> /dev/null; then
	echo "$pid"
fi
