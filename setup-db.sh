#!/bin/sh
# Starts the local PostgreSQL cluster if it is down, creates the console's role and database anew
# (as named in imss_home/config/imss_ui.properties) and loads the schema. Run as root.
set -e
cd "$(dirname "$0")"
conf=imss_home/config/imss_ui.properties
get() { sed -n "s/^$1=//p" "$conf"; }
DB=$(get db.name); USER=$(get db.user); PASS=$(get db.password); PORT=$(get db.port)
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main .* online" || pg_ctlcluster "$ver" main start
psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"; }
psql_admin -tAc "SELECT 1 FROM pg_roles WHERE rolname='$USER'" | grep -q 1 \
    || psql_admin -c "CREATE ROLE $USER LOGIN PASSWORD '$PASS'"
psql_admin -c "DROP DATABASE IF EXISTS $DB" -c "CREATE DATABASE $DB OWNER $USER"
# the EUQ database that the console's connection test reaches
psql_admin -tAc "SELECT 1 FROM pg_database WHERE datname='imsseuq'" | grep -q 1 \
    || psql_admin -c "CREATE DATABASE imsseuq OWNER $USER"
PGPASSWORD=$PASS psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p "$PORT" -U "$USER" -d "$DB" -f src/main/resources/schema.sql
