#!/usr/bin/env bash
# git-server.sh - what the dev containers from git need, on this machine only:
#   * Debian's git on the host
#   * the image local/devcontainer-git:latest: the busybox base with the host's git and its libraries,
#     a user `dev` (uid 1000); the helper container's image and a devcontainer base where git runs
#   * the test repositories of src/test/resources/devcontainer-git/<name>/ as bare repositories
#     (branch main), served by `git daemon` on the engine's bridge address, which containers reach
# Run after scripts/engine.sh (DOCKER_HOST set). Re-running rebuilds the repositories and reuses the
# image and a running daemon. The last line on stdout is the base URL: <base>/<name>.git.
set -euo pipefail
cd "$(dirname "$0")/.."
ENGINE_DIR=${ENGINE_DIR:-/var/tmp/project-docker}
GIT_DIR_ROOT="$ENGINE_DIR/git"
IMAGE=local/devcontainer-git:latest
exec 3>&1 1>&2
log() { echo "git-server.sh: $*"; }

command -v git >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q git; }

# --- image ----------------------------------------------------------------
if ! docker image inspect "$IMAGE" >/dev/null 2>&1; then
  log "building $IMAGE from busybox:latest and the host's git"
  root=$(mktemp -d "$ENGINE_DIR/gitroot.XXXXXX")
  cid=$(docker create busybox:latest)
  docker export "$cid" | tar -C "$root" -x
  docker rm "$cid" >/dev/null
  tar -c /usr/bin/git /usr/lib/git-core /usr/share/git-core 2>/dev/null | tar -C "$root" -x
  for lib in $(ldd /usr/bin/git | grep -oE '/[^ ]+'); do mkdir -p "$root$(dirname "$lib")"; cp -L "$lib" "$root$lib"; done
  echo 'dev:x:1000:1000:dev:/home/dev:/bin/sh' >> "$root/etc/passwd"
  echo 'dev:x:1000:' >> "$root/etc/group"
  mkdir -p "$root/home/dev" && chown 1000:1000 "$root/home/dev" && chmod 755 "$root"
  tar -C "$root" -c . | docker import -c 'CMD ["sh"]' - "$IMAGE" >/dev/null
  rm -rf "$root"
fi

# --- repositories ---------------------------------------------------------
mkdir -p "$GIT_DIR_ROOT"
for src in src/test/resources/devcontainer-git/*/; do
  name=$(basename "$src") work=$(mktemp -d)
  cp -a "$src/." "$work"
  git -C "$work" init -q -b main
  git -C "$work" add -A
  git -C "$work" -c user.name=tests -c user.email=tests@localhost commit -q -m "$name"
  rm -rf "$GIT_DIR_ROOT/$name.git"
  git clone -q --bare "$work" "$GIT_DIR_ROOT/$name.git"
  rm -rf "$work"
done

# --- daemon ---------------------------------------------------------------
addr=$(docker network inspect bridge -f '{{range .IPAM.Config}}{{.Gateway}}{{end}}')
pid=$(cat "$ENGINE_DIR/git-daemon.pid" 2>/dev/null || true)
if [ -n "$pid" ] && grep -qs daemon "/proc/$pid/cmdline"; then
  log "reusing git daemon pid $pid"
else
  log "starting git daemon on $addr (log: $ENGINE_DIR/git-daemon.log)"
  setsid nohup git daemon --reuseaddr --export-all --base-path="$GIT_DIR_ROOT" --listen="$addr" \
    --pid-file="$ENGINE_DIR/git-daemon.pid" "$GIT_DIR_ROOT" </dev/null >>"$ENGINE_DIR/git-daemon.log" 2>&1 3>&- &
  for _ in $(seq 20); do git ls-remote "git://$addr/$name.git" >/dev/null 2>&1 && break; sleep 0.5; done
fi
git ls-remote "git://$addr/$name.git" >/dev/null
echo "git://$addr" >&3
