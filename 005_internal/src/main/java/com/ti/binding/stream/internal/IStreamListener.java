/*
 * Callback interface receiving a stream one byte at a time, plus error reports.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IStatus;

public interface IStreamListener {
	void onNewByte(final byte data);
	void onError(IStatus status);
}
