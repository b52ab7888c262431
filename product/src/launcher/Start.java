/*
 * Runs Equinox like an Eclipse launcher: EclipseStarter.run with the given arguments, then exits
 * with the application's exit code once the application has returned and the framework has
 * stopped (EclipseStarter.main would keep the framework running). When a bundle skipped the
 * application (eclipse.ignoreApp, e.g. the startup installer ran an updater) it exits with 0.
 *
 * Run by start.sh: java -cp <org.eclipse.osgi jar> Start.java <Eclipse arguments>
 */

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Start {

	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		// An Integer result is the application's exit code. Any other result exits with 0 when
		// eclipse.ignoreApp is set, and with 13 otherwise.
		System.exit(result instanceof Integer ? (Integer) result : Boolean.getBoolean("eclipse.ignoreApp") ? 0 : 13);
	}
}
