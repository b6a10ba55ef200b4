#!/bin/sh
mkdir -p /usr/local/bin
printf '#!/bin/sh\ndate > /tmp/stamp-started.txt\nexec "$@"\n' > /usr/local/bin/stamp-entrypoint.sh
chmod +x /usr/local/bin/stamp-entrypoint.sh
echo stamped > /stamp.txt
