# Gives the remote user of an image the uid and gid of the host's user, so that files it writes in
# mounted folders belong to that user. Build args: BASE_IMAGE, REMOTE_USER, NEW_UID, NEW_GID and
# IMAGE_USER, the user the image runs as afterwards.
ARG BASE_IMAGE
FROM ${BASE_IMAGE}
ARG REMOTE_USER
ARG NEW_UID
ARG NEW_GID
ARG IMAGE_USER
USER root
RUN set -e; \
    entry=$(grep "^${REMOTE_USER}:" /etc/passwd) || { echo "No user ${REMOTE_USER} in /etc/passwd: nothing to update"; exit 0; }; \
    old_gid=$(echo "$entry" | cut -d: -f4); home=$(echo "$entry" | cut -d: -f6); \
    awk -F: -v OFS=: -v u="$REMOTE_USER" -v uid="$NEW_UID" -v gid="$NEW_GID" '$1 == u { $3 = uid; $4 = gid } { print }' /etc/passwd > /tmp/passwd; \
    cat /tmp/passwd > /etc/passwd; \
    if ! cut -d: -f3 /etc/group | grep -qx "$NEW_GID"; then \
      awk -F: -v OFS=: -v old="$old_gid" -v gid="$NEW_GID" '$3 == old { $3 = gid } { print }' /etc/group > /tmp/group; \
      cat /tmp/group > /etc/group; \
    fi; \
    rm -f /tmp/passwd /tmp/group; \
    if [ -d "$home" ] && [ "$home" != "/" ]; then chown -R "$NEW_UID:$NEW_GID" "$home"; fi; \
    echo "${REMOTE_USER} now has uid ${NEW_UID} and gid ${NEW_GID}"
USER ${IMAGE_USER:-root}
