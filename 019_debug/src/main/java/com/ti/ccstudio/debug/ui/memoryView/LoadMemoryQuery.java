/*
 * Turns the load choices from the load/save memory wizard into one asynchronous request on the
 * current thread's debug task. execute wraps the request monitor in a LoadMemoryListener and
 * passes it to the engine call that matches the file type. The query ends only when the engine
 * reports back: an empty or null message completes it, and any other message fails it and shows an
 * error dialog. Memory images go through the task's memory access, and program files go through
 * its symbol manager.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryDumperWizardPage;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;

/**
 * Utility class for handling a query for loading memory.
 * 
 */
class LoadMemoryQuery extends Query<Object> {

    /**
     * Thread context whose task supplies both the memory access and the symbol manager used in
     * execute.
     */
    private final ThreadDMContext currentDMContext;
    private final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data;

    LoadMemoryQuery(ThreadDMContext context,
            LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters parameters) {
        currentDMContext = context;
        data = parameters;
    }

    @Override
    protected void execute(DataRequestMonitor<Object> rm) {
        try {
            // This listener completes or fails rm, so execute itself never calls done.
            IStringEventListener listener = new LoadMemoryListener(this, rm);

            // calls to perform operations on memory will be called from here.
            IMemoryAccess memoryAccess =
                    currentDMContext.getTask()
                            .getMemoryAccess();
            // The runtime type of the format picks the TI data call: a wizard FileFormatType uses
            // requestMemoryLoad, and an IDspValue.SupportedType uses requestMemoryLoadData.
            Object f = data.getFormat();
            switch (data.getFileType()) 
            {
                case TI_DATA: 
                {
                    // Long.decode accepts decimal, 0x or # hex, or leading-zero octal text, so
                    // "0x8000" becomes 32768, which is then wrapped as a 64-bit target address;
                    // only the first address entry is read.
                    IDspValue address = memoryAccess.createDspValue(IDspValue.Type.DATA64, Long.decode(data.getAddressList()[0]));
                    if (f instanceof MemoryDumperWizardPage.FileFormatType) {
                        // The size text is decoded the same way and narrowed with intValue, so
                        // "0x400" gives a length of 1024.
                        memoryAccess.requestMemoryLoad(address,
                                data.getMemoryPageNumber(), Long.decode(
                                        data.getDataSizeList()[0])
                                        .intValue(), data.getPath(),
                                listener);
                    } else 
                    {
                        if (f instanceof IDspValue.SupportedType) 
                        {
                            memoryAccess.requestMemoryLoadData(address,
                                    data.getMemoryPageNumber(), Long.decode(
                                            data.getDataSizeList()[0])
                                            .intValue(), data.getPath(),
                                    listener);
                        }
                    }
                    break;
                }
                case TI_RAW:
                {
                    IDspValue address = memoryAccess.createDspValue(IDspValue.Type.DATA64, Long.decode(data.getAddressList()[0]));
                    // Raw loads pass no length, only the element type size and the swap flag.
                    memoryAccess.requestMemoryLoadRaw(address, data.getMemoryPageNumber(), data.getPath(),
                                         data.getTypeSize(), data.isSwapped(), listener);
                    break;
                }
                // HEX has no statements of its own and falls through, so hex and COFF files are
                // both loaded by path as programs.
                case HEX:
                     
                case Coff:
                    currentDMContext.getTask().getSymbolManager()
                            .requestProgramLoad(data.getPath(), listener);
                       break;
                    
                case Binary:
                    // Binary program loads also need a start address, taken from the first address
                    // entry.
                    currentDMContext.getTask().getSymbolManager()
                            .requestBinFileProgramLoad(data.getPath(), Long.decode(data.getAddressList()[0]), listener);             
                    
                    break;

                default:
                    break;
            }
           
        } catch (XPCOMException e) {
            // An XPCOMException from any engine call fails rm with code 10004, the same code the
            // listener uses.
            CCSDebugPlugin.failRequest(rm, 10004, e);
        }
    }

}
