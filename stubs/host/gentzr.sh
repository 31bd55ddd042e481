#!/bin/sh
# Stand-in for the appliance's gentzr.sh, which setup-db.sh installs as
# /opt/trend/imss/script/gentzr.sh: "gentzr.sh continent|country|city FILE" writes that part of the
# time zone into FILE, as WizardActionAppliance.getTimeZoneSettings asks. The zone is the one that
# the tzselect stand-in keeps in $IMSS_HOME/var/timezone; before one is set, this machine's own
# (the /etc/localtime link), which names no country.
zone=${IMSS_HOME:-/opt/trend/imss}/var/timezone
if [ -f "$zone" ]; then
    printf '%s' "$(sed -n "s/^$1=//p" "$zone")" > "$2"
else
    tz=$(readlink /etc/localtime | sed 's|.*/zoneinfo/||')
    case $1 in
        continent) printf '%s' "${tz%%/*}" ;;
        city) printf '%s' "${tz#*/}" ;;
    esac > "$2"
fi
