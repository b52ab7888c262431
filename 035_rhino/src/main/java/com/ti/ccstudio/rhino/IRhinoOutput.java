/*
 * Callback that receives script output one byte per call, as an int.
 */
package com.ti.ccstudio.rhino;

import java.io.IOException;

public interface IRhinoOutput {
	public void output(int next) throws IOException;
}
