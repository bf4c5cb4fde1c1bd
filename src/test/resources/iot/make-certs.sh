#!/bin/sh
# Makes the test certificates: the broker's key store (its EC key, trusting the client's
# certificate; also the JVM trust store of the tests) and the client's certificate and PKCS#1 key.
set -e; cd "$(dirname "$0")"; rm -f broker.p12 client.pem client.key
host=a1b2c3.iot.us-east-1.amazonaws.com; k="-storetype PKCS12 -storepass secret -startdate 2000/01/01 -validity 46500"
keytool -genkeypair -alias broker -keyalg EC -dname CN=$host -ext san=dns:$host -keystore broker.p12 $k
keytool -genkeypair -alias client -keyalg RSA -dname CN=client -keystore client.p12 $k
keytool -exportcert -rfc -alias client -keystore client.p12 -storepass secret -file client.pem
keytool -importcert -noprompt -alias client -file client.pem -keystore broker.p12 -storepass secret
openssl pkcs12 -in client.p12 -passin pass:secret -nocerts -nodes | openssl rsa -traditional -out client.key
rm client.p12
