#!/usr/bin/env bash
# Waits until the stand-in server (or one already running) accepts connections at the port the app's
# manifest names in web_server_url; used by the root pom before the tests run.
url=$(grep -o 'web_server_url"[^>]*android:value="[^"]*' "$1" | sed 's/.*android:value="//')
hostport=${url#*://}; hostport=${hostport%%/*}; port=${hostport##*:}
for _ in $(seq 1 240); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && exit 0
  sleep 0.5
done
echo "stand-in server did not start on port $port" >&2
exit 1
