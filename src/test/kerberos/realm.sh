#!/bin/sh
# The tests' Kerberos realm: a Heimdal realm of its own in DIR, with kdc and kadmind on loopback
# ports and keytabs for admin (ACL: all), client and HTTP/localhost.
# Usage: realm.sh start DIR | realm.sh stop DIR
set -e
dir=$(mkdir -p "$2" && cd "$2" && pwd)
realm=COMMONS.TEST
conf=$dir/krb5.conf
servers=/usr/lib/heimdal-servers
export KRB5_CONFIG="$conf" KRB5CCNAME="FILE:$dir/ccache"

if [ "$1" = "stop" ]; then
    for pid in "$dir"/*.pid; do
        [ -e "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true
        rm -f "$pid"
    done
    exit 0
fi
[ "$1" = "start" ] || { echo "usage: realm.sh start DIR | realm.sh stop DIR" >&2; exit 2; }

rm -rf "$dir" && mkdir -p "$dir"
cat > "$conf" <<CONF
[libdefaults]
    default_realm = $realm
    dns_lookup_kdc = false
    dns_lookup_realm = false
    dns_canonicalize_hostname = false
    rdns = false
[realms]
    $realm = {
        kdc = localhost:${KDC_PORT:-17088}
        admin_server = localhost:${KADMIN_PORT:-17749}
    }
[domain_realm]
    localhost = $realm
[kdc]
    database = {
        dbname = $dir/heimdal
        acl_file = $dir/kadmind.acl
        mkey_file = $dir/m-key
    }
[logging]
    kdc = FILE:$dir/kdc.log
    kadmind = FILE:$dir/kadmind.log
CONF
cat > "$dir/jaas.conf" <<CONF
com.sun.security.jgss.initiate {
    com.sun.security.auth.module.Krb5LoginModule required
        useKeyTab=true keyTab="$dir/client.keytab" principal="client@$realm"
        storeKey=false doNotPrompt=true;
};
com.sun.security.jgss.accept {
    com.sun.security.auth.module.Krb5LoginModule required
        useKeyTab=true keyTab="$dir/http.keytab" principal="HTTP/localhost@$realm"
        storeKey=true isInitiator=false doNotPrompt=true;
};
CONF
echo "admin@$realm all" > "$dir/kadmind.acl"

kadmin="/usr/bin/kadmin.heimdal -l -c $conf"
kstash --random-key --key-file="$dir/m-key" > /dev/null 2>&1
$kadmin init --realm-max-ticket-life=unlimited --realm-max-renewable-life=unlimited "$realm"
for p in admin client HTTP/localhost; do
    $kadmin add --random-key --use-defaults "$p"
done
$kadmin ext_keytab -k "$dir/admin.keytab" admin
$kadmin ext_keytab -k "$dir/client.keytab" client
$kadmin ext_keytab -k "$dir/http.keytab" HTTP/localhost
$kadmin ext_keytab -k "$dir/kadmind.keytab" kadmin/admin kadmin/changepw

"$servers/kdc" --config-file="$conf" --ports="${KDC_PORT:-17088}" \
    < /dev/null >> "$dir/kdc.out" 2>&1 &
echo $! > "$dir/kdc.pid"
"$servers/kadmind" --config-file="$conf" --keytab="$dir/kadmind.keytab" --ports="${KADMIN_PORT:-17749}" \
    < /dev/null >> "$dir/kadmind.out" 2>&1 &
echo $! > "$dir/kadmind.pid"

# Ready once the admin can get a ticket and kadmind answers.
for i in $(seq 50); do
    if kinit.heimdal -k -t "$dir/admin.keytab" admin 2>/dev/null &&
        /usr/bin/kadmin.heimdal -p admin -K "$dir/admin.keytab" get -t admin > /dev/null 2>&1; then
        kdestroy.heimdal 2>/dev/null || true
        exit 0
    fi
    sleep 0.2
done
echo "realm.sh: kdc or kadmind did not start; see $dir" >&2
exit 1
