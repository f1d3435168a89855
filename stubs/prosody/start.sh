#!/bin/bash
# Starts Prosody (prosody.cfg.lua) in the background on 127.0.0.1:15222, domain im.test, with its
# data and log under $IM_PROSODY_DATA (default /tmp/im-prosody), and waits until it listens.
# "start.sh stop" ends the Prosody this script started.
DIR=$(cd "$(dirname "$0")" && pwd)
export IM_PROSODY_DIR=$DIR IM_PROSODY_DATA=${IM_PROSODY_DATA:-/tmp/im-prosody}
PID=$IM_PROSODY_DATA/prosody.pid
if [ "$1" = stop ]; then
	[ -f "$PID" ] && kill "$(cat "$PID")" 2>/dev/null
	rm -f "$PID"
	exit 0
fi
if [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$PID"))"
	exit 0
fi
rm -rf "$IM_PROSODY_DATA"; mkdir -p "$IM_PROSODY_DATA"
prosody -F --config "$DIR/prosody.cfg.lua" >> "$IM_PROSODY_DATA/prosody.out" 2>&1 &
echo $! > "$PID"
for i in $(seq 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null; then
		echo "prosody listening on 127.0.0.1:15222 (pid $(cat "$PID"))"
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not start; see $IM_PROSODY_DATA/prosody.log and prosody.out" >&2
exit 1
