package com.ti.uia.transport.jtag.symbols;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumSymbolType;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;

import java.util.ArrayList;

/**
 * CCS symbol manager for a CCS Dsp Task.
 */
public class JTSymbolMgr
{
    /**
     * Initializes a new instance.
     * @param dspTaskItem this JTDspTaskItem object host a CCS Dsp Task object.
     */
    public JTSymbolMgr(JTDspTaskItem dspTaskItem)
    {
        this.dspTaskItem = dspTaskItem;
    }
    
    /**
     * Gets the CCS Dsp Task hosted by the associated JTDspTaskItem, or null if there is none. 
     */
    protected IDspTask getDspTask()
    {
        IDspTask result = null;
        if (dspTaskItem != null) {
            // Only this getter checks dspTaskItem for null. The other methods dereference
            // dspTaskItem directly.
            result = dspTaskItem.getDspTask();
        }
        return result;
    }
    
    private JTDspTaskItem dspTaskItem = null;
    
    /**
     * True if we want to filter out name-mangled symbols. 
     */
    public boolean isFilterOutNameMangledSymbols()
    {
        return isFilterOutNameMangledSymbols;
    }
    
    /**
     * Sets whether to filter out name-mangled symbols. 
     */
    public void setIsFilterOutNameMangledSymbols(boolean value)
    {
        isFilterOutNameMangledSymbols = value;
    }
    
    private boolean isFilterOutNameMangledSymbols = false;
    
    /**
     * Gets the path to the currently loaded executable file.
     * @return path to executable file.
     */
    public String getPathToOutFile()
    {
        IDspTask refDspTask = dspTaskItem.getDspTask();
        ISymbolManager symbolMgr = refDspTask.getSymbolManager();
        ISymbolPackage symbolPkg = symbolMgr.getSymbolPackage();
        
        // get the first symbol file if there're multiple files
        return symbolPkg.getSymbolFileName(0);
    }
    
    /**
     * Method for evaluating an expression.
     * @param expression expression to be evaluated by the target.
     * @return the derived value.
     */
    private long eval(String expression)
    {
        // The evaluation result arrives through a listener callback. This local class turns that
        // into a blocking call by using the object's monitor.
        class EvaluationCallback implements IObjectEventListener<IExpressionEvaluationData>
        {
            private boolean gotEvent = false;
            private IDspValue value = null;
            @Override
            public synchronized void onEvent(IExpressionEvaluationData data)
            {
                value = data.getTargetData();
                
                gotEvent = true;
                // This wakes the thread waiting in getResult. The gotEvent flag covers the case
                // where the event arrives before wait is called.
                notify();
            }
            
            public synchronized long getResult()
            {
                long result = 0;
                // This uses a single wait with no loop and no timeout. An interrupt or spurious
                // wakeup continues while value may still be null. The resulting
                // NullPointerException is caught below and yields 0.
                if (!gotEvent)
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                gotEvent = false;
                try {
                    // Any conversion failure, including a null value, leaves the result at 0.
                    result = value.toLong();
                } catch (Exception ex) {
                    // value = 0
                }
                return result;
            } 
        }
        
        EvaluationCallback callback = new EvaluationCallback();
        // This blocks the calling thread until the evaluator fires the callback.
        getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
        return callback.getResult();
    }
    
    private JTSymbolInfo getGlobalSymbol(ISymbolPackage symbolPkg, ISymbolInfo symbolInfo)
    {
        JTSymbolInfo result = null;
        IValue ccsValue_Adrs = null;
        IDspValue dspValue_Adrs = null;
        ILocation location = null;
        IRawMemoryRange rawMemoryRange = null;
        long sectionLoadAdrs = 0L;
        long sectionRunAdrs = 0L;
        long symbolAdrs = 0L;
        long symbolEndAdrs = 0L;
        long runOffset = 0L;
        String symbolName = "";
        
        ILValue lValue = null;
        ISectionInfo sectionInfo = null;

        lValue = symbolInfo.getLValue();
        symbolName = symbolInfo.getName();
        // If the symbol's own l-value has no location, the name is looked up again in the package
        // before giving up.
        if (!lValue.hasLocation()) {
            lValue = symbolPkg.lookupLValue(symbolName);
        }
        if (lValue.hasLocation()) {
            location = lValue.getLocation();
            ccsValue_Adrs = location.getAddress();
            dspValue_Adrs = ccsValue_Adrs.getDspValue();
            symbolAdrs = dspValue_Adrs.toLong();
            if (location.hasRawMemoryRange()) {
                rawMemoryRange = location.getRawMemoryRange();
                // The end address is inclusive. For example, a symbol at 0x2000 with an address
                // size of 4 ends at 0x2003.
                symbolEndAdrs = symbolAdrs + rawMemoryRange.getAddressSize() - 1;
            }
            else {
                symbolEndAdrs = symbolAdrs;
            }
        } else if (lValue.hasValue()) {
            ccsValue_Adrs = lValue.getValue();
            dspValue_Adrs = ccsValue_Adrs.getDspValue();
            symbolAdrs = dspValue_Adrs.toLong();
            symbolEndAdrs = symbolAdrs;
        }
        // With filtering off, every symbol is kept. With filtering on, only names shorter than 2
        // characters or with '$' as the second character are kept. Otherwise this returns null.
        if (!isFilterOutNameMangledSymbols || 
             (symbolName.length() < 2) ||
             (symbolName.charAt(1) == '$')) {
            // when filtering is on, only symbols that pass the name check are kept
            result = new JTSymbolInfo(symbolName, symbolAdrs, symbolEndAdrs, runOffset, EnumSymbolType.Global);
        }
        return result;
    }

