/*
 * Turns the save choices from the load/save memory wizard into one asynchronous save request on
 * the current thread's memory access. execute wraps the request monitor in a SaveMemoryListener
 * and hands it to the engine call for the chosen file type; on success execute never completes the
 * monitor itself. The output path is normalised once before the switch. Addresses and sizes come
 * from the wizard's text lists through Long.decode, which accepts decimal, hex or octal text.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.core.runtime.Path;

/**
 * Utility class for handling a query for saving memory.
 * 
 */
class SaveMemoryQuery extends Query<Object> {

    private final ThreadDMContext currentDMContext;
    private final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data;

    SaveMemoryQuery(ThreadDMContext context,
            LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters parameters)
    {
        currentDMContext = context;
        data = parameters;
    }

    @Override
    protected void execute(DataRequestMonitor<Object> rm) {
        try {
            IStringEventListener listener = new SaveMemoryListener(this, rm);

            // calls to perform operations on memory will be called from here.
            IMemoryAccess memoryAccess =
                    currentDMContext.getTask()
                            .getMemoryAccess();
            // toPortableString writes the absolute path with '/' separators, so on Windows
            // C:\tmp\mem.dat reaches the engine as C:/tmp/mem.dat.
            String path =
                    new Path(data.getAbsolutePath()).toPortableString();
            
            switch(data.getFileType()) {
                case TI_DATA: {
                    // TI data saves read only the first address and size entries, and they pass
                    // the format index and the append flag.
                    IDspValue address = memoryAccess.createDspValue(IDspValue.Type.DATA64, Long.decode(data.getAddressList()[0]));
                    memoryAccess.requestMemorySaveData(address,
                            data.getMemoryPageNumber(), Long
                                    .decode(data.getDataSizeList()[0])
                                    .intValue(), path,
                                    data.getFormatTypeIndex(), data.isAppend(),
                                    listener);
                    break;
                }
                case TI_RAW:
                {
                    IDspValue  address = memoryAccess.createDspValue(IDspValue.Type.DATA64, Long.decode(data.getAddressList()[0]));
                    // Raw saves also pass the element type size and the swap flag alongside the
                    // length.
                    memoryAccess.requestMemorySaveRaw(address,
                            data.getMemoryPageNumber(), Long
                                    .decode(data.getDataSizeList()[0])
                                    .intValue(), path, data.getTypeSize(),
                                    data.isSwapped(), listener);
                    break;
                }
                case Coff:
                {
                           
                    // COFF saves can cover several ranges, with the address and size lists paired
                    // by index.
                    String addrStrings[] = data.getAddressList();
                    String lenStrings[] = data.getDataSizeList();
                               
                    long[] addrs = new long[addrStrings.length];
                    int[] lens = new int[lenStrings.length];
               
                               
                    if (addrStrings != null && addrStrings.length > 0 && lenStrings != null & lenStrings.length > 0)
                    {
                        // For example, addresses {"0x0", "0x200"} and sizes {"16", "0x20"} give
                        // addrs {0, 512} and lens {16, 32}.
                        for (int i = 0; i < addrStrings.length; i++)
                        {
                            addrs[i] = Long.decode(addrStrings[i]);
                            lens[i] = Long.decode(lenStrings[i]).intValue();
                        }
                               
                        // All ranges go to the engine in one call, and when either list is empty
                        // no request is made.
                        memoryAccess.requestMemorySaveCoff(path,
                                 data.getMemoryPageNumber(), addrs, lens, listener);
                    }
                    break;
                }
                case Binary:
                                           
                    // Binary saves write one range built from the first entries, with no format or
                    // append option.
                    IDspValue address = memoryAccess.createDspValue(IDspValue.Type.DATA64, Long.decode(data.getAddressList()[0]));
                                   
                    memoryAccess.requestMemorySaveBin(address,
                                data.getMemoryPageNumber(), Long
                                        .decode(data.getDataSizeList()[0])
                                        .intValue(), path,
                                     listener);
                    break;

                // File types not listed here make no request.
                default:
                    break;
            }
            
        } catch (XPCOMException e) {
            // An XPCOMException thrown while a request is being issued fails rm with code 10004.
            CCSDebugPlugin.failRequest(rm, 10004, e);
        }
    }

}
