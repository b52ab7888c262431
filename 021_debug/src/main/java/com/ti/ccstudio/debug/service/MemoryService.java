package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.service.IMemory2;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Hashtable;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.debug.service.IMemory;
import org.eclipse.cdt.dsf.debug.service.IMemorySpaces;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlock;
import org.eclipse.cdt.dsf.gdb.service.IGDBMemory;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.MemoryByte;
import org.osgi.framework.BundleContext;

/**
 * Memory service implementing the IMemory / IMemorySpaces interfaces. Requests are resolved to the
 * memory context of the owning task; memory space IDs select the memory page the request is directed to.
 */
public class MemoryService extends AbstractDsfService implements IMemory2, IMemorySpaces, IGDBMemory {
	private final ILaunchConfiguration fLaunchConfig;		// Launch Configuration for the debug sessions
	private static final String SEPARATOR = ":";

	// Memory Block retrieval used by this session
	private DsfMemoryBlockRetrieval fMemRetrieval;

	protected BundleContext getBundleContext() {
		return CCSDebugPlugin.getBundleContext();
	}

	public MemoryService(DsfSession session, ILaunchConfiguration launchConfig) {
		super(session);
		fLaunchConfig = launchConfig;
	}

	/**
	 * Initialize the service
	 */
	@Override
	public void initialize(final RequestMonitor rm) {
		// Registration in doInitialize runs only after the base initialization succeeds; if it
		// fails, rm receives that failure and the service is never registered.
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);
			}
		});
	}

	private void doInitialize(final RequestMonitor rm) {
	    // Register this service under the memory service interfaces
		register(new String[] {
		    IMemory.class.getName(),
		    IMemorySpaces.class.getName(),
		    MemoryService.class.getName()
		},
		new Hashtable<String,String>());

		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
	    // The retrieval field is never assigned in this class, so blocks are saved only if it was
	    // set elsewhere.
	    if (fMemRetrieval != null) {
	        fMemRetrieval.saveMemoryBlocks();
	    }

		// The service is unregistered before the base shutdown completes rm.
		unregister();
		super.shutdown(rm);
	}

    /**
     * The pattern and every other argument are ignored; the caller sees success.
     */
    public void fillMemory(IMemoryDMContext ctx, IAddress address, long offset, int wordSize, int count, byte[] pattern, RequestMonitor rm) {
        // Not supported; the request completes without doing anything
        rm.done();
    }

    /**
     * Reads a section of memory. If the context is a memory space context, its memory space ID
     * selects the memory page to read from; otherwise page 0 is used.
     *
     * @param ctx		The memory context to be used.
     * @param address	The Address from which the information should be fetched
     * @param offset	The offset to be applied.
     * @param wordSize	The size of the word in bytes (for example, if we want to read an array of shorts, word size
     * 					will be 2).
     * @param count		The number of words to read (continuing the previous example, if wordSize is 2 and we ask
     * 					for a count of 100 we are going to get back 200 bytes of data.
     * @param rm		The object to use to return the read data back to the calling function.
     */
    public void getMemory(IMemoryDMContext ctx, IAddress address, long offset, int wordSize, int count, DataRequestMonitor<MemoryByte[]> rm) {
        String memorySpaceId = null;
        IMemoryDMContext dmContext = ctx;

        // Check the type of incoming context
        if (ctx instanceof GdbMemoryBlock.MemorySpaceDMContext) {
			// For a memory space context, take its memory space ID and its parent memory context
			memorySpaceId = ((GdbMemoryBlock.MemorySpaceDMContext) ctx).getMemorySpaceId();
			// A memory space context is expected to wrap the memory context as its first parent;
			// if that parent is not an IMemoryDMContext, the original context is kept and the
			// ancestor search below starts from it.
			IDMContext context = ((GdbMemoryBlock.MemorySpaceDMContext) ctx).getParents()[0];
			if (context instanceof IMemoryDMContext) {
					dmContext = (IMemoryDMContext)context;
			}
		}

		// Resolve the thread context
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(dmContext, ThreadDMContext.class);
        // A request with no thread ancestor fails with code 10002 and never reaches a memory
        // server.
        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Get the memory context for the task (this is what holds the memory-server for that task)
        MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
        if (memoryCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_memory);
            return;
        }

        // Resolve the memory page -- if that is what we wanted instead
        // 0 is our default page
        short memoryPage = 0;
        // A null or empty memory space ID keeps page 0, so plain memory contexts and space
        // contexts without an ID read the same page.
        if (memorySpaceId != null && memorySpaceId.length() > 0) {
        	// The page index is narrowed to a short, so an index outside the short range would
        	// wrap to a different page.
        	memoryPage = (short)threadCtx.getMemoryPageIndex(memorySpaceId);
        }

		// Perform the read on the resolved memory page
        memoryCtx.getMemory(address, memoryPage, offset, wordSize, count, rm);
    }

	/**
	 * Fetches memory from the target through the memory context of the owning task.
	 *
	 * @param ctx 			Memory context; must have a thread context as ancestor.
	 * @param address		Memory address to fetch
	 * @param count			The amount of memory to fetch
	 * @param dataReqParams	The request parameters.
	 * @param clientRequesthandler	The client handling the memory request.
	 * @param rm			The data request monitor which receives the read data.
	 */
	@Override
	public void getMemory(IMemoryDMContext ctx, IAddress address, int count, MemoryRequestParameters dataReqParams, IMemoryRequestClient clientRequesthandler, DataRequestMonitor<Object> rm) {
		// Resolve the thread context
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Get the memory context for the task (this is what holds the memory-server for that task)
        MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
        if (memoryCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_memory);
            return;
        }

		// The request monitor is passed on, so the memory context completes it.
		memoryCtx.getMemory(address, count, dataReqParams, clientRequesthandler, rm);
	}

    /**
     * Fetches memory from the target and returns it converted into tiles, using
     * {@link TileConversionParameters} for the translation of the memory bytes.
     *
     * @param ctx 									Memory context; must have a thread context as ancestor.
     * @param address								Memory address to fetch
     * @param count									The amount of memory to fetch
     * @param dataReqParams							The request parameters.
     * @param tileConversionParams					The tile conversion parameters.
     * @param clientRequesthandler					The client handling the memory request.
     * @param rm									The data request monitor which receives the result.
     */
    @Override
    public void getTiledMemory(IMemoryDMContext ctx,
                               IAddress address,
                               int count,
                               MemoryRequestParameters dataReqParams,
                               TileConversionParameters tileConversionParams,
                               ITiledMemoryRequestClient clientRequesthandler,
                               DataRequestMonitor<Object> rm) {
        // Resolve the thread context
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Get the memory context for the task (this is what holds the memory-server for that task)
        MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
        if (memoryCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_memory);
            return;
        }

        memoryCtx.getTiledMemory(address, count, dataReqParams, tileConversionParams, clientRequesthandler, rm);
    }

    /**
     * Writes words to the target memory. If the context is a memory space context, its memory space ID
     * selects the memory page to write to; otherwise page 0 is used.
     *
     * @param ctx			Memory context.
     * @param address		Memory address to start from relative to the ctx
     * @param offset		The offset to be applied.
     * @param wordSize		The size of the word in bytes (for example, if we want to write an array of shorts, word size will be 2).
     * @param count			The number of words to write (continuing the previous example, if wordSize is 2 and we ask for a count of 100,
     * 		we will write 200 bytes of data.
     * @param buffer		The data to be written.
     * @param rm			The request monitor.
     */
    public void setMemory(IMemoryDMContext ctx, IAddress address, long offset,
                          int wordSize, int count, byte[] buffer, RequestMonitor rm) {
    	String memorySpaceId = null;
        IMemoryDMContext dmContext = ctx;
        // Check the type of incoming context
        if (ctx instanceof GdbMemoryBlock.MemorySpaceDMContext) {
			// For a memory space context, take its memory space ID
			memorySpaceId = ((GdbMemoryBlock.MemorySpaceDMContext)ctx).getMemorySpaceId();
			IDMContext context = ((GdbMemoryBlock.MemorySpaceDMContext)ctx).getParents()[0];
			if (context instanceof IMemoryDMContext) {
					dmContext = (IMemoryDMContext)context;
			}
		}

		// Resolve the thread context
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Get the memory context for the task (this is what holds the memory-server for that task)
        MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
        if (memoryCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_memory);
            return;
        }

		// Resolve the memory page -- if that is what we wanted instead
        // 0 is our default page
        short memoryPage = 0;
        if (memorySpaceId != null && memorySpaceId.length() > 0) {
        	memoryPage = (short)threadCtx.getMemoryPageIndex(memorySpaceId);
        }

        // Do the write
        memoryCtx.setMemory(address, memoryPage, offset, wordSize, count, buffer, rm);
    }

	/**
	 * Writes data given as a string to the target memory through the memory context of the owning task.
	 *
	 * @param ctx			Memory context; must have a thread context as ancestor.
	 * @param address		Memory address to write to
	 * @param data			The data to write
	 * @param dataReqParams	The request parameters.
	 * @param clientRequestHandler	The client handling the memory request.
	 * @param rm			The data request monitor.
	 */
	@Override
	public void setMemory(IMemoryDMContext ctx, IAddress address,
			              String data, MemoryRequestParameters dataReqParams,
			              IMemoryRequestClient clientRequestHandler, DataRequestMonitor<Object> rm) {
		// Resolve the thread context
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
        if (threadCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_thread);
            return;
        }

        // Get the memory context for the task (this is what holds the memory-server for that task)
        MemoryDMContext memoryCtx = threadCtx.getMemoryDMContext();
        if (memoryCtx == null) {
            CCSDebugPlugin.failRequest(rm, 10002, CCSDebugMessages.Context_invalid_memory);
            return;
        }

        // Do the write
        memoryCtx.setMemory(address, data, dataReqParams, clientRequestHandler, rm);
	}

	/**
    * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces#encodeAddress(java.lang.String, java.lang.String)
    */
    public String encodeAddress(String expression, String memorySpaceID) {
        String retValue = "";

        // A null or empty space ID yields the bare expression with no separator, which
        // decodeAddress turns back into an empty space ID.
        if (memorySpaceID != null && memorySpaceID.length() > 0) {
            retValue = memorySpaceID + SEPARATOR;
        }
        retValue += expression;

        return retValue;
    }

    /**
    * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces#decodeAddress(java.lang.String)
    */
	public DecodeResult decodeAddress(String encodedAddress) throws CoreException {
        // The last separator splits the address, so only the final ":" divides the space ID from
        // the expression. For example, "a:b:0x100" gives space ID "a:b" and expression "0x100".
        int index = encodedAddress.lastIndexOf(SEPARATOR);

        // With no separator the space ID stays empty rather than null; getMemory and setMemory
        // treat an empty ID as page 0.
        String memorySpaceID = "";

        String expression = null;

        if (index == -1) {
            expression = encodedAddress;
        }
        else {
            memorySpaceID = encodedAddress.substring(0, index);
            expression = encodedAddress.substring(index + SEPARATOR.length());
        }

        return new MemoryServiceAddressDecodeResult(expression, memorySpaceID);
	}

    /**
     * Get the available list of memory spaces.
     *
     * @param ctx The context used to identify the available memory spaces list
     *
     * @param rm  The data request monitor that gets called with a String[]
     */
	public void getMemorySpaces(IDMContext ctx, DataRequestMonitor<String[]> rm) {
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);

        if (threadCtx != null) {
        	//Return the memory page Ids
            rm.setData(threadCtx.getMemorySpaces());
        }
        else {
            // Without a thread ancestor the request still succeeds, with an empty list rather than
            // a failure.
            rm.setData(new String[0]);
        }
        rm.done();
	}

    /**
     * Memory block requests always include a memory space ID as part of the
     * encoded memory block address.
     */
	public boolean creatingBlockRequiresMemorySpaceID() {
		// Every memory block address therefore carries a space ID, in the form built by
		// encodeAddress.
		return true;
	}

	// IGDBMemory interface
	// --------------------
    /**
	 * Get the size of the address in bytes.
	 */
    public int getAddressSize(IMemoryDMContext context) {
		// An empty space ID is what getMemoryPageIndex receives for a plain thread context.
		String memSpaceId = "";
		ThreadDMContext tdm = null;

    	// Only memory space contexts and thread contexts are resolved; any other context falls
    	// through to the default.
    	if (context instanceof GdbMemoryBlock.MemorySpaceDMContext) {
			memSpaceId = ((GdbMemoryBlock.MemorySpaceDMContext)context).getMemorySpaceId();
			tdm = ((ThreadDMContext)DMContexts.getAncestorOfType(context, ThreadDMContext.class));
		}
		else if (context instanceof ThreadDMContext) {
			tdm = (ThreadDMContext)context;
		}

	    if (tdm != null) {
	    	// The return value is discarded; the call is made only for its effect on the thread
	    	// context before the server is queried.
	    	tdm.getMemoryPagesDMData();

	    	// getMemoryDMContext is not null-checked here, unlike the request paths that fail on a
	    	// missing memory context.
	    	IMemoryServer server = tdm.getMemoryDMContext().getMemoryServer();
	    	if (server != null) {
	    		// The bus width is in bits and is rounded up to whole bytes. For example, a width
	    		// of 22 gives 22/8.0 = 2.75, which rounds up to 3 bytes, and a width of 32 gives
	    		// 4.
	    		return (int) Math.ceil(server.getMaxAddressBusWidth((short)tdm.getMemoryPageIndex(memSpaceId), EnumMemoryViews.CPU_MEMORY_VIEW)/8.0);
	    	}
	    }
	    // If everything else fails, return 4 bytes as the address size
	    return 4;
    }

	/**
	 * Returns true if the memory page selected by the context is Big Endian.
	 *
	 * @param context - A memory space context or a thread context.
	 * @return true for Big Endian, false otherwise
	 */
	public boolean isBigEndian(IMemoryDMContext context) {
		// An empty space ID is passed to getMemoryPageIndex when the context is a thread context.
		String memSpaceId = "";
		ThreadDMContext tdm = null;

    	if (context instanceof GdbMemoryBlock.MemorySpaceDMContext) {
			memSpaceId = ((GdbMemoryBlock.MemorySpaceDMContext)context).getMemorySpaceId();
			tdm = ((ThreadDMContext)DMContexts.getAncestorOfType(context, ThreadDMContext.class));
		}
		else if (context instanceof ThreadDMContext) {
			tdm = (ThreadDMContext)context;
		}

		if (tdm != null) {
			// The byte order is looked up per memory page, so different pages of one task can
			// report different endianness.
			return tdm.getTask().isBigEndian((short)tdm.getMemoryPageIndex(memSpaceId));
		}

		// Return little endian as default
	    return false;
	}

	/**
	 * rm is never completed here, so a caller waiting on it will not be notified.
	 */
	public void initializeMemoryData(IMemoryDMContext ctx, RequestMonitor rm) {
		// Nothing to initialize
	}

	/**
	 * Result of decoding an encoded address into its memory space ID and expression.
	 */
	class MemoryServiceAddressDecodeResult extends java.lang.Object implements IMemorySpaces.DecodeResult {
	    /**
	     * The fields are filled once by the constructor; the space ID is never null when the
	     * object comes from decodeAddress.
	     */
	    String memorySpaceId = null;
	    String expression = null;

	    MemoryServiceAddressDecodeResult(String expression, String memorySpace) {
	        this.memorySpaceId = memorySpace;
	        this.expression = expression;
	    }

	    /* (non-Javadoc)
	     * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces.DecodeResult#getMemorySpaceId()
	     */
		public String getMemorySpaceId() {
	        return this.memorySpaceId;
	    }

	    /* (non-Javadoc)
	     * @see org.eclipse.cdt.dsf.debug.service.IMemorySpaces.DecodeResult#getExpression()
	     */
		public String getExpression() {
	        return this.expression;
	    }
	}

}
