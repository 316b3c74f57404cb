#!/bin/bash
# Runs a command with the server stand-in (Server.java) up: makes its TLS certificate with keytool
# (trusted through target/server/truststore.p12) and a hosts file that points the app's hosts at
# this machine, starts it on ports 80 and 443, runs the command, stops it and exits with the
# command's status. The JVMs of the build read the hosts file and trust store (pom.xml argLine).
cd "$(dirname "$0")/../.."
D=target/server
mkdir -p $D
[ -f $D/server.pid ] && kill "$(cat $D/server.pid)" 2>/dev/null && sleep 1
rm -f $D/server.p12 $D/server.crt $D/truststore.p12
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:project.example,dns:shop-api.example,dns:project.api.example,dns:update.example -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias server -keystore $D/server.p12 -storepass changeit -rfc -file $D/server.crt 2>/dev/null
keytool -importcert -noprompt -alias server -file $D/server.crt -keystore $D/truststore.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
echo "127.0.0.1 localhost project.example api.example shop-api.example project.api.example update.example images.photoapp.example" > $D/hosts
java stubs/server/Server.java $D stubs/server/goods.tsv > $D/server.log 2>&1 &
echo $! > $D/server.pid
for i in $(seq 1 150); do grep -q listening $D/server.log && break; sleep 0.2; done
grep -q listening $D/server.log || { echo "server stand-in did not start:"; cat $D/server.log; exit 1; }
"$@"
RC=$?
kill "$(cat $D/server.pid)" 2>/dev/null
rm -f $D/server.pid
exit $RC
