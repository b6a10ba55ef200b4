#!/usr/bin/env bash
# Starts the Docker engine (scripts/engine.sh) and runs the example host with the given sub-command,
# e.g. scripts/start.sh agent; each argument reaches the host as given.
set -euo pipefail
cd "$(dirname "$0")/.."
export DOCKER_HOST=$(scripts/engine.sh | tail -1)
# The UI sub-commands open their windows on a virtual display (scripts/xvfb.sh) when there is none.
case "${1:-} ${2:-}" in
  container-settings\ *|docker-ssh\ *|launcher\ *|compose-target\ *|"hosted create") [ -n "${DISPLAY:-}" ] || export DISPLAY=$(scripts/xvfb.sh | tail -1) ;;
esac
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" com.intellij.docker.example.ExampleHostKt "$@"
