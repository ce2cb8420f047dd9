#!/usr/bin/env bash
# Throwaway PostgreSQL cluster for the tests: bash .ci/pg.sh start|stop (127.0.0.1:55432, user postgres, trust)
set -eu
PORT=55432
DATA=/tmp/welnomex-pg
BIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
[ -n "$BIN" ] || { echo "pg.sh: no PostgreSQL binaries under /usr/lib/postgresql" >&2; exit 1; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
case "${1:-}" in
start)
  if [ ! -f "$DATA/PG_VERSION" ]; then
    mkdir -p "$DATA"; [ "$(id -u)" = 0 ] && chown postgres "$DATA"
    as_pg "$BIN/initdb" -D "$DATA" -U postgres -A trust >/dev/null
  fi
  if ! as_pg "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
    as_pg "$BIN/pg_ctl" -D "$DATA" -l "$DATA/log" -w -o "-h 127.0.0.1 -p $PORT -k $DATA" start >/dev/null
  fi
  for i in $(seq 1 60); do
    "$BIN/pg_isready" -q -h 127.0.0.1 -p $PORT && exit 0
    sleep 1
  done
  echo "pg.sh: cluster did not come up" >&2; exit 1;;
stop)
  [ -f "$DATA/PG_VERSION" ] || exit 0
  as_pg "$BIN/pg_ctl" -D "$DATA" -m fast status >/dev/null 2>&1 || exit 0
  as_pg "$BIN/pg_ctl" -D "$DATA" -m fast -w stop >/dev/null;;
*) echo "usage: pg.sh start|stop" >&2; exit 2;;
esac
