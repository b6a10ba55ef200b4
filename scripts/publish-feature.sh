#!/usr/bin/env bash
# publish-feature.sh - publishes a dev container feature folder (devcontainer-feature.json,
# install.sh, ...) as an OCI artifact to a V2 registry through its HTTP API, the way feature
# registries hold them: an empty config and one layer, the folder as a tar.
#   scripts/publish-feature.sh <folder> <repository> <tag> [registry URL, default http://127.0.0.1:5000]
# Prints the manifest's digest.
set -euo pipefail
folder=$1 repo=$2 tag=$3 registry=${4:-http://127.0.0.1:5000}
command -v curl >/dev/null || { apt-get update -q >&2; apt-get install -y -q curl >&2; }
work=$(mktemp -d); trap 'rm -rf "$work"' EXIT
tar -C "$folder" -cf "$work/layer.tar" .
printf '{}' > "$work/config.json"

upload() { # file -> digest
  local digest="sha256:$(sha256sum "$1" | cut -d' ' -f1)" location
  location=$(curl -fsS -X POST -D - -o /dev/null "$registry/v2/$repo/blobs/uploads/" | tr -d '\r' | sed -n 's/^[Ll]ocation: //p')
  case $location in http*) ;; *) location="$registry$location" ;; esac
  case $location in *\?*) location="$location&digest=$digest" ;; *) location="$location?digest=$digest" ;; esac
  curl -fsS -X PUT -H 'Content-Type: application/octet-stream' --data-binary "@$1" "$location" >/dev/null
  echo "$digest"
}
config=$(upload "$work/config.json") layer=$(upload "$work/layer.tar")
cat > "$work/manifest.json" <<JSON
{"schemaVersion": 2, "mediaType": "application/vnd.oci.image.manifest.v1+json",
 "config": {"mediaType": "application/vnd.devcontainers", "digest": "$config", "size": $(stat -c %s "$work/config.json")},
 "layers": [{"mediaType": "application/vnd.devcontainers.layer.v1+tar", "digest": "$layer", "size": $(stat -c %s "$work/layer.tar"),
             "annotations": {"org.opencontainers.image.title": "devcontainer-feature-$(basename "$repo").tgz"}}]}
JSON
curl -fsS -X PUT -H 'Content-Type: application/vnd.oci.image.manifest.v1+json' --data-binary "@$work/manifest.json" \
  -D - -o /dev/null "$registry/v2/$repo/manifests/$tag" | tr -d '\r' | sed -n 's/^[Dd]ocker-[Cc]ontent-[Dd]igest: //p'
