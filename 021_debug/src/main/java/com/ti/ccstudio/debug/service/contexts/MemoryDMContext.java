package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.IMemoryServerProxy;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.MemoryServerManager;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.debug.core.model.MemoryByte;

@ThreadSafe
public class MemoryDMContext extends ThreadChildDMContext {

    public MemoryServerManager memoryServerMgr = null;

    private IMemoryServer memoryServer = null;

    private ClientConfigOptions clientCfgOptions = null;

    private IObjectEventListener onRefreshWithReasonListener = null;

    // True, if the context is disposed.
    private volatile boolean isDisposed = false;

    private IMemoryServerProxy fMemoryServerProxy = null;

    /**
     * Timeout in milliseconds for synchronous expression evaluation.
     */
    public final static int TIME_OUT = 2000;

    /**
     * Constructor.
     * 
     * @param threadCtx the parent thread context
     */
    public MemoryDMContext(ThreadDMContext threadCtx) {
        super(threadCtx, "Memory");

        subscribeEvents();
    }

    private void subscribeEvents() {
    }

    /**
     * Dispose runs only once; the memory server is handed back to the manager only if it was ever
     * obtained.
     */
    public void dispose() {
        if (isDisposed == false) {
            isDisposed = true;

            // Release the memory server
            if (memoryServer != null) {
                getMemoryServerManager().releaseMemoryServer(memoryServer);
            }
        }
    }

    /**
     * Lazily obtains the server for this task and registers it with the proxy when one is set. If
     * an XPCOMException is thrown, this returns null and a later call tries again.
     */
    public IMemoryServer getMemoryServer() {
        if (memoryServer == null) {
            try {
                memoryServer = getMemoryServerManager().getMemoryServer(getTask());

                if (fMemoryServerProxy != null) {
                    fMemoryServerProxy.register(getThreadDMContext(), memoryServer);
                }
                
            } catch (XPCOMException e) {
                // Do nothing
            }
        }

        return memoryServer;
    }

    private MemoryServerManager getMemoryServerManager() {
        if (memoryServerMgr == null) {
            memoryServerMgr = MemoryServerManager.getInstance();
        }
        return memoryServerMgr;
    }

    /**
     * The options are cached after the first call, taken from whatever server getMemoryServer()
     * returns.
     */
    public ClientConfigOptions getMemoryServerClientConfigOptions() {
        if (clientCfgOptions == null) {
            clientCfgOptions = getMemoryServer().getClientConfigOptions();
        }
        
        return clientCfgOptions;
        
    }

    public void getMemory(final IAddress address, short memoryPage, final long offset,
            int wordSize, final int count, final DataRequestMonitor<MemoryByte[]> rm) {
        String error = null;
        IDspValue addr = null;
        IDspMemory mem = null;

        IMemoryAccess memoryAccess = null;

        try {
            // memory address plus offset
            final int addressAndOffeset = address.getValue().add(BigInteger.valueOf(offset)).intValue();

            memoryAccess = getTask().getMemoryAccess();
            addr = memoryAccess.createDspValue(IDspValue.Type.POINTER, addressAndOffeset);
            if (addr == null) {
                error = "Memory at address " + addressAndOffeset + " cannot be read!";
                return;
            }
            // The requested length is count words of wordSize units each; for example, 4 words of
            // 2 units gives 8.
            mem = memoryAccess.createDspMemory(addr, count * wordSize, memoryPage);
            if (mem == null) {
                error = "Memory at address " + addressAndOffeset + " cannot be read!";
                return;
            }

            // The monitor is completed asynchronously in this listener. On an early return from
            // this method, the finally block below fails it instead.
            memoryAccess.requestMemoryRead(mem, new IObjectEventListener<IMemoryAccessEventData>() {
                public void onEvent(final IMemoryAccessEventData data) {
                    String error = null;
                    IDspValue eachByte = null;

                    try {
                        if (data.wasRequestAborted()) {
                            error = "Memory requrst at address " + addressAndOffeset
                                    + " was canceled!";
                            return;
                        }

                        IDspMemory memory = data.getMemory();
                        if (memory == null) {
                            error = "Memory at address " + addressAndOffeset + " cannot be read!";
                            return;
                        }

                        int memoryLength = memory.getLength();

                        // Each element is read through one reusable CHAR value, and only its low 8
                        // bits are kept in the MemoryByte.
                        eachByte = getUser().createDspValue(IDspValue.Type.CHAR, 0);
                        if (eachByte == null) {
                            error = "Memory at address " + addressAndOffeset + " cannot be read!";
                            return;
                        }

                        MemoryByte[] memByte = new MemoryByte[memoryLength];
                        // Read each DSP char into each byte
                        for (int i = 0; i < memoryLength; i++) {
                            // Fill eachByte with memory from DSP offset by i
                            // This moves memory byte-by-byte from the DSP to eachByte object
                            memory.getDspValue(eachByte, i);

                            // Retrieve data from eachByte
                            long dspValue = eachByte.toLong();
                            memByte[i] = new MemoryByte((byte) dspValue);
                        }
                        rm.setData(memByte);
                        rm.done();
                    } catch (Exception e) {
                        error = e.getMessage();
                    } finally {
                        // Every early return in this listener sets error, so the monitor is always
                        // either filled and done or failed.
                        if (error != null) {
                            CCSDebugPlugin.failRequest(rm, 10004, error);
                        }
                    }
                }
            });

        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            if (error != null) {
                CCSDebugPlugin.failRequest(rm, 10004, error);
            }
        }
    }

