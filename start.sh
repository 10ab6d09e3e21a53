#!/usr/bin/env bash
# Starts the stub server (stubs/stub_server.py) and then the app under Robolectric as a phone
# launches it (LaunchApp: the manifest's launcher activity), with the JVM's proxy settings and a
# trust store for the stub's certificate; prints the screen and saves target/launch.png.
# Extra arguments go to Maven, e.g. -Dlaunch.seconds=8.
set -e
cd "$(dirname "$0")"
port=${STUB_PORT:-18080}
dir=target/stub
mkdir -p "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj /CN=youtube.googleapis.com \
    -addext subjectAltName=DNS:youtube.googleapis.com -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
rm -f "$dir/trust.p12"
keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
python3 stubs/stub_server.py "$port" "$dir/cert.pem" "$dir/key.pem" &
trap 'kill $!' EXIT
mvn -q test -Dtest=LaunchApp "-Dapp.jvm.args=-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port \
-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$port -Djavax.net.ssl.trustStore=$PWD/$dir/trust.p12 \
-Djavax.net.ssl.trustStorePassword=changeit" "$@"
