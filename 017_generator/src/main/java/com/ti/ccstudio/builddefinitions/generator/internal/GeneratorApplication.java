package com.ti.ccstudio.builddefinitions.generator.internal;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs the generator's development entry point {@link Main} as the application
 * <code>com.ti.ccstudio.builddefinitions.generator.Main</code>, with the program's arguments.
 */
public class GeneratorApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Missing application arguments become an empty array, so Main never receives null.
		Main.main(args != null ? args : new String[0]);
		// EXIT_OK is returned once Main returns. Whatever Main throws leaves start unchanged.
		return IApplication.EXIT_OK;
	}

	public void stop() {
	}
}
