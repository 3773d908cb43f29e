#!/usr/bin/env bash
# Starts the stubs/ replacement of the school's server for the tests (run by Maven before them):
# makes its self-signed certificate, the truststore and the hosts file under target/stub, then runs
# server.py, which returns once 127.0.0.1:443 is bound and serves until Maven's JVM ends.
set -euo pipefail
d=target/stub
mkdir -p "$d"
if [ ! -f "$d/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=escolar.example \
    -addext "subjectAltName=DNS:escolar.example,DNS:escuela.example,DNS:school-portal.example,DNS:localhost" \
    -keyout "$d/key.pem" -out "$d/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$d/cert.pem" \
    -keystore "$d/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 localhost escolar.example escuela.example school-portal.example" > "$d/hosts"
exec python3 stubs/server.py --cert "$d/cert.pem" --key "$d/key.pem" --log "$d/server.log" --watch "$PPID"
