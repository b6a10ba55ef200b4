#!/usr/bin/env bash
# sshd.sh - install Debian's openssh-server when missing and start an sshd of its own on
# 127.0.0.1:${SSHD_PORT:-2222} for the Docker-over-SSH jobs, unless it runs already. Under $SSHD_DIR:
# its host key, its config and log, and the key pair id_ed25519 of the user $SSHD_USER (made here),
# who is in the group of the engine's socket; that user's commands get DOCKER_HOST (the engine's
# socket, as scripts/engine.sh prints it). All messages go to stderr; the last line on stdout is
#   <user>@127.0.0.1:<port> <private key file>
set -euo pipefail
SSHD_DIR=${SSHD_DIR:-/var/tmp/project-sshd}
PORT=${SSHD_PORT:-2222}
NAME=${SSHD_USER:-dockerssh}
ENGINE=${DOCKER_HOST:-unix:///var/tmp/project-docker/docker.sock}
exec 3>&1 1>&2
log() { echo "sshd.sh: $*"; }
[ "$(id -u)" = 0 ] || { log "must run as root"; exit 1; }

if [ ! -x /usr/sbin/sshd ]; then
  log "installing openssh-server"
  # keep the package's scripts from starting the system's sshd (we start our own)
  nopolicy=""
  if [ ! -e /usr/sbin/policy-rc.d ]; then
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d; chmod +x /usr/sbin/policy-rc.d; nopolicy=1
  fi
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q --no-install-recommends openssh-server
  [ -z "$nopolicy" ] || rm -f /usr/sbin/policy-rc.d
fi

mkdir -p "$SSHD_DIR" /run/sshd
chmod 700 "$SSHD_DIR"
[ -f "$SSHD_DIR/host_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$SSHD_DIR/host_key"
[ -f "$SSHD_DIR/id_ed25519" ] || ssh-keygen -q -t ed25519 -N '' -C "$NAME" -f "$SSHD_DIR/id_ed25519"

# the user: a login shell, no password (but not locked, which sshd would refuse), the key authorized
id "$NAME" >/dev/null 2>&1 || useradd -m -s /bin/sh "$NAME"
usermod -p '*' "$NAME"
usermod -aG "$(stat -c %G "${ENGINE#unix://}")" "$NAME"
home=$(getent passwd "$NAME" | cut -d: -f6)
install -d -m 700 -o "$NAME" "$home/.ssh"
install -m 600 -o "$NAME" "$SSHD_DIR/id_ed25519.pub" "$home/.ssh/authorized_keys"

cat > "$SSHD_DIR/sshd_config" <<EOF
ListenAddress 127.0.0.1
Port $PORT
HostKey $SSHD_DIR/host_key
PidFile $SSHD_DIR/sshd.pid
AllowUsers $NAME
PubkeyAuthentication yes
PasswordAuthentication no
KbdInteractiveAuthentication no
UsePAM no
SetEnv DOCKER_HOST=$ENGINE
EOF

pid=$(cat "$SSHD_DIR/sshd.pid" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
  log "reusing sshd pid $pid (config reloaded)"
  kill -HUP "$pid"
else
  log "starting sshd on 127.0.0.1:$PORT (log: $SSHD_DIR/sshd.log)"
  /usr/sbin/sshd -f "$SSHD_DIR/sshd_config" -E "$SSHD_DIR/sshd.log" 3>&-
fi
for _ in $(seq 50); do
  ssh -p "$PORT" -i "$SSHD_DIR/id_ed25519" -o BatchMode=yes -o StrictHostKeyChecking=no -o UserKnownHostsFile=/dev/null \
    -o LogLevel=ERROR "$NAME@127.0.0.1" true 2>/dev/null && break
  sleep 0.2
done
echo "$NAME@127.0.0.1:$PORT $SSHD_DIR/id_ed25519" >&3