    /**
     * Gets the address of a global symbol.
     * @param symbolName name of global symbol.
     * @return address of symbol in the hex file.
     */
    public long getSymbolAdrs(String symbolName)
    {
        long symbolAdrs = 0L;
        IDspTask refDspTask = null;
        ISymbolManager symbolMgr = null;
        ISymbolPackage symbolPkg = null;
        ISymbolInfo symbolInfo = null;
        
        // perform a lookup on symbol. This method only looks for a global symbol not a 'code' label
        refDspTask = dspTaskItem.getDspTask();
        symbolMgr = refDspTask.getSymbolManager();
        symbolPkg = symbolMgr.getSymbolPackage();
        symbolInfo = symbolPkg.lookupGlobalName(symbolName);
        if (symbolInfo != null) {
            try {
                // return the address of the symbol in hex file
                symbolAdrs = eval("&" + symbolName);
            } catch (Exception ex) {
                String message = ex.getMessage();
                JTTrace.logException(message, "JTSymbolMgr.getSymbolAdrs", ex, null);
            }
        }
        return symbolAdrs;
    }
    
    /**
     * Checks if a symbol is already defined.
     * @param symbolName name of symbol to be searched for.
     */
    public boolean isSymbolDefined(String symbolName)
    {
        boolean result = false;
        
        // Any failure, such as no task or no symbol package, is reported as "not defined".
        try {
            IDspTask refDspTask = dspTaskItem.getDspTask();
            ISymbolManager symbolMgr = refDspTask.getSymbolManager();
            ISymbolPackage symbolPkg = symbolMgr.getSymbolPackage();
            if (symbolPkg.lookupGlobalName(symbolName) != null) {
                result = true;
            }
        } catch (Exception ex2) {
            // do nothing
        }
        return result;
    }
    
    /**
     * Looks up the "UIAPROBE_WRITExxx" symbols and fills up the provided list
     * with symbols that reference to UIA probe point program's data address.
     * @param list list already created to receive the symbols. 
     */
    public void getUiaProbePointSymbols(ArrayList<JTSymbolInfo> list)
    {
        IDspTask refDspTask = null;
        ISymbolManager symbolMgr = null;
        ISymbolPackage symbolPkg = null;

        refDspTask = dspTaskItem.getDspTask();
        symbolMgr = refDspTask.getSymbolManager();
        symbolPkg = symbolMgr.getSymbolPackage();

        // The lookups are skipped when the package has no globals, for example before a program is
        // loaded. The list is then left unchanged.
        if (symbolPkg.getNumGlobals() > 0) {
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITE0", list);
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITE1", list);
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITE2", list);
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITE4", list);
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITE8", list);
            findSymbolAndAddToList(symbolPkg, "UIAPROBE_WRITEMEMORYRANGE", list);
        }
    }
    
    /**
     * Searches for a symbol by name, converts it to JTSymbolInfo object, and adds it to the given list.
     * @param symbolPkg symbol package already retrieved. 
     * @param name name of symbol to search for.
     * @param list list to receive the symbol, if found.
     */
    private void findSymbolAndAddToList(ISymbolPackage symbolPkg, String name, ArrayList<JTSymbolInfo> list)
    {
        // This looks up a label, not a global name. The result is passed to getGlobalSymbol
        // only when it is not null.
        ISymbolInfo symbolInfo = symbolPkg.lookupLabelName(name);
        JTSymbolInfo newSymbol = null;
        if (symbolInfo != null) {
            newSymbol = this.getGlobalSymbol(symbolPkg, symbolInfo);
        }
        // A start address of 0 is treated as "not found", so a symbol at address 0 is never added.
        if ((newSymbol != null) && (newSymbol.getStartAdrs() != 0)) {
            list.add(newSymbol);
        }
    }
}
