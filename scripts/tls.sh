#!/usr/bin/env bash
# Makes, once per build directory, the TLS files that let the app talk HTTPS to the replacement server
# (stubs/server) on this machine. Called by the build (maven-antrun-plugin, generate-sources) before aapt.sh.
#   $T/tls/server.p12        key and certificate of the server, CN and subjectAltName 127.0.0.1; password
#                            changeit (the tests pass it as system property stubserver.keystore)
#   $T/tls/trust.p12         that certificate alone: the trust store of the test JVM (javax.net.ssl.trustStore),
#                            which SslHelper's platform default trust manager reads; password changeit
#   $T/assets/telvilix.bks   the key store asset the app loads (aapt.sh packs $T/assets): a client key and the
#                            server certificate (HttpClientFactory trusts what this store holds); password
#                            KEYSTORE_PASSWORD; type PKCS12, the default key store type of the JVM the tests run on
set -euo pipefail
T=${1:-target}
D=$T/tls
A=$T/assets
mkdir -p "$D" "$A"
if [ -f "$D/server.p12" ] && [ -f "$D/trust.p12" ] && [ -f "$A/telvilix.bks" ]; then
  exit 0
fi
rm -f "$D/server.p12" "$D/server.cer" "$D/trust.p12" "$A/telvilix.bks"
K="keytool -noprompt -storetype PKCS12"
$K -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1" \
   -ext "SAN=ip:127.0.0.1,dns:localhost" -keystore "$D/server.p12" -storepass changeit -keypass changeit
$K -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer"
$K -importcert -alias server -file "$D/server.cer" -keystore "$D/trust.p12" -storepass changeit
$K -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=client" \
   -keystore "$A/telvilix.bks" -storepass KEYSTORE_PASSWORD -keypass KEYSTORE_PASSWORD
$K -importcert -alias server -file "$D/server.cer" -keystore "$A/telvilix.bks" -storepass KEYSTORE_PASSWORD
