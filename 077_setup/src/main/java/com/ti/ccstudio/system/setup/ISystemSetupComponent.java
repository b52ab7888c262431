package com.ti.ccstudio.system.setup;

import java.util.ArrayList;

/**
 * A component of a target configuration: a connection, board, device, router, subpath or CPU,
 * with the components it holds.
 */
public interface ISystemSetupComponent {

	/**
	 * @return the component's name
	 */
	String getName();

	/**
	 * @return the component's kind as an icon name: "system", "connection", "board", "device",
	 *         "router", "subpath", "cpu", "bypass" or "nondebug"
	 */
	String getIconDescriptor();

	/**
	 * @return the components it holds, null when it holds none
	 */
	ArrayList<ISystemSetupComponent> getChildren();
}
