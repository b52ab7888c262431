package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;

import org.eclipse.cdt.dsf.debug.service.IRegisters;

// holds register data read through the register's memory object
class RegData implements IRegisters.IRegisterDMData {
	// context for this data
	private final RegContext context;

	private final IDspValue dspvalue; // dsp value for this register

	private final long dspvalueraw; // long raw value for this register

	// floating point value, need to have this separately because it may have
	// a different size than the dspvalue
	IDspValue dspvaluefloat;
	
	private final int errorcode; // error code for the read operation, 0 means no error

	private final String errorMessage; // error message, this might contain useful info

	private final IDspMemory dspmem;

	RegData(RegContext ctx, IDspMemory dm, String errormsg) {
		context = ctx;
		dspmem = dm;

		// With no memory object the value stays null and errorcode 0, so isValid() depends only on
		// the error message; getFormattedValue then falls through to an empty string.
		if (dspmem == null) {
			dspvalue = null;
			dspvalueraw = 0;
			errorcode = 0;
		} else {
			dspvalue = context.getDspValue();
			// The read fills dspvalue in place; a nonzero return code marks the data invalid and
			// leaves the raw value at 0.
			errorcode = dspmem.getDspValue(dspvalue, 0);
			if (errorcode == 0) {
				dspvalueraw = dspvalue.toLongLong();
			} else {
				dspvalueraw = 0;
			}
		}

		errorMessage = errormsg;
	}

	@Override
	public String getDescription() {
		return context.getDescription();
	}

	@Override
	public String getName() {
		return context.getName();
	}

	@Override
	public boolean hasSideEffects() {
		return false;
	}

	@Override
	public boolean isFloat() {
		return false;
	}

	@Override
	public boolean isReadOnce() {
		return false;
	}

	@Override
	public boolean isReadable() {
		return context.isReadable();
	}

	@Override
	public boolean isVolatile() {
		return false;
	}

	@Override
	public boolean isWriteOnce() {
		return false;
	}

	@Override
	public boolean isWriteable() {
		// Writeability comes from the cached access flags for memory or register writes, chosen by
		// whether the register is memory mapped.
		if (context != null && context.isWriteable()) {
			// Note: Do not base register writeability on connection status.
			if (context.isMemoryMapped())
				return context.getServerData().allowTargetAccess(IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE);
			else
				return context.getServerData().allowTargetAccess(IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE);
		} else
			return false;
	}

	String getFormattedValue(String fmtId, boolean editable) {
		if (!isValid()) {
			// no way I can edit this data			
			if (editable)
				return ""; //$NON-NLS-1$
			else {
				String ans = getErrorMessage();	
				return ans != null ? ans : ExtMsg.RegData_UnableToRead; 
			}
		}
		
		// just because it is valid does not guarantee it is readable, so
		// isReadable() needs to be called as well to confirm that it is readable.
		if ( isReadable() ) {			
			// NATURAL is shown as HEX here.
			if ("NATURAL.Format".equals(fmtId)) //$NON-NLS-1$
				fmtId = "HEX.Format"; //$NON-NLS-1$
			
			if (null != dspvalue) {
				
				// floats and doubles might be formatted differently than from the context
				if (("Float Scientific".equals(fmtId)) || ("Float Real".equals(fmtId))) {	//$NON-NLS-1$ //$NON-NLS-2$
					// The float value is built once and kept in dspvaluefloat, so later calls
					// reuse the first size choice. Any exception falls back to the plain format
					// below.
					try {	
						// create dspvaluefloat if needed			
						if (dspvaluefloat == null) {
							// a large enough size for any floating point value
							dspvaluefloat = context.getThreadDMContext().getUser().createDspValue(IDspValue.Type.IEEE_DOUBLE, 0L); 
							// For example, with a 64-bit register a double is read; with a 32-bit
							// register the double is too wide, so it is cast to a 32-bit float and
							// read; with a 16-bit register neither fits and the plain value is
							// used.
							int blen = context.getBitLength();
							
							// if double (or the largest floating point) is same size as context value
							// or smaller then just use double
							if (dspvaluefloat.bitSizeOf() <= blen ) {
								dspmem.getDspValue(dspvaluefloat, 0);
							} else {
								// else, maybe a float is better, test for that
								dspvaluefloat.typeCast(IDspValue.Type.IEEE_FLOAT,0);
								if (dspvaluefloat.bitSizeOf() <= blen ) {
									dspmem.getDspValue(dspvaluefloat, 0);
								} else {
									// no floating point is same size as context
									// so just use the context value
									dspvaluefloat = dspvalue; 
								}
							}							
						}						
						return ValueFormatter.format(dspvaluefloat, fmtId);
					} catch (Exception x) {
						// but on error, display something
					}				
				}					
				return ValueFormatter.format(dspvalue, fmtId);
			}
		} else {
			// For an unreadable register the shown value is one '*' per bit, so a 16-bit register
			// shows 16 stars; an editor gets an empty string instead.
			if (!editable) {				
				// return one '*' per bit of the register
				int len = context.getBitLength();
				StringBuilder ans = new StringBuilder(len);
				for (int i = 0; i < len; i++ )
					ans.append('*');
				return ans.toString();
			} else return ""; //$NON-NLS-1$
		}
		
		return ""; //$NON-NLS-1$
	}

	/**
	 * Indicates whether this data object contains a valid value.
	 * <p>
	 * The data object is valid only if there is no error message and
	 * no error code for the data object.
	 * 
	 * @return True if the data object is valid, false otherwise
	 */
	boolean isValid() {
		// Valid only when both the message is null and the code is 0; a message alone makes the
		// data invalid even after a good read.
		return (null == errorMessage && 0 == errorcode) ? true : false;
	}

	/**
	 * Returns the error code associated with the reading of the data object.
	 * 
	 * @return The error code returned by the memory read, 0 means no error
	 */
	int getErrorCode() {
		return errorcode;
	}

	/**
	 * Returns the error message associated with the reading of the data object.
	 * 
	 * @return The error message, or null if there is none.
	 */
	String getErrorMessage() {
		return errorMessage;
	}
	
	long getDspValueRaw() {
		return dspvalueraw;
	}
}
