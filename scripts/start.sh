#!/usr/bin/env bash
# Starts the Docker engine (scripts/engine.sh) and runs the example host with the given sub-command,
# e.g. scripts/start.sh agent
set -euo pipefail
cd "$(dirname "$0")/.."
export DOCKER_HOST=$(scripts/engine.sh | tail -1)
# The UI sub-commands open their windows on a virtual display (scripts/xvfb.sh) when there is none.
case "${1:-}" in
  container-settings|launcher) [ -n "${DISPLAY:-}" ] || export DISPLAY=$(scripts/xvfb.sh | tail -1) ;;
esac
mvn -B -q compile exec:java -Dexec.args="$*"
