#!/usr/bin/env bash
# Stand-in quote server (stubs/server), not part of the app: starts or stops the local HTTP proxy
# that replaces the app's market-data servers (*.example). Run from anywhere; paths are relative
# to the project root.
#
# CONTRACT
#   start:  bash stubs/server/run.sh [start] [PORT]   PORT: the argument, else $PORT, else 8899;
#           0 picks a free port.
#           Compiles stubs/server/stubserver/*.java into target/stub-server/classes, makes the
#           certificate material once, stops an instance started earlier, starts the server in the
#           background and returns when it listens (exit 1 if it did not start).
#           Writes target/stub-server/port (the port it listens on), target/stub-server/pid,
#           log: target/stub-server/server.log (one line per request).
#   stop:   bash stubs/server/run.sh stop
#   app JVM (the Robolectric run):
#           -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
#               (android.net.Proxy.getDefaultHost/Port read these; StartActivity keeps them on MWinner)
#           -Djavax.net.ssl.trustStore=target/stub-server/stub.jks -Djavax.net.ssl.trustStorePassword=changeit
#               (the JDK's CA certificates plus the server's own, valid for *.marketdata.example,
#               *.quotes.example, *.broker.example, *.spreadfeed.example, quote-feed-a/b.example)
#           HTTPS requests must use the same proxy (they are sent as CONNECT): pass the
#           java.net.Proxy explicitly, or also set -Dhttps.proxyHost/-Dhttps.proxyPort.
#   ad page: http://hkg1.marketdata.example/ad/delivery/ajs_html.php?zoneid=230|229|228 answers with
#           "Set-Cookie: OAID=...; Domain=hkg1.quotes.example; ..."; whoever plays StartActivity's
#           WebView stores it for that domain (CookieManager.setCookie("http://hkg1.quotes.example", header)).
#   feed:   CONNECT quote-feed-a|b.example:443 gets "200", then the feed protocol (QuoteRoutes).
#   broker: https://mob01.broker.example:8443/tradeWebServer/<command> (TradeRoutes, through CONNECT): POST
#           edata=<hex of Blowfish-ECB, key YOUR_ENCRYPTION_KEY> as TradeDispatcher codes it, replies coded the
#           same way; an in-memory broker seeded from market-data.txt (account C10001, password pass1234),
#           reset when the server restarts. Also logon.marketdata.example's quote logon (LogonTask).
#   routes: later issues add an XxxRoutes.register(server) (server.route("host/path", request -> ...))
#           and call it from the StubServer constructor, as StartRoutes does.
#   in-process (tests): new stubserver.StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), null)
#           (stubs/server is a test source root; null: no HTTPS), then port(), close().
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/stub-server
mkdir -p "$dir"

if [ -f "$dir/pid" ]; then
  old=$(cat "$dir/pid")
  kill "$old" 2>/dev/null || true
  for _ in $(seq 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
  rm -f "$dir/pid" "$dir/port"
fi
[ "${1:-}" = stop ] && exit 0
[ "${1:-}" = start ] && shift
port=${1:-${PORT:-8899}}

javac -encoding UTF-8 -d "$dir/classes" stubs/server/stubserver/*.java

if [ ! -f "$dir/stub.jks" ]; then
  keytool -genkeypair -keystore "$dir/stub-keystore.p12" -storetype PKCS12 -storepass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in quote server" \
    -ext "SAN=dns:*.marketdata.example,dns:*.quotes.example,dns:*.broker.example,dns:*.spreadfeed.example,dns:quote-feed-a.example,dns:quote-feed-b.example,ip:127.0.0.1" \
    2>/dev/null
  keytool -exportcert -rfc -keystore "$dir/stub-keystore.p12" -storepass changeit -alias stub -file "$dir/stub.crt" 2>/dev/null
  cacerts="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/lib/security/cacerts"
  if [ -f "$cacerts" ]; then
    keytool -importkeystore -srckeystore "$cacerts" -srcstorepass changeit -destkeystore "$dir/stub.jks" \
      -deststoretype JKS -deststorepass changeit -noprompt >/dev/null 2>&1
  fi
  keytool -importcert -noprompt -keystore "$dir/stub.jks" -storetype JKS -storepass changeit \
    -alias stub-server -file "$dir/stub.crt" >/dev/null 2>&1
fi

nohup java -cp "$dir/classes" stubserver.StubServer "$port" stubs/server/market-data.txt \
  "$dir/stub-keystore.p12" changeit "$dir/port" >"$dir/server.log" 2>&1 &
echo $! >"$dir/pid"
for _ in $(seq 50); do
  [ -s "$dir/port" ] && { echo "stub server on 127.0.0.1:$(cat "$dir/port") (pid $(cat "$dir/pid"))"; exit 0; }
  kill -0 "$(cat "$dir/pid")" 2>/dev/null || break
  sleep 0.2
done
cat "$dir/server.log" >&2
exit 1
