#!/usr/bin/env bash
# The start command: starts the stand-in server, points the device's proxy setting at it and runs the
# app in Robolectric, its host (src/test/java/com/valletro/host/AppRunner.java), as the OS would.
# Screens are printed and written to target/screens/; the app's data is kept in target/app-data.
#
# Assumed of the stand-in server's script (reconcile if it differs):
#   bash stubs/server/run.sh start   compiles it and starts it in the background on 127.0.0.1:$PORT
#                                    (PORT from the environment, default 8899), returning once it listens;
#   bash stubs/server/run.sh stop    stops it;
#   its TLS keystore (the app's trust store) is target/stub-server/stub.jks, password "changeit".
set -euo pipefail
cd "$(dirname "$0")/.."

usage() {
	cat <<'EOF'
usage: bash stubs/start.sh [--activity NAME] [--extras SPEC] [--steps STEPS] [--fresh] [--no-server] [--log]
  --activity NAME   start at this activity (class name or simple name) instead of the launcher one
  --extras SPEC     extras put in a Bundle under the intent key "bundle": "key=text;key:int=3;key:boolean=true;key:long=5"
  --steps STEPS     user steps, ";"-separated: tap:ID  type:ID=TEXT  row:ID=N (row:=N: first list)  back
                    key:ID=NAME (KEYCODE_NAME, e.g. ENTER; key:=MENU to the screen)
                    touch:ID (down and up)  rotate (landscape/portrait, the activity is recreated)
                    date:YYYY-MM-DD  time:HH:MM (set the shown picker; then tap its OK)  server:stop  server:start
                    push:KEY=VALUE&KEY=VALUE (a GCM message to the app)  notification (open the latest one)
                    (ID: a view's id name, the app's or android's; ID#N its Nth shown view; empty: the first
                    of its kind; tap:text=TEXT the view showing TEXT; dialogs and popups are searched first;
                    a disabled, hidden or 0x0 view is refused and the steps stop)
  --fresh           forget the app's data from earlier runs (a first run)
  --no-server       run with the server stopped (also NO_SERVER=1)
  --log             print the app's log (android.util.Log) too
environment: PORT (default 8899), WAIT (ms of quiet that ends a screen, default 1500), MVN (default "mvn -B -q")
EOF
}

args=()
while [ $# -gt 0 ]; do
	case "$1" in
		--activity) args+=("-Drun.activity=$2"); shift ;;
		--extras) args+=("-Drun.extras=$2"); shift ;;
		--steps) args+=("-Drun.steps=$2"); shift ;;
		--fresh) rm -rf target/app-data ;;
		--no-server) NO_SERVER=1 ;;
		--log) args+=("-Drobolectric.logging=stdout") ;;
		*) usage; exit 2 ;;
	esac
	shift
done

PORT="${PORT:-8899}"
export PORT
if [ -z "${NO_SERVER:-}" ]; then
	bash stubs/server/run.sh start
	trap 'bash stubs/server/run.sh stop' EXIT
fi
${MVN:-mvn -B -q} test -Dtest=AppRunner \
	-Drun.proxy="127.0.0.1:$PORT" -Drun.trustStore=target/stub-server/stub.jks -Drun.trustStorePassword=changeit \
	-Drun.wait="${WAIT:-1500}" ${args[@]+"${args[@]}"}
