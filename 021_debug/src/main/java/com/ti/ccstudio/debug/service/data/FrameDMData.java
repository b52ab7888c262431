/*
 * Captures one stack frame's data: the PC as hex text and as an IAddress, the function name, the
 * symbol file as module, and the source file and line found for the PC. Everything except the
 * local variable names is read once in the constructor. The locals are read on first request and
 * cached under a lock. Equality and hashing use the thread id, address, source info, function,
 * module and column, so two frames at the same location on the same thread compare equal even when
 * built from different call-frame objects.
 */
package com.ti.ccstudio.debug.service.data;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.port.Address;
import com.ti.debug.engine.ICallFrame;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IStack;

/**
 * Implementation of the IFrameDMData.
 */
@ThreadSafe
public class FrameDMData implements IStack.IFrameDMData
{
    private final String threadId;
    private final ICallFrame frameInfo;

	private String addressAsString = "";
	private String function = "";
	private int column = 0;
	private IAddress address;
	private SymbolSourceFileInfo symbolSourceFileInfo;
    private String module = "";
    private String reasonUnwindHalted = "";
    private IDspValue pc;
    /**
     * Null until getLocals first runs, after which it holds the cached names, or an empty array if
     * reading failed.
     */
    private String[] locals = null;
	private Object localsLock = new Object();

	public FrameDMData(ICallFrame frameInfo, int addrSizeInBit, String threadId, String reasonUnwindHalted)
	{
	    if (CCSDebugPlugin.DEBUG) {
	        CCSDebugPlugin.debug("FrameDMData.FrameDMData()", IDebugFilter.STACK);
	    }
	    this.frameInfo = frameInfo;
	    this.reasonUnwindHalted = reasonUnwindHalted;
		this.threadId = threadId;
		
		try
		{
			pc = frameInfo.getPC();
			addressAsString = pc.toStringCStyleHex();
			// This long backs both the IAddress and the source line lookup below.
			long pcToLong = IDspValue.Convert.intToLong(pc.toLong(), 32, false);
			
			IFunctionInfo refFunctionInfo = frameInfo.getFunctionInfo();
            String tmpFunctionName = refFunctionInfo.getSignature();
            // A trailing "()" is stripped, so "main()" becomes "main", while a signature with
            // parameters such as "f(int)" is kept as is.
            if (tmpFunctionName != null &&
                tmpFunctionName.endsWith("()"))
            {
                tmpFunctionName = tmpFunctionName.substring(0, tmpFunctionName.length() - "()".length());
            }
            function = tmpFunctionName;

			address = new Address(BigInteger.valueOf(pcToLong),addrSizeInBit);
            boolean hasFullDebugInfo = true;
			module = (hasFullDebugInfo ? refFunctionInfo.getSymbolFileName() : "");
			symbolSourceFileInfo = (hasFullDebugInfo ? SymbolSourceFileInfo.createSymbolSourceFileInfo(refFunctionInfo, pcToLong) : null);
			if (symbolSourceFileInfo != null) {
				symbolSourceFileInfo.setThreadId(threadId);
				symbolSourceFileInfo.setModuleName(module);
			}
			column = 0;
			
			if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("FrameDMData.FrameDMData() thread:" + threadId +
																 " addr:" + address +
																 " line:" + getLine(), IDebugFilter.STACK);
		}
		catch(XPCOMException e)
		{
	        if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("FrameDMData.FrameDMData() " + e, IDebugFilter.STACK);
		}
	}


	@Override
	public IAddress getAddress() {
		return address;
	}

	@Override
	public String getAddressAsString() {
		return addressAsString;
	}

	@Override
	public String getFile() {
	    if(symbolSourceFileInfo != null)
		    return symbolSourceFileInfo.getCombinedFileName();
	    return "";
	}

	@Override
	public String getFunction() {
		return function;
	}

	@Override
	public int getLine() {
	    if(symbolSourceFileInfo != null)
		    return symbolSourceFileInfo.getLineNumber();
	    return 0;
	}

	@Override
	public int getColumn() {
		return column;
	}

	
	public String getModule()
	{
		return module;
	}

	public SymbolSourceFileInfo getSymbolSourceFileInfo()
	{
		return symbolSourceFileInfo;
	}

    /**
     * The names are read once, using the PC saved by the constructor, so they reflect the scope at
     * that PC. Later calls return the same array.
     */
    public String[] getLocals() {
        synchronized (localsLock) {
            if (locals == null) {
                try {
                    IFunctionInfo functionInfo = frameInfo.getFunctionInfo();
                    final int numLocals = functionInfo.getNumLocals(pc);
                    locals = new String[numLocals];
                    for (int i = 0; i < numLocals; i++) {
                        ISymbolInfo localInfo = functionInfo.getLocalInfo(i, pc);
                        locals[i] = localInfo.getName();
                    }
                    if (CCSDebugPlugin.DEBUG) {
                        // Decoding = 2 calls for function info + 2 calls for each local
                        final int numCalls = (2 * numLocals) + 2;
                        CCSDebugPlugin.debug("DS (" + numCalls + " calls): FrameDMData.getLocals()",
                            IDebugFilter.STACK);
                    }
                }
                catch (XPCOMException e) {
                    if (CCSDebugPlugin.DEBUG) CCSDebugPlugin.debug("FrameDMData.getLocals() - XPCOMException" + e, IDebugFilter.STACK);
                    // Caching an empty array on failure means later calls do not retry the engine.
                    locals = new String [0];
                }
            }
        }
        return locals;
    }


	@Override
	public int hashCode() {
		// This XORs the same fields that equals compares, so equal frames hash alike; null fields
		// contribute 0.
		int h1 = (threadId != null ? threadId.hashCode() : 0);
		int h2 = (address != null ? address.hashCode() : 0);
		int h3 = (symbolSourceFileInfo != null ? symbolSourceFileInfo.hashCode() : 0);
		int h4 = (function != null ? function.hashCode() : 0);
		int h5 = (module != null ? module.hashCode() : 0);
		int h6 = column;
		return h1 ^ h2 ^ h3 ^ h4 ^ h5 ^ h6;
	}


	@Override
	public boolean equals(Object other) {
		if(!(other instanceof FrameDMData)) {
			return false;
		}
		
		FrameDMData otherDMData = (FrameDMData)other;

		
		if(threadId == null) {
			if(otherDMData.threadId != null) return false;
		} else {
			if(!threadId.equals(otherDMData.threadId)) return false;
		}
		
		if(address == null) {
			if(otherDMData.address != null) return false;
		} else {
			if(!address.equals(otherDMData.address)) return false;
		}
		
		if(symbolSourceFileInfo == null) {
			if(otherDMData.symbolSourceFileInfo != null) return false;
		} else {
			if(!symbolSourceFileInfo.equals(otherDMData.symbolSourceFileInfo)) return false;
		}
		
		if(function == null) {
			if(otherDMData.function != null) return false;
		} else {
			if(!function.equals(otherDMData.function)) return false;
		}
		
		if(module == null) {
			if(otherDMData.module != null) return false;
		} else {
			if(!module.equals(otherDMData.module)) return false;
		}
		
		if(column != otherDMData.column) return false;
		
		return true;
	}


	/**
	 * Comes straight from the constructor argument and takes no part in equality.
	 */
	public String getReasonUnwindHalted() {
	    return reasonUnwindHalted;
	}
}
