#!/usr/bin/env bash
# Starts the platform's own MariaDB server (its settings: lower_case_table_names=1, non-strict sql_mode with
# PIPES_AS_CONCAT, as the given SQL expects of ||, utf8mb4)
# on 127.0.0.1:${UCAP_DB_PORT:-3307}, data under ${UCAP_DB_DIR:-<project>/.mariadb}, then creates the
# database "ucap" and loads schema.sql and seed.sql into it. Running it twice is harmless; the database is made
# anew when schema.sql or seed.sql has changed since it was loaded.
# Usage: bash src/main/db/db.sh [stop]
set -eu
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../../.." && pwd)
port=${UCAP_DB_PORT:-3307}
dir=${UCAP_DB_DIR:-$root/.mariadb}
sock=$dir/mysqld.sock
client() { mariadb --protocol=socket -S "$sock" -uroot "$@"; }

if [ "${1:-}" = stop ]; then
  [ -f "$dir/mysqld.pid" ] && kill "$(cat "$dir/mysqld.pid")" || true
  exit 0
fi

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
PATH=$PATH:/usr/sbin

if ! client -e 'select 1' >/dev/null 2>&1; then
  if [ ! -d "$dir/data/mysql" ]; then
    mkdir -p "$dir/data"
    mariadb-install-db --no-defaults --datadir="$dir/data" --user="$(id -un)" \
      --auth-root-authentication-method=normal --lower-case-table-names=1 >"$dir/install.log" 2>&1
  fi
  mariadbd --no-defaults --datadir="$dir/data" --user="$(id -un)" --port="$port" --bind-address=127.0.0.1 \
    --socket="$sock" --pid-file="$dir/mysqld.pid" --log-error="$dir/error.log" \
    --lower-case-table-names=1 --sql-mode=NO_ENGINE_SUBSTITUTION,PIPES_AS_CONCAT \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci &
  for i in $(seq 1 60); do client -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi

sum=$(cat "$here/schema.sql" "$here/seed.sql" | md5sum | cut -d' ' -f1)
if [ "$(cat "$dir/loaded" 2>/dev/null)" != "$sum" ] || ! client -e 'use ucap' >/dev/null 2>&1; then
  client -e "drop database if exists ucap; create database ucap default character set utf8mb4;
             create user if not exists 'ucap'@'127.0.0.1' identified by 'ucap';
             grant all on ucap.* to 'ucap'@'127.0.0.1';"
  client ucap < "$here/schema.sql"
  client ucap < "$here/seed.sql"
  echo "$sum" > "$dir/loaded"
fi
echo "MariaDB for ucap on 127.0.0.1:$port (data in $dir)"
