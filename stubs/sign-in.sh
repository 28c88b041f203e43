#!/usr/bin/env bash
# Stand-in for the platform's sign-in service (not part of this module): writes a session into Redis under
# session:<token>, as the sign-in service would, and prints the token to send in the `token` header.
#   stubs/sign-in.sh admin  <appId> <userId> [channelId]
#   stubs/sign-in.sh member <appId> <memberId> <openId> [auth: true|false, default true]
set -euo pipefail
kind=${1:?admin or member}
token=$(head -c 16 /dev/urandom | od -An -tx1 | tr -d ' \n')
case "$kind" in
  admin)
    session="{\"appId\":\"${2:?appId}\",\"userId\":\"${3:?userId}\"${4:+,\"channelId\":\"$4\"}}" ;;
  member)
    session="{\"appId\":\"${2:?appId}\",\"memberId\":\"${3:?memberId}\",\"openId\":\"${4:?openId}\",\"auth\":${5:-true}}" ;;
  *) echo "usage: $0 admin|member ..." >&2; exit 1 ;;
esac
redis-cli -h 127.0.0.1 set "session:$token" "$session" EX 86400 >/dev/null
echo "$token"
