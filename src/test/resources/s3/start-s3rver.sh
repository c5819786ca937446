#!/usr/bin/env bash
# Starts s3rver (npm package s3rver 3.7.1, an S3-compatible server) on 127.0.0.1:4568 for the
# S3 session tests, in the background, with its data in a new /tmp/s3rver-test.XXXXXX directory
# (printed). Installs s3rver under ${S3RVER_PREFIX:-/tmp/s3rver} first when it is not there (needs
# npm). Its credentials are S3RVER / S3RVER. Stop it with: kill "$(cat /tmp/s3rver-test.pid)"
set -euo pipefail
prefix=${S3RVER_PREFIX:-/tmp/s3rver}
bin=$prefix/node_modules/.bin/s3rver
[ -x "$bin" ] || npm install --silent --prefix "$prefix" s3rver@3.7.1 >/dev/null
dir=$(mktemp -d /tmp/s3rver-test.XXXXXX)
nohup "$bin" -d "$dir" -a 127.0.0.1 -p 4568 --silent >"$dir.log" 2>&1 &
echo $! >/tmp/s3rver-test.pid
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/4568) 2>/dev/null && break
    sleep 0.2
done
echo "$dir"