    /**
     * getMemory
     * 
     * @param address IAddress
     * @param count int
     * @param memoryDisplayReqParams MemoryRequestParameters
     * @param clientRequestHandler <code>IMemoryRequestClient</code>
     * @param rm DataRequestMonitor<Object>
     */
    public void getMemory(IAddress address, int count,
            MemoryRequestParameters memoryDisplayReqParams,
            IMemoryRequestClient clientRequestHandler, DataRequestMonitor<Object> rm) {
        if (rm instanceof DataRequestMonitor == false) {
            rm.done();
        }

        String error = null;

        try {
            String[] strErrorInfo = { "" };
            long[] requestId = new long[1];

            // The request id and the error text come back through these one-element arrays. A
            // result other than OK fails the monitor with the enum's name.
            EnumMemoryRequestErrorCodes errorCode = getMemoryServer().requestTargetMemoryRead(this,
                    address.getValue().longValue(), count, memoryDisplayReqParams,
                    clientRequestHandler, null, requestId, strErrorInfo);

            if (!errorCode.equals(EnumMemoryRequestErrorCodes.OK)) {
                error = errorCode.toString();
            }

        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            if (error != null) {
                CCSDebugPlugin.failRequest(rm, 10004, error);
            } else {
                rm.done();
            }
        }
    }

    /**
     * Gets the data for a block that is displayed in tile format.
     * 
     * @param address - the start address of the block.
     * @param count - number of memory cells to read from the block.
     * @param memoryDisplayReqParams - the <code>MemoryRequestParameters</code> associated
     *            with the client that initiated this request.
     * @param tileConversionParams - the <code>TileConversionParameters</code> associated with the
     *            client that initiated this request.
     * @param clientRequestHandler - the <code>clientRequestHandler</code> that handles callbacks
     *            for
     *            this requests.
     * @param rm - the <code>DataRequestMonitor</code> that will be notified when the request has
     *            been completed.
     */
    public void getTiledMemory(IAddress address, int count,
            MemoryRequestParameters memoryDisplayReqParams,
            TileConversionParameters tileConversionParams,
            ITiledMemoryRequestClient clientRequestHandler, DataRequestMonitor<Object> rm) {
        if (rm instanceof DataRequestMonitor == false) {
            rm.done();
        }

        String error = null;

        try {
            String[] strErrorInfo = { "" };
            long[] requestId = new long[1];

            // Initiate request to read memory.
            EnumMemoryRequestErrorCodes errorCode = getMemoryServer().requestTiledTargetMemoryRead(
                    this, memoryDisplayReqParams, tileConversionParams, clientRequestHandler, null,
                    requestId, strErrorInfo);

            if (!errorCode.equals(EnumMemoryRequestErrorCodes.OK)) {
                error = errorCode.toString();
            }

        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            if (error != null) {
                CCSDebugPlugin.failRequest(rm, 10004, error);
            } else {
                rm.done();
            }
        }
    }

