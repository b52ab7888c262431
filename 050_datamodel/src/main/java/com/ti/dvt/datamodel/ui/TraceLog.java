/*
 * Holds one shared, publicly assignable Logger for trace output.
 */
package com.ti.dvt.datamodel.ui;

import java.util.logging.Logger;

public class TraceLog {

	public static Logger traceLog;

}
