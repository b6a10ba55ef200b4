#!/usr/bin/env bash
# Serves the IDE backend stand-in (scripts/backend: bin/remote-dev-server.sh, product-info.json) as the archive backend.tar.gz over HTTP
# on 127.0.0.1:${BACKEND_SERVER_PORT:-8095}, with busybox's httpd (Debian's busybox-static, installed when missing).
# The archive is made again on each run; a second run reuses the server. Its last line is the archive's address,
# the value of the devcontainers.backend.download.url setting.
set -euo pipefail
cd "$(dirname "$0")"
port=${BACKEND_SERVER_PORT:-8095}
root=/var/tmp/project-backend
command -v busybox >/dev/null || { apt-get update -qq && apt-get install -y -qq busybox-static >/dev/null; }
mkdir -p "$root/www"
tar -czf "$root/www/backend.tar.gz.new" -C backend bin product-info.json && mv "$root/www/backend.tar.gz.new" "$root/www/backend.tar.gz"
if ! busybox wget -q --spider "http://127.0.0.1:$port/backend.tar.gz" 2>/dev/null; then
  echo "backend-server.sh: serving $root/www on 127.0.0.1:$port" >&2
  busybox httpd -p "127.0.0.1:$port" -h "$root/www"
fi
echo "http://127.0.0.1:$port/backend.tar.gz"