    /**
     * setMemory
     * 
     * @param address IAddress
     * @param data String
     * @param memoryDisplayReqParams MemoryRequestParameters
     * @param clientRequestHandler <code>IMemoryRequestClient</code>
     * @param rm DataRequestMonitor<Object>
     */
    public void setMemory(IAddress address, String data,
            MemoryRequestParameters memoryDisplayReqParams,
            IMemoryRequestClient clientRequestHandler, DataRequestMonitor<Object> rm) {

        if (rm instanceof DataRequestMonitor == false) {
            rm.done();
        }

        String error = null;

        try {
            String[] strErrorInfo = { "" };
            long[] nextAddr = new long[1];
            EnumMemoryRequestErrorCodes errorCode = getMemoryServer().requestTargetMemoryWrite_String(this, address.getValue().longValue(), data,
                    memoryDisplayReqParams, clientRequestHandler, null, nextAddr, strErrorInfo);

            // Only this error code triggers the fallback: the data is evaluated as an expression
            // in the thread context and its formatted value is written instead. Any other error
            // code is reported as it is.
            if (errorCode.equals(EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED)) {
                // The data could not be written as sent; try evaluating it as an expression.
                getThreadDMContext();

                // Evaluate the symbol to see it is a value
                String value = null;

                try {
                    value = syncEvaluateExpressionToString(data,
                            memoryDisplayReqParams.getDSPStringFormat(), getThreadDMContext());
                } catch (Exception e) {
                    error = e.getMessage();
                }

                // When evaluation throws, value stays null and no second write is made; the first
                // error code is still reported if it is not OK.
                if (value != null) {
                    // Locate the DSP value type.
                    EnumDspValueType dspValueType = memoryDisplayReqParams.getDSPValueType();

                    /*
                     * Convert type if necessary.
                     * This is required for floating point values.
                     */
                    if (dspValueType.equals(EnumDspValueType.DSP_IEEE_FLOAT)) {
                        memoryDisplayReqParams.setDSPValueType(EnumDspValueType.DSP_FLOAT);
                    } else if (dspValueType.equals(EnumDspValueType.DSP_IEEE_DOUBLE)) {
                        memoryDisplayReqParams.setDSPValueType(EnumDspValueType.DSP_DOUBLE);
                    }

                    // Now write the data with correct type.
                    errorCode = getMemoryServer().requestTargetMemoryWrite_String(this,
                            address.getValue().longValue(), value, memoryDisplayReqParams,
                            clientRequestHandler, null, nextAddr, strErrorInfo);
                }
            }

            if (!errorCode.equals(EnumMemoryRequestErrorCodes.OK)) {
                error = errorCode.toString();
            }

        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            if (error != null) {
                CCSDebugPlugin.failRequest(rm, 10004, error);
            } else {
                rm.done();
            }
        }
    }

    /**
     * setMemory
     * 
     * @param address IAddress
     * @param memoryPage short
     * @param offset long
     * @param wordSize int
     * @param count int
     * @param bytes byte[]
     * @param rm RequestMonitor
     */
    public void setMemory(final IAddress address, short memoryPage, final long offset,
            int wordSize, final int count, final byte[] bytes, final RequestMonitor rm) {

        String error = null;
        IDspValue addr = null;
        IDspMemory mem = null;

        IMemoryAccess memoryAccess = null;

        try {
            // memory address plus offset
            final int addressAndOffeset = address.getValue().add(BigInteger.valueOf(offset)).intValue();

            memoryAccess = getTask().getMemoryAccess();
            addr = memoryAccess.createDspValue(IDspValue.Type.POINTER, addressAndOffeset);
            if (addr == null) {
                error = "Memory at address " + addressAndOffeset + " cannot be read!";
                return;
            }
            mem = memoryAccess.createDspMemory(addr, count * wordSize, memoryPage);
            if (mem == null) {
                error = "Memory at address " + addressAndOffeset + " cannot be read!";
                return;
            }

            // Initialize the data to send using a byte array
            IDspValue tempDspValue = memoryAccess.createDspValue(IDspValue.Type.UCHAR, 0L);
            // Picks the unsigned type that best fits a word of 8 * wordSize bits; for example,
            // wordSize 2 asks for 16 bits.
            IDspValue.Type memType = tempDspValue.bestMatchedUDataTypeType(8*wordSize, (short) 0);
            tempDspValue.dispose();
            
            IDspValue eachByte = memoryAccess.createDspValue(memType, 0L);
            IDspValue eachUnit = memoryAccess.createDspValue(IDspValue.Type.UCHAR, 0L);

            // When wordSize is 1 each byte is copied as one word. For larger words, the caller's
            // bytes are copied unit by unit, in the same order that getMemory reads them.
            for (int i = 0; i < count; i++) {
                // Assign byte value to eachByte byte-by-byte offset by i
                if (wordSize == 1) {
                    eachByte.assignLong(bytes[i]);
                    // Fill copy eachByte into memory offset by i
                    mem.setDspValue(eachByte, i);
                } else {
                    for (int j = 0; j < wordSize; j++) {
                        eachUnit.assignLong(bytes[i * wordSize + j]);
                        mem.setDspValue(eachUnit, i * wordSize + j);
                    }
                }
            }

            // The monitor is completed by the write event, and failed when the request was aborted.
            memoryAccess.requestMemoryWrite(mem, new IObjectEventListener<IMemoryAccessEventData>() {
                public void onEvent(final IMemoryAccessEventData data) {
                    if (data.wasRequestAborted()) {
                        CCSDebugPlugin.failRequest(rm, 10004, "Memory request at address " + addressAndOffeset
                                + " was canceled!");
                        return;
                    }
                    rm.done();
                }
            });
        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            if (error != null) {
                CCSDebugPlugin.failRequest(rm, 10004, error);
            }
        }
    }

    public enum EnumReasonForMemoryRequestState {
        ACCESSING_DATA, UPDATING_VIEW, REQUEST_COMPLETED
    };

