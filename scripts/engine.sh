#!/usr/bin/env bash
# engine.sh - install (from Debian trixie) and start a local Docker engine plus a
# local image registry, fully offline apart from the Debian mirror:
#   * dockerd (vfs storage, no iptables) with all state under $ENGINE_DIR
#   * a busybox:latest base image imported from busybox-static
#   * Debian's docker-registry on $REGISTRY_ADDR (127.0.0.1 only)
# Re-running reuses what is already installed/running. All messages go to
# stderr; the last line on stdout is the DOCKER_HOST value:
#   export DOCKER_HOST=$(scripts/engine.sh | tail -1)
set -euo pipefail

ENGINE_DIR=${ENGINE_DIR:-/var/tmp/project-docker}
REGISTRY_ADDR=${REGISTRY_ADDR:-127.0.0.1:5000}
SOCK="$ENGINE_DIR/docker.sock"
export DOCKER_HOST="unix://$SOCK"
exec 3>&1 1>&2                     # keep stdout clean for the final line
log() { echo "engine.sh: $*"; }
[ "$(id -u)" = 0 ] || { log "must run as root"; exit 1; }
mkdir -p "$ENGINE_DIR"

# --- packages -------------------------------------------------------------
have_pkg() { dpkg-query -W -f='${Status}' "$1" 2>/dev/null | grep -q 'ok installed'; }
TRIXIE_PKGS="docker.io docker-cli docker-buildx docker-compose"
BASE_PKGS="busybox-static docker-registry"
missing=""
for p in $TRIXIE_PKGS $BASE_PKGS; do have_pkg "$p" || missing="$missing $p"; done
if [ -n "$missing" ]; then
  log "installing:$missing"
  # trixie source on the same mirror as the existing sources, low priority
  mirror=$(cat /etc/apt/sources.list /etc/apt/sources.list.d/* 2>/dev/null | grep -E '^(URIs:|deb )' |
    grep -oE 'https?://[^ ]+/debian/?( |$)' | head -1 | tr -d ' ' || true)
  mirror=${mirror:-http://deb.debian.org/debian}
  echo "deb $mirror trixie main" > /etc/apt/sources.list.d/trixie.list
  [ -f /etc/apt/preferences.d/trixie ] ||
    printf 'Package: *\nPin: release n=trixie\nPin-Priority: 100\n' > /etc/apt/preferences.d/trixie
  # keep package scripts from starting services (we start our own)
  nopolicy=""
  if [ ! -e /usr/sbin/policy-rc.d ]; then
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d; chmod +x /usr/sbin/policy-rc.d; nopolicy=1
  fi
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  # pkg/trixie (not -t trixie): only these come from trixie, their deps stay
  # on bookworm where possible (-t trixie upgraded libc6, systemd, python3...)
  apt-get install -y -q --no-install-recommends $(printf '%s/trixie ' $TRIXIE_PKGS)
  for p in $BASE_PKGS; do
    have_pkg "$p" || apt-get install -y -q "$p" || apt-get install -y -q "$p/trixie"
  done
  [ -z "$nopolicy" ] || rm -f /usr/sbin/policy-rc.d
fi

# --- dockerd --------------------------------------------------------------
if docker version >/dev/null 2>&1; then
  log "reusing running engine at $DOCKER_HOST"
else
  pid=$(cat "$ENGINE_DIR/docker.pid" 2>/dev/null || true)
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && { log "engine pid $pid not answering, stopping it"; kill "$pid"; sleep 3; }
  rm -f "$SOCK" "$ENGINE_DIR/docker.pid"
  log "starting dockerd (log: $ENGINE_DIR/dockerd.log)"
  setsid nohup dockerd --storage-driver=vfs --iptables=false --ip6tables=false \
    --data-root="$ENGINE_DIR/data" --exec-root="$ENGINE_DIR/exec" \
    --pidfile="$ENGINE_DIR/docker.pid" -H "$DOCKER_HOST" \
    </dev/null >>"$ENGINE_DIR/dockerd.log" 2>&1 3>&- &
  for _ in $(seq 60); do docker version >/dev/null 2>&1 && break; sleep 1; done
  docker version >/dev/null || { tail -20 "$ENGINE_DIR/dockerd.log"; exit 1; }
fi

# --- busybox base image ---------------------------------------------------
# made again when missing or when a non-root user can't read it (an image made before its / was 0755)
if ! docker run --rm --pull never --user 65534:65534 busybox:latest test -r /etc/passwd >/dev/null 2>&1; then
  log "building busybox:latest from busybox-static"
  root=$(mktemp -d "$ENGINE_DIR/rootfs.XXXXXX")
  mkdir -p "$root"/{bin,sbin,usr/bin,usr/sbin,etc,tmp,root,proc,sys,dev}
  chmod 755 "$root" && chmod 1777 "$root/tmp"
  cp /bin/busybox "$root/bin/busybox"
  chroot "$root" /bin/busybox --install -s
  printf 'root:x:0:0:root:/root:/bin/sh\nnobody:x:65534:65534:nobody:/:/bin/false\n' > "$root/etc/passwd"
  printf 'root:x:0:\nnogroup:x:65534:\n' > "$root/etc/group"
  tar -C "$root" -c . | docker import -c 'CMD ["sh"]' - busybox:latest
  rm -rf "$root"
fi
docker tag busybox:latest local/busybox:latest

# --- local registry -------------------------------------------------------
regpid=$(cat "$ENGINE_DIR/registry.pid" 2>/dev/null || true)
if [ -n "$regpid" ] && grep -qs docker-registry "/proc/$regpid/cmdline"; then
  log "reusing registry pid $regpid on $REGISTRY_ADDR"
else
  cat > "$ENGINE_DIR/registry.yml" <<EOF
version: 0.1
log:
  level: info
storage:
  filesystem:
    rootdirectory: $ENGINE_DIR/registry
  delete:
    enabled: true
http:
  addr: $REGISTRY_ADDR
EOF
  log "starting docker-registry on $REGISTRY_ADDR (log: $ENGINE_DIR/registry.log)"
  setsid nohup docker-registry serve "$ENGINE_DIR/registry.yml" \
    </dev/null >>"$ENGINE_DIR/registry.log" 2>&1 3>&- &
  echo $! > "$ENGINE_DIR/registry.pid"
fi
host=${REGISTRY_ADDR%:*} port=${REGISTRY_ADDR##*:}
for _ in $(seq 30); do (exec 9<>"/dev/tcp/$host/$port") 2>/dev/null && break; sleep 1; done
(exec 9<>"/dev/tcp/$host/$port") 2>/dev/null || { tail -20 "$ENGINE_DIR/registry.log"; exit 1; }

echo "$DOCKER_HOST" >&3
