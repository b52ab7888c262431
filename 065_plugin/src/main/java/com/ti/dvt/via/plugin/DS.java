package com.ti.dvt.via.plugin;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.internal.FmtUtil;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Interface to developer studio.
 */
public class DS {
	// "-DDS.debug=true" sets debug to Boolean.TRUE
	boolean debug = Boolean.valueOf(System.getProperty("DS.debug")) == Boolean.TRUE;

	IDECPU dev;			// via-to-IDE adapter
	String devName;		// current device name
	int guessAddrSize = 0;
	int guessWordSize = 0;
	String[] memPages = null;

	/** Connect target **/
	boolean connectDevice() {
		// Without an adapter there is no target to connect, so this reports failure.
		if (dev == null) return false;
		if (dev.isTargetConnected()) return true;
		
		try {
			// Connect to the target
			//
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display != null) {
				// syncExec runs the connect on the UI thread and blocks until it finishes, so the
				// state check below sees its result.
				display.syncExec(new Runnable() {
					public void run() {
						dev.getIDE().connect();
					}
				});
			}
		} catch (Exception e) {
		}
		// The actual connection state is returned, so a missing display or a swallowed exception
		// from connect yields false.
		return dev.isTargetConnected();
	}
	
	/**
	 * Gets the size of an addressable unit in bytes.
	 * @return address unit size, or 0 if unknown.
	 */
	int getAddrSize() {
		// A preference of 0 means unset. It then falls back to the guessed size, then 1 in debug
		// mode, else 0 (unknown).
		int size = Activator.getDefault().getPreferenceStore().getInt("addrSize");
		if (size == 0 && guessDevCharacteristics()) {
			return guessAddrSize;	// non-production rule
		}
		if (size == 0 && debug) {
			return 1;	// debug rule
		}
		return size;
	}
	
	int getWordSize(short page) {
		int size = Activator.getDefault().getPreferenceStore().getInt("wordSize");
		if (size == 0 && dev != null) {
			try {
				// The device reports bits, so 16 bits gives 2 bytes. On an exception it falls
				// through to the guessed and debug rules.
				return dev.getWordSizeInBits(page) / 8;
			} catch (Exception e) {
			}
		}
		if (size == 0 && guessDevCharacteristics()) {
			return guessWordSize;
		}
		if (size == 0 && debug) {
			return 4; // debug rule
		}
		return size;
	}

	/** Gets array of memory-page names. */
	String[] getMemoryPages() {
		if (dev != null) {
			try {
				return dev.getMemoryPages();
			} catch (Exception e) {
			}
		}
		return null;
	}

	short getMemoryPageIndex(String page) {
		// Page 0 is returned for a null, empty or unknown name and when the device gives no page
		// list, so callers always get a valid index.
		if (page == null || page.length() == 0) return 0;		// default to page 0 if no page specified
		
		String[] pages = getMemoryPages();
		if (pages != null) {
			for (int i = 0; i < pages.length; i++) {
				if (page.equals(pages[i]))
					return (short)i;
			}
			return 0; // unknown page, default to 0
		}
		return 0; // fail, default to page 0
	}
	
	/**
	 * Guess device characteristics (address size, word size, etc.)
	 * @return true if characteristics can be guessed.
	 */
	boolean guessDevCharacteristics() {
		if (dev == null) return false;
		// The guess is cached per device, keyed on dev.toString(), and is recomputed only when
		// that string changes.
		if (devName != null && devName.equals(dev.toString())) return true; 

		devName = dev.toString();	// remember who-I-am

		// evaluate general purpose register
		long[] nResult = new long[1];
		StringBuffer symbol = new StringBuffer();
		int rc = dev.evaluate("XAR0", nResult, symbol);
		
		// If XAR0 evaluates (rc 0), address and word sizes are 2 bytes; otherwise 1-byte address
		// units and 4-byte words.
		if (rc == 0) {
			guessAddrSize = 2;
			guessWordSize = 2;
		} else {
			guessAddrSize = 1;
			guessWordSize = 4;
		}
		
		return true;
	}
	

	/**
	 * Evaluates an address/symbol.
	 * @param address address or symbol.
	 * @return address value.
	 * @throws IllegalArgumentException
	 */
	long evalAddr(String address) throws IllegalArgumentException {
		long v = 0;
		boolean succeed = true;

		// A numeric literal is tried first; symbol evaluation is attempted only when parsing fails
		// and a device exists.
		try {					// try address first
			v = FmtUtil.parseLong(address);
		} catch (Exception e) {
			succeed = false;
		}
		if (!succeed && dev != null) {
			try {				// try evaluating symbol
				long result[] = new long[1];
				StringBuffer symbol = new StringBuffer();
				succeed = dev.evaluate(address, result, symbol) == 0;
				if (succeed) v = result[0];
			} catch (Exception e) {
				succeed = false;
			}
		}

		if (!succeed)
			throw new IllegalArgumentException("Cannot evaluate address or symbol '" + address +"'");
		return v;
	}

	/**
	 * Evaluates an expression.  Without a device, the debug flag is returned.
	 * @param expr expression to evaluate.
	 * @return true if the expression was evaluated successfully.
	 * @throws IllegalArgumentException if expression is not evaluatable.
	 */
	boolean evalExpr(String expr) throws IllegalArgumentException {
		// With no device, no evaluation takes place; the debug flag alone decides the result.
		if (dev == null) return debug ? true : false;
		
		boolean succeed = false;
		try {
			long result[] = new long[1];
			StringBuffer symbol = new StringBuffer();
			succeed = dev.evaluate(expr, result, symbol, -1) == 0;
		} catch (Exception e) {
			succeed = false;
		}

		// This never returns false: it returns true or throws.
		if (!succeed)
			throw new IllegalArgumentException("Cannot evaluate expression");
		return succeed;
	}
	
	/**
	 * Gets memory content. 
	 * @param nAddress start address.
	 * @param page page index.
	 * @param nRwType 0-read/write as char, 1-short, 2-long.
	 * @param nBuffer buffer to fill.
	 * @return 0 on success, otherwise non-zero.
	 */
	@SuppressWarnings("unused")
	int readMemory(long nAddress, short page, int nRwType, int[] nBuffer) {
		if (dev != null)
			return dev.readMemory(nAddress, page, nRwType, nBuffer);
		else if (debug) {		// fill with 0 or artificial data
			// Debug data splits the buffer into quarters of constant value 63, 126, 189 and 252.
			// For example, length 8 gives two entries of each.
			int j = nBuffer.length / 4;		// 4 data samples
			int v = 63;
			for (int i = 0; i < nBuffer.length; i++) {
				if (i >= j) {
					if (i == j) {
						j += nBuffer.length / 4;
						v += 63;
					}
				}
				for (int d=0; d < 100000; d++);	// delay

				// The low byte is repeated once for char, twice for short and three times for
				// long.
				if (nRwType == 0)
					nBuffer[i] = v & 0xff;
				else if (nRwType == 1)
					nBuffer[i] = ((v & 0xff) << 8) | (v & 0xff);
				else if (nRwType == 2)
					nBuffer[i] = ((v & 0xff) << 16) | ((v & 0xff) << 8) | (v & 0xff);
				else
					nBuffer[i] = 0;
			}
			return 0;
		}
		// -1 is returned when there is no device and debug is off.
		return -1;	// failed
	}
	

}
