#!/bin/sh
# Starts a throwaway OpenSSH server for the ssh tests on 127.0.0.1:${SSHD_PORT:-2222},
# with its own host key, config and log in ${SSHD_DIR:-/tmp/elrorio-sshd}.
# Needs the Debian package openssh-server. Stop it with: kill "$(cat "$SSHD_DIR/sshd.pid")"
set -e
DIR=${SSHD_DIR:-/tmp/elrorio-sshd}
PORT=${SSHD_PORT:-2222}
mkdir -p "$DIR"
[ -f "$DIR/host_rsa" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$DIR/host_rsa"
[ -f "$DIR/client_rsa" ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f "$DIR/client_rsa"
cp "$DIR/client_rsa.pub" "$DIR/authorized_keys"
cat > "$DIR/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port $PORT
HostKey $DIR/host_rsa
PidFile $DIR/sshd.pid
AuthorizedKeysFile $DIR/authorized_keys
StrictModes no
UsePAM no
PasswordAuthentication no
KbdInteractiveAuthentication no
Subsystem sftp internal-sftp
CONF
mkdir -p /run/sshd 2>/dev/null || true
/usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
