/*
 * Wraps a device handle so graph code can connect the target, list memory pages, turn a page name
 * into an index, evaluate expressions to numbers and read memory; each method first checks for a
 * missing device and falls back to false, null, 0 or -1.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.ideadapter.IDECPU;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DS {
	IDECPU dev;
	
	/**
	 * The connect call runs synchronously on the SWT display thread and its exceptions are
	 * swallowed, so the result comes from rechecking the connection afterwards.
	 */
	boolean connectDevice() {
		if(dev ==   null)
			return false;
		if (dev.isTargetConnected())
			return true;
		try {
			Display disp =  PlatformUI.getWorkbench().getDisplay();
			if(disp != null)
				disp.syncExec(new Runnable() {
					public void run() {
						dev.getIDE().connect();
					}
				});
		} catch (Exception e) {
		}
		return dev.isTargetConnected();
	}
	
	String[] getMemoryPages() {
		if (dev != null)
			try {
				return dev.getMemoryPages();
			} catch (Exception e) {
			}
		return null;
	}
	
	/**
	 * Null, empty or unknown names and a missing page list all give index 0.
	 */
	short getMemoryPageIndex(String name) {
		if ( (name == null) || (name.length() == 0) )
			return 0;
		String[] pageList = getMemoryPages();
		if (pageList != null)
			for (int i = 0; i < pageList.length; i++)
				if (name.equals(pageList[i]) )
					return (short) i;
		return 0;
	}
	
	/**
	 * With no device this returns 0 without throwing; a nonzero status or any exception throws
	 * instead.
	 */
	long eval(String expr) throws IllegalArgumentException {
		long ret = 0;
		boolean ok = true;
		if (dev != null) {
			try {
				long[] evalResult = new long[1];
				StringBuffer typeString = new StringBuffer();
				int status = dev.evaluate(expr, evalResult, typeString);
				ok = (status == 0);
				if (ok)
					ret = evalResult[0];
			} catch (Exception e) {
				ok = false;
			}
		}
		if (!ok)
			throw new IllegalArgumentException("Cannot evaluate " + expr);
		return ret;
	}
	
	/**
	 * Returns -1 when there is no device, otherwise the device's own result.
	 */
	int readMemory(long nAddress, short nPageId, int rwType, int[] nBuffer) {
		if (dev != null)
			return  dev.readMemory(nAddress,  nPageId, rwType,  nBuffer);
		return -1;
	}
}
