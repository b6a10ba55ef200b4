#!/bin/sh
# The IDE backend stand-in (scripts/backend-server.sh serves it as an archive):
# `remote-dev-server.sh run <project> [link] -l <address> -p <port>` serves on the port (on every address: busybox nc
# takes no address): each connection gets the line "backend stand-in: <project>", then what it sends comes back.
if [ -n "$BACKEND_STAND_IN_PROJECT" ]; then
  echo "backend stand-in: $BACKEND_STAND_IN_PROJECT"
  exec cat
fi
[ "$1" = run ] || { echo "usage: $0 run <project> [link] -l <address> -p <port>" >&2; exit 2; }
export BACKEND_STAND_IN_PROJECT="$2"
shift 2
while [ $# -gt 0 ]; do
  case "$1" in -p) port=$2; shift 2 ;; -l) shift 2 ;; *) shift ;; esac
done
exec nc -ll -p "${port:?-p <port> is missing}" -e "$0"
