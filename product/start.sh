#!/bin/sh
# Starts the IDE from the bundles of the build (run "mvn install" at the root first).
#   product/start.sh [-data <workspace>] [-application <id>] [other Eclipse arguments]
# The workspace defaults to $CCS_WORKSPACE or ~/ccs-workspace. Without a display the program runs
# under Xvfb. JAVA_OPTS passes options to the Java VM.
T="$(cd "$(dirname "$0")" && pwd)/target"
if [ ! -d "$T/plugins" ]; then
	echo "No bundles in $T/plugins: build first (mvn install)" >&2
	exit 1
fi
# (re)write the configuration when the bundles changed (those of the build and those that p2
# installed in p2/pool): wraps the jars that are no bundles and lists every bundle in config.ini
configure() {
	if [ ! -f "$T/configuration/config.ini" ] || [ -n "$(find "$T/plugins" "$T"/product-*.jar $(ls -d "$T/p2/pool/plugins" 2>/dev/null) -maxdepth 1 -name '*.jar' -newer "$T/configuration/config.ini" | head -n 1)" ]; then
		java "$(dirname "$0")/src/launcher/Configure.java" "$T" "$T"/product-*.jar || exit 1
	fi
}
configure
OSGI=$(ls "$T"/plugins/org.eclipse.osgi-*.jar | head -n 1)
case " $* " in
	*" -data "*) DATA="" ;;
	*) DATA="-data ${CCS_WORKSPACE:-$HOME/ccs-workspace}" ;;
esac
# the serial-port bindings load the RXTX native library (librxtxSerial) where Debian's librxtx-java puts it
JAVA_OPTS="-Djava.library.path=/usr/lib/jni $JAVA_OPTS"
# Start.java runs org.eclipse.core.runtime.adaptor.EclipseStarter and exits when the program ends
# The JDK opens what the IDE reaches by reflection: the environment of the build processes and CDT's XML DOM.
set -- java $JAVA_OPTS --add-exports java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED -Dosgi.compatibility.bootdelegation=true \
	-Dccs.debugServerDir="$T/ccs_base/DebugServer" -Dosgi.install.area="file:$T/" -Declipse.vm="$(command -v java)" -cp "$OSGI" \
	"$(dirname "$0")/src/launcher/Start.java" -configuration "file:$T/configuration/" $DATA "$@"
if [ -z "$DISPLAY" ]; then
	set -- xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
fi
# the workbench's restart (exit code 23, or 24 to relaunch in the same workspace, e.g. after an
# install) starts the program again
while :; do
	"$@"
	rc=$?
	[ $rc -eq 23 ] || [ $rc -eq 24 ] || exit $rc
	configure
done
