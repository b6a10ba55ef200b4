#!/usr/bin/env bash
# Starts the Docker engine (scripts/engine.sh) and runs the example host with the given sub-command,
# e.g. scripts/start.sh agent; each argument reaches the host as given.
set -euo pipefail
cd "$(dirname "$0")/.."
export DOCKER_HOST=$(scripts/engine.sh | tail -1)
# The UI sub-commands open their windows on a virtual display (scripts/xvfb.sh) when there is none.
case "${1:-}" in
  container-settings|docker-ssh|launcher|compose-target) [ -n "${DISPLAY:-}" ] || export DISPLAY=$(scripts/xvfb.sh | tail -1) ;;
  devcontainer-connector) case "${2:-}" in templates|backends) [ -n "${DISPLAY:-}" ] || export DISPLAY=$(scripts/xvfb.sh | tail -1) ;; esac ;;
esac
# The dev-container connector (also in the launcher) deploys the IDE backend stand-in from the archive scripts/backend-server.sh serves.
[[ "${1:-}" != devcontainer-connector && "${1:-}" != launcher ]] || JAVA_OPTS="-Ddevcontainers.backend.download.url=$(scripts/backend-server.sh | tail -1)"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java ${JAVA_OPTS:-} -cp "target/classes:$(cat target/classpath.txt)" com.intellij.docker.example.ExampleHostKt "$@"
