#!/bin/sh
# Installs what the build and tests need from Debian where missing (PostgreSQL, gcc, libjargs-java,
# Maven), puts the stand-ins of host programs in place, starts the local PostgreSQL cluster if it is
# down, creates the console's role and database anew (as named in
# imss_home/config/imss_ui.properties) and loads the schema. Run as root.
set -e
cd "$(dirname "$0")"
need=""
command -v gcc >/dev/null || need="$need gcc"
{ ls /usr/lib/postgresql/*/bin/postgres && command -v pg_ctlcluster; } >/dev/null 2>&1 || need="$need postgresql"
[ -f /usr/share/maven-repo/jargs/jargs/1.0/jargs-1.0.jar ] || need="$need libjargs-java"
command -v mvn >/dev/null || need="$need maven"
if [ -n "$need" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q $need
fi
# host programs that the code runs by fixed paths: their stand-ins (stubs/host/)
install -D -m 755 stubs/host/gentzr.sh /opt/trend/imss/script/gentzr.sh
install -D -m 755 stubs/host/tzselect /etc/tzselect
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
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$PASS psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p "$PORT" -U "$USER" -d "$DB" -f src/main/resources/schema.sql
