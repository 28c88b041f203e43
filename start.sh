#!/usr/bin/env bash
# Starts the program on port 8080 with the stand-ins of stubs/ (WeChat API on 18091, COS on 18092) and the seed data.
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/services
mvn -q -B -DskipTests package
mkdir -p target/run
java -cp target/classes com.cyvedex.stubs.WechatApiStub 18091 > target/run/wechat-stub.log 2>&1 &
java -cp target/classes com.cyvedex.stubs.CosStub 18092 target/run/cos > target/run/cos-stub.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
mariadb -uroot -h 127.0.0.1 -e 'CREATE DATABASE IF NOT EXISTS activity'
mariadb -uroot -h 127.0.0.1 activity < src/main/resources/schema.sql
mariadb -uroot -h 127.0.0.1 activity < stubs/seed.sql
java -jar target/activity-1.0.0.jar "$@"
