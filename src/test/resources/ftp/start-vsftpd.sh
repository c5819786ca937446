#!/usr/bin/env bash
# Starts Debian's vsftpd on loopback for the FTP engine tests (run as root; packages vsftpd, openssl):
#   127.0.0.1:2121   plain FTP, explicit TLS allowed (ssl_enable)
#   127.0.0.1:2990  implicit TLS (implicit_ssl)
# Both serve one temp directory to anonymous users, writable under /pub, with a
# self-signed certificate made here. Prints the temp directory; the servers' process ids go to
# /tmp/vsftpd-test.pid. Stop them with: kill $(cat /tmp/vsftpd-test.pid)
set -euo pipefail
dir=$(mktemp -d /tmp/vsftpd-test.XXXXXX)
mkdir -p "$dir/root/pub" "$dir/empty"
chmod 755 "$dir" "$dir/root" "$dir/empty"
chown ftp:ftp "$dir/root/pub"
openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj /CN=localhost \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null

conf() { # name port extra-lines
    cat > "$dir/$1.conf" <<CONF
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
listen_port=$2
background=NO
anonymous_enable=YES
local_enable=NO
no_anon_password=YES
anon_root=$dir/root
write_enable=YES
anon_upload_enable=YES
anon_mkdir_write_enable=YES
anon_other_write_enable=YES
anon_umask=022
pasv_enable=YES
pasv_address=127.0.0.1
pasv_promiscuous=YES
port_enable=YES
port_promiscuous=YES
connect_from_port_20=NO
secure_chroot_dir=$dir/empty
seccomp_sandbox=NO
ssl_enable=YES
allow_anon_ssl=YES
force_anon_logins_ssl=NO
force_anon_data_ssl=NO
require_ssl_reuse=NO
rsa_cert_file=$dir/cert.pem
rsa_private_key_file=$dir/key.pem
$3
CONF
    nohup vsftpd "$dir/$1.conf" >"$dir/$1.log" 2>&1 &
    echo $! >>/tmp/vsftpd-test.pid
}
rm -f /tmp/vsftpd-test.pid
conf plain "2121" ""
conf implicit "2990" "implicit_ssl=YES"
for port in "2121" "2990"; do
    for _ in $(seq 50); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        sleep 0.1
    done
done
echo "$dir"