    public void setMemoryServerProxy(IMemoryServerProxy proxy){
        fMemoryServerProxy = proxy;
    }
    
    // -------------------------------------------------------------------------
    // Synchronous expression evaluation
    // -------------------------------------------------------------------------

    /**
     * Synchronously evaluate the expression
     * 
     * <p>
     * Used for memory write when the data is a symbol that needs to be looked up.
     * 
     * @param expression the expression to evaluate
     * @param formatStyle an EnumStringFormatStyle format specifier for converting the value
     * @param tdm the thread context in which to evaluate the expression
     * @return the formatted value, or an empty string if there is none
     * @throws Exception when cannot evaluate the expression
     */
    private String syncEvaluateExpressionToString(String expression, EnumStringFormatStyle formatStyle,
    		ThreadDMContext tdm) throws Exception {
        IDspValue dspValue = null;

        dspValue = syncEvaluateExpression(expression, tdm);

        String valueString = ""; //$NON-NLS-1$
        if (dspValue != null) {
            // Styles with no case here leave the result as the empty string.
            switch (formatStyle) {
            case C_STYLE_HEX:
                valueString = dspValue.toStringCStyleHex();
                break;
            case TI_STYLE_HEX:
                valueString = dspValue.toStringTIStyleHex();
                break;
            case SIGNED_INTEGER:
                valueString = dspValue.toStringSignedInt();
                break;
            case UNSIGNED_INTEGER:
                valueString = dspValue.toStringUnsignedInt();
                break;
            case CHARACTER:
            case PACKED_CHAR:
                valueString = dspValue.toStringChar();
                break;
            case BINARY:
                valueString = dspValue.toStringBinary();
                break;
            case REAL:
                valueString = dspValue.toStringReal();
                break;
            case SCIENTIFIC:
                valueString = dspValue.toStringScientific();
                break;
            }

        }
        return valueString;
    }

    /**
     * This method handles synchronous expression evaluation. The call will be
     * blocked till some data is returned (or time out).
     * 
     * @param expression expression to be evaluated (required)
     * @param tdm thread context to be used for evaluation
     * @return the evaluated value, or null if there is none
     */
    private IDspValue syncEvaluateExpression(String expression, ThreadDMContext tdm) {
        long previousTime = 0;
        IExpressionEvaluationData[] result = new IExpressionEvaluationData[1];
        IDspValue dspValue = null;

        // Each call builds its own lock object, so concurrent evaluations never wake each other
        // up.
        Object expressionEvaluationLock = new String("ExpressionEvalLock"); //$NON-NLS-1$

        if (tdm == null) {
            return dspValue;
        }

        // The lock is held from before the evaluation is requested until wait() releases it, so
        // the listener's notify() cannot run before this thread is waiting.
        synchronized (expressionEvaluationLock) {
        	tdm.getTask().getExpressionEvaluator().requestEvaluation(expression,
                    new ExpressionEvaluationEventListener(result, expressionEvaluationLock), false);

            previousTime = System.currentTimeMillis();
            try {
                expressionEvaluationLock.wait(TIME_OUT);
            } catch (InterruptedException e) {

            }
        }

        // Elapsed time decides the timeout, whether or not a result arrived: once 2000 ms or more
        // have passed since the request, this throws, and setMemory reports the exception message
        // as the error.
        if ((System.currentTimeMillis() - previousTime) >= TIME_OUT) {
            throw new RuntimeException("Time out for evaluating expression " + expression, null);
        }

        // A null result means no event arrived within the wait; then the method returns null and
        // the caller formats that as an empty string.
        if (result[0] != null) {
            String errorMessage = result[0].getErrorMessage();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                CCSDebugPlugin.log(expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
                throw new RuntimeException(expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
            } else {
                try {
                    // Any failure along this chain of getters is logged and rethrown with the
                    // expression in the message, so the memory write reports it instead of
                    // writing.
                    dspValue = result[0].getLValue().getValue().getDspValue();
                } catch (Exception e) {
                    CCSDebugPlugin
                            .log(expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                    throw new RuntimeException(expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                }
            }
        }

        return dspValue;
    }

    class ExpressionEvaluationEventListener implements
            IObjectEventListener<IExpressionEvaluationData> {

        IExpressionEvaluationData[] resultData;

        Object fLock;

        public ExpressionEvaluationEventListener(IExpressionEvaluationData[] result, Object lock) {
            resultData = result;
            fLock = lock;
        }

        /**
         * onEvent
         * 
         * @param data IExpressionEvaluationData
         */
        public void onEvent(final IExpressionEvaluationData data) {

            // Copy this data
            resultData[0] = data;

            // Wake up the requesting thread
            synchronized (fLock) {
                fLock.notify();
            }
        }
    }

}
