/*
 * An action over the stream model whose run body is empty, leaving the callback uncalled.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;

public class FileClose extends FileActionBase {

	public FileClose(StreamModel model) {
		super(model);
	}
	
	public void run(Object parameters, IFinishedWithResult callback) {
	}
}
