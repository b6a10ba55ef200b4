#!/usr/bin/env bash
# xvfb.sh - install Debian's xvfb when missing and start a virtual X display (:${XVFB_DISPLAY:-99}) for the UI
# sub-commands, unless it runs already. All messages go to stderr; the last line on stdout is the DISPLAY value:
#   export DISPLAY=$(scripts/xvfb.sh | tail -1)
set -euo pipefail
N=${XVFB_DISPLAY:-99}
exec 3>&1 1>&2
if ! command -v Xvfb >/dev/null; then
  echo "xvfb.sh: installing xvfb"
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb
fi
# a socket or lock left by an Xvfb that is gone would hide the display from the check below
pgrep -f "^Xvfb :$N " >/dev/null || rm -f /tmp/.X11-unix/X$N /tmp/.X$N-lock
if [ ! -e /tmp/.X11-unix/X$N ]; then
  nohup Xvfb :$N -screen 0 1280x1024x24 -nolisten tcp >/tmp/xvfb-$N.log 2>&1 3>&- &
  for _ in $(seq 50); do [ -e /tmp/.X11-unix/X$N ] && break; sleep 0.1; done
fi
echo ":$N" >&3
