/*
 * Serves memory reads, memory writes and C expression evaluations for one debug task, and keeps a
 * lazily built model of its target: cache hierarchies and view lists per page, registers and the
 * MMU. Each request gets a descriptor whose id comes from a counter shared by all servers. The
 * request goes to the engine's memory access or expression evaluator, and the engine's callback
 * later fills or fails the descriptor before the client is told. Once a refresh client has
 * registered, the task's halt, run, refresh, symbol, connect and disconnect events flush the
 * cached model and raise the refresh event before each client is told. After dispose, new requests
 * are refused with an error code.
 */
package com.ti.ccstudio.debug.memoryserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.ti.ccstudio.debug.memoryserver.analyzers.MemoryAnalyzeDataDifferences;
import com.ti.ccstudio.debug.memoryserver.analyzers.MemoryAnalyzeProgramDifferences;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_CacheBoundaryMarkerOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelVisibilityOptionList;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLevel;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryRefreshRequiredEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryViewList;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.DspMemoryOfItems;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.MemoryRWHandler;
import com.ti.ccstudio.debug.memoryserver.target.MmuHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.RegisterListReader;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITransaction;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

/**
 * The memory server of one debug task. Reads and writes go through the task's memory access of
 * the debug engine; a memory item is as many addressable units (MAUs) as its value type is wide,
 * least significant unit first.
 */
public class MemoryServer implements IMemoryServer {

	/**
	 * Static, so request ids are unique across every server in the process. They start at 1.
	 */
	private static final AtomicLong nextRequestId = new AtomicLong(1);

	private final IDspTask task;
	/**
	 * getMemoryHierarchyHandler adds each page's cache and analysis options here the first time
	 * that page is built.
	 */
	private final ClientConfigOptions clientConfigOptions = new ClientConfigOptions();
	/**
	 * Volatile, so a dispose on one thread is seen by requests and refreshes started on others.
	 */
	private volatile boolean disposed;

	public MemoryServer(IDspTask task) {
		this.task = task;
		this.targetHdlr = new TargetHandler(task);
	}

	public IDspTask getDspTask() {
		return task;
	}

	/**
	 * @return the server's client options, with the cache, cache line marker and memory analysis
	 *         options of the target's pages
	 */
	@Override
	public ClientConfigOptions getClientConfigOptions() {
		// Building each page's handler adds that page's options as a side effect, so the options
		// returned cover every page. For a target with 2 pages, pages 0 and 1 are built.
		for (short page = 0; page < targetHdlr.getInfo().getNumMemoryPages(); page++) {
			getMemoryHierarchyHandler(page);
		}
		return clientConfigOptions;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		// The flag is set first, so requests arriving during disposal are refused rather than
		// started.
		disposed = true;
		onMemoryRefreshRequiredEvent.dispose();
		// Open refresh transactions are ended so the engine holds no refresh state for this
		// server. A token later passed to endRefresh then finds nothing and is ignored.
		synchronized (openRefreshes) {
			for (ITransaction t : openRefreshes.values()) {
				t.dispose();
			}
			openRefreshes.clear();
		}
	}

	/**
	 * Only stored and returned here; it is 5000 until set.
	 */
	private volatile int continuousRefreshInterval = 5000;

	@Override
	public void setContinuousRefreshInterval(int interval) {
		continuousRefreshInterval = interval;
	}

	@Override
	public int getContinuousRefreshInterval() {
		return continuousRefreshInterval;
	}

	@Override
	public int getNumMAUsPerMemoryItem(MemoryRequestParameters params) {
		// An engine value of the type is made only to ask its size, then disposed. The result is
		// at least 1, so a type the engine sizes as 0 still takes one MAU and addresses keep
		// advancing.
		IDspValue value = task.getMemoryAccess().createDspValue(params.getDSPValueType().toEngineType(), 0);
		int size = Math.max(1, value.sizeOf());
		value.dispose();
		return size;
	}

	@Override
	public int getMaxAddressBusWidth(short memoryPage, EnumMemoryViews view) {
		// The bit width of the engine's pointer type, whatever page or view is asked for.
		return task.getMemoryAccess().createDspValue(IDspValue.Type.POINTER, 0).bitSizeOf();
	}

	@Override
	public EnumMemoryRequestErrorCodes requestTargetMemoryRead(Object requester, final long startAddress, final int count,
			final MemoryRequestParameters params, final IMemoryRequestClient client, Object clientTag, long[] requestId,
			String[] errorInfo) {
		// The end address is inclusive: 4 items of 2 MAUs from 0x100 end at 0x107. The count is
		// widened to long before multiplying, so a large count times the item size does not
		// overflow int.
		final MemoryRequestDescriptor descriptor = new MemoryRequestDescriptor(nextRequestId.getAndIncrement(),
				startAddress, startAddress + (long) count * getNumMAUsPerMemoryItem(params) - 1, clientTag);
		// The id goes back through the one-element array, because the return value is the error
		// code.
		requestId[0] = descriptor.getRequestId();
		return read(descriptor, startAddress, count, params, errorInfo, new Runnable() {
			public void run() {
				if (client != null) {
					// The length reported is end minus start plus 1, which is the MAU count of the
					// request: 8 in the example above.
					client.onMemoryRequestCompleteHandler(descriptor, startAddress,
							descriptor.getEndAdrs() - startAddress + 1);
				}
			}
		});
	}

	@Override
	public EnumMemoryRequestErrorCodes requestTiledTargetMemoryRead(Object requester, MemoryRequestParameters params,
			final TileConversionParameters tileConversionParams, final ITiledMemoryRequestClient client,
			Object clientTag, long[] requestId, String[] errorInfo) {
		// A tile is read as one contiguous block of width times height items from its start
		// address. The conversion parameters go back to the client unchanged.
		int count = tileConversionParams.getWidth() * tileConversionParams.getHeight();
		long start = tileConversionParams.getStartAddress();
		final MemoryRequestDescriptor descriptor = new MemoryRequestDescriptor(nextRequestId.getAndIncrement(),
				start, start + (long) count * getNumMAUsPerMemoryItem(params) - 1, clientTag);
		requestId[0] = descriptor.getRequestId();
		return read(descriptor, start, count, params, errorInfo, new Runnable() {
			public void run() {
				if (client != null) {
					client.onTiledMemoryRequestCompleteHandler(descriptor, tileConversionParams);
				}
			}
		});
	}

	private EnumMemoryRequestErrorCodes read(final MemoryRequestDescriptor descriptor, final long startAddress,
			final int count, MemoryRequestParameters params, String[] errorInfo, final Runnable completed) {
		// The parameters are attached before any check, so the descriptor carries them whatever
		// the outcome.
		descriptor.setMemoryRequestParameters(params);
		if (disposed) {
			errorInfo[0] = "The memory server is disposed."; //$NON-NLS-1$
			return EnumMemoryRequestErrorCodes.SERVER_DISPOSED;
		}
		final int maus = getNumMAUsPerMemoryItem(params);
		IMemoryAccess access = task.getMemoryAccess();
		// One engine block covers count times maus units at the start address on the request's
		// page. If it cannot be created, the error is returned and the client is never called.
		IDspMemory memory = access.createDspMemory(access.createDspValue(IDspValue.Type.POINTER, startAddress),
				count * maus, params.getMemoryPage());
		if (memory == null) {
			errorInfo[0] = "Memory at address " + startAddress + " cannot be read."; //$NON-NLS-1$ //$NON-NLS-2$
			return EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED;
		}
		// A single unsigned char value is reused as the buffer that fetches each MAU in turn.
		final IDspValue unit = access.createDspValue(IDspValue.Type.UCHAR, 0);
		access.requestMemoryRead(memory, new IObjectEventListener<IMemoryAccessEventData>() {
			public void onEvent(IMemoryAccessEventData data) {
				// An aborted request, or one with no memory, fails the descriptor. completed.run()
				// still follows, so the client hears either way.
				if (data.wasRequestAborted() || data.getMemory() == null) {
					descriptor.fail(EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED,
							"The memory request was aborted."); //$NON-NLS-1$
				} else {
					IMemoryItem[] items = new IMemoryItem[count];
					for (int i = 0; i < count; i++) {
						long value = 0;
						// Units are taken from the highest offset down and shifted in, so the
						// lowest-addressed unit ends least significant. Units 0x34 at offset 0 and
						// 0x12 at offset 1 give 0x1234. Each unit is masked to 8 bits, and a long
						// holds at most 8 of them.
						for (int j = maus - 1; j >= 0; j--) {
							data.getMemory().getDspValue(unit, i * maus + j);
							value = (value << 8) | (unit.toLongLong() & 0xFF);
						}
						// Item i sits at start + i × maus; with 2 MAUs from 0x100, item 3 is at
						// 0x106.
						items[i] = new Item(startAddress + (long) i * maus, value);
					}
					descriptor.getMemoryUpdateInfo().setDspMemoryObj(
							new DspMemoryOfItems(data.getMemory(), items));
					descriptor.complete(items);
				}
				completed.run();
			}
		});
		// OK means only that the read was queued; the outcome arrives in the callback.
		return EnumMemoryRequestErrorCodes.OK;
	}

	@Override
	public EnumMemoryRequestErrorCodes requestTargetMemoryWrite_String(Object requester, final long address,
			String data, MemoryRequestParameters params, final IMemoryRequestClient client, Object clientTag,
			long[] nextAddress, String[] errorInfo) {
		if (disposed) {
			errorInfo[0] = "The memory server is disposed."; //$NON-NLS-1$
			return EnumMemoryRequestErrorCodes.SERVER_DISPOSED;
		}
		long value;
		try {
			// The text is trimmed, then parsed by the request's format, Q value and type. A
			// NumberFormatException becomes an error code, with the text quoted in errorInfo.
			value = parse(data.trim(), params.getDSPStringFormat(), params.getQValue(), params.getDSPValueType());
		} catch (NumberFormatException e) {
			errorInfo[0] = "'" + data + "' is not a value in the format " + params.getDSPStringFormat(); //$NON-NLS-1$ //$NON-NLS-2$
			return EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED;
		}
		int maus = getNumMAUsPerMemoryItem(params);
		IMemoryAccess access = task.getMemoryAccess();
		// The block covers exactly one item, so each call writes one memory item.
		IDspMemory memory = access.createDspMemory(access.createDspValue(IDspValue.Type.POINTER, address), maus,
				params.getMemoryPage());
		if (memory == null) {
			errorInfo[0] = "Memory at address " + address + " cannot be written."; //$NON-NLS-1$ //$NON-NLS-2$
			return EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED;
		}
		IDspValue unit = access.createDspValue(IDspValue.Type.UCHAR, 0);
		// Bytes go in least significant first, mirroring the read loop, so a written value reads
		// back the same. 0x1234 with 2 MAUs stores 0x34 at offset 0 and 0x12 at offset 1.
		for (int j = 0; j < maus; j++) {
			unit.assignLong((value >>> (8 * j)) & 0xFF);
			memory.setDspValue(unit, j);
		}
		// nextAddress is set before the write completes, so a caller can move on to the following
		// item at once.
		nextAddress[0] = address + maus;
		final MemoryRequestDescriptor descriptor = new MemoryRequestDescriptor(nextRequestId.getAndIncrement(),
				address, address + maus - 1, clientTag);
		// Copied to a final local so the listener can put the value into the completed item.
		final long written = value;
		access.requestMemoryWrite(memory, new IObjectEventListener<IMemoryAccessEventData>() {
			public void onEvent(IMemoryAccessEventData event) {
				if (event.wasRequestAborted() || event.getMemory() == null) {
					descriptor.fail(EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED,
							"The memory request was aborted."); //$NON-NLS-1$
				} else {
					descriptor.complete(new IMemoryItem[] { new Item(address, written) });
				}
				// The client is told after either outcome, directly inside the listener.
				if (client != null) {
					client.onMemoryRequestCompleteHandler(descriptor, address,
							descriptor.getEndAdrs() - address + 1);
				}
			}
		});
		return EnumMemoryRequestErrorCodes.OK;
	}

	/**
	 * Reads a value entered in the given style, as {@link DataTypeFormat#format(long, short)}
	 * writes it: hex as 0x1F (C style) or 1F or 1Fh (TI style), integers in decimal (a C-style hex
	 * value is also taken) times 2^qValue, a character in quotes or as itself, packed characters
	 * (the first the most significant), binary digits, floating point as the type's bits.
	 */
	static long parse(String text, EnumStringFormatStyle style, short qValue, EnumDspValueType type) {
		switch (style) {
		case TI_STYLE_HEX:
			// A trailing h or H marks TI hex, so "1Fh" gives 31. A 0x prefix goes to parseC, and
			// anything else is read as bare hex, so "1F" also gives 31.
			if (text.endsWith("h") || text.endsWith("H")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new BigInteger(text.substring(0, text.length() - 1), 16).longValue();
			}
			return text.startsWith("0x") || text.startsWith("0X") ? parseC(text) : new BigInteger(text, 16).longValue(); //$NON-NLS-1$ //$NON-NLS-2$
		case SIGNED_INTEGER:
		case UNSIGNED_INTEGER:
			// With a positive Q value, a decimal is scaled and rounded half up: "1.5" at qValue 4
			// gives 1.5 × 16 = 24. A 0x value is taken as raw bits and is not scaled.
			if (qValue > 0 && !text.startsWith("0x") && !text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new BigDecimal(text).multiply(new BigDecimal(BigInteger.ONE.shiftLeft(qValue)))
						.setScale(0, RoundingMode.HALF_UP).longValue();
			}
			return parseC(text);
		case BINARY:
			// Binary digits with an optional 0b prefix: "0b101" gives 5.
			return new BigInteger(text.startsWith("0b") ? text.substring(2) : text, 2).longValue(); //$NON-NLS-1$
		case CHARACTER:
		case PACKED_CHAR:
			// Quotes are stripped only when the text has at least three characters, so "'" or "''"
			// alone is taken as itself.
			String c = text.length() >= 3 && text.startsWith("'") && text.endsWith("'") ? text.substring(1, text.length() - 1) : text; //$NON-NLS-1$ //$NON-NLS-2$
			// A character takes one byte, and packed characters take at most one per byte of the
			// type, so a 32-bit type allows 4. Empty text is rejected.
			if (c.length() == 0 || c.length() > (style == EnumStringFormatStyle.CHARACTER ? 1 : DataTypeFormat.getBitSize(type) / 8)) {
				throw new NumberFormatException(text);
			}
			long chars = 0;
			for (int i = 0; i < c.length(); i++) {
				// Each character is cut to its low 8 bits and shifted in, so the first ends most
				// significant: "AB" gives 0x4142.
				chars = (chars << 8) | (c.charAt(i) & 0xFF);
			}
			return chars;
		case REAL:
		case SCIENTIFIC:
			// A 64-bit type stores the double's bits. Any other width stores the float's bits,
			// masked to 32 bits so the sign does not spread into the upper half.
			return DataTypeFormat.getBitSize(type) == 64 ? Double.doubleToLongBits(Double.parseDouble(text))
					: Float.floatToIntBits(Float.parseFloat(text)) & 0xFFFFFFFFL;
		default:
			// Formats not listed above are read as C integers.
			return parseC(text);
		}
	}

	private static long parseC(String text) {
		if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			// BigInteger.longValue keeps only the low 64 bits of a larger number, so
			// 0x10000000000000001 gives 1.
			return new BigInteger(text.substring(2), 16).longValue();
		}
		return new BigInteger(text).longValue();
	}

	// ---- Target model: device description, caches, registers, MMU and client events ----

	/** The server's access to its target. */
	public final TargetHandler targetHdlr;
	/**
	 * Built per page on first use. A flush clears their contents but keeps the entries.
	 */
	private final Map<Short, MemoryHierarchyHandler> hierarchies = new HashMap<Short, MemoryHierarchyHandler>();
	private final Map<Short, MemoryViewList> physicalViews = new HashMap<Short, MemoryViewList>();
	private RegisterList registers;
	private MmuHandler mmuHandler;
	private final List<IClientRefreshRequiredEventHandler> refreshClients = new CopyOnWriteArrayList<IClientRefreshRequiredEventHandler>();
	private final List<IMemoryHierarchyUpdatedEventHandler> hierarchyClients = new CopyOnWriteArrayList<IMemoryHierarchyUpdatedEventHandler>();
	/**
	 * The user whose events the server listens to. It is non-null once listenToTarget has attached
	 * its listeners, which stops them from being attached twice.
	 */
	private IDspUser eventUser;

	public TargetHandler getTargetHdlr() {
		return targetHdlr;
	}

	/**
	 * @return the number of the server's core: its index in the device description, 0 when it has
	 *         none
	 */
	public int getCoreNumber() {
		String name = task.getName();
		// The core number is the digits after the last underscore of the task name: "CPU_3" gives
		// 3. A null name, a name with no underscore, or a tail that is not a number gives 0.
		int i = name == null ? -1 : name.lastIndexOf('_');
		try {
			return i < 0 ? 0 : Integer.parseInt(name.substring(i + 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public synchronized MemoryHierarchyHandler getMemoryHierarchyHandler(
			short page) {
		MemoryHierarchyHandler h = hierarchies.get(Short.valueOf(page));
		if (h == null) {
			// The first request for a page builds its handler. If the page has caches, the shared
			// options get a visibility entry per cache, a boundary marker per cache level, and an
			// analysis option with the program and data difference analyzers.
			h = new MemoryHierarchyHandler(targetHdlr, page);
			hierarchies.put(Short.valueOf(page), h);
			ConfigOption_MemoryLevelVisibilityOptionList levels = new ConfigOption_MemoryLevelVisibilityOptionList();
			for (MemoryTypeDescriptor m : h.getListOfTargetCaches()) {
				levels.add(new ConfigOption_MemoryLevelEnable(m));
			}
			if (levels.size() > 0) {
				clientConfigOptions.add(levels);
				ConfigOption_CacheBoundaryMarkerOptionList markers = new ConfigOption_CacheBoundaryMarkerOptionList();
				for (MemoryTypeDescriptor m : h.getListOfTargetCaches()) {
					markers.addMemoryLevel(m.getMemoryLevelIndex());
				}
				clientConfigOptions.add(markers);
				// The analysis option starts enabled or disabled as the options already say.
				ConfigOption_MemoryAnalysisEnable analysis = new ConfigOption_MemoryAnalysisEnable(
						clientConfigOptions.isMemoryAnalysisEnabled());
				analysis.addAnalyzer(new MemoryAnalyzeProgramDifferences(h));
				analysis.addAnalyzer(new MemoryAnalyzeDataDifferences(h));
				clientConfigOptions.add(analysis);
			}
			// Runs for every new page. Virtual memory support follows whether the MMU driver is
			// aware, which builds the MMU handler if it is not built yet.
			clientConfigOptions.setVirtualMemorySupported(isPhysicalMemorySupported());
		}
		return h;
	}

	/**
	 * @return the cache of that level on the page, or null
	 */
	public MemoryTypeDescriptor getMemoryTypeDescriptorForCache(
			short page, EnumCacheLevel cacheLevel) {
		for (MemoryTypeDescriptor m : getMemoryHierarchyHandler(page)
				.getListOfTargetCaches()) {
			// The first cache whose level index maps to the requested level is returned.
			if (EnumCacheLevel.fromEnumMemoryLevelIndex(m.getMemoryLevelIndex()) == cacheLevel) {
				return m;
			}
		}
		return null;
	}

	/**
	 * @return whether a cache of the page has a tag RAM the server can decode
	 */
	public boolean isCacheTagRamDecodingSupported(short page) {
		for (MemoryTypeDescriptor m : getMemoryHierarchyHandler(page)
				.getListOfTargetCaches()) {
			if (m.isCacheTagRamDecodingSupported()) {
				return true;
			}
		}
		return false;
	}

	public synchronized RegisterList getListOfRegisterHandlers() {
		if (registers == null) {
			// Read once, on the first call. A flush invalidates the list's contents but keeps the
			// object.
			registers = RegisterListReader.read(targetHdlr);
		}
		return registers;
	}

	public synchronized MmuHandler getMmuHandler() {
		if (mmuHandler == null) {
			XmlDeviceInfoHandler xml = targetHdlr.getInfo().getXmlDeviceInfoHandler();
			// Built once, from the device description's memory management entry for the active
			// core, and handed the register list, which is built first if needed.
			mmuHandler = new MmuHandler(
					DeviceXMLReader.getInstance(targetHdlr.getInfo().getMemoryServerXmlPath())
							.getMemoryManagementInfoItem(xml, xml.getPathToActiveDeviceCore()),
					getListOfRegisterHandlers());
		}
		return mmuHandler;
	}

	/**
	 * @return whether the target has an MMU, so physical memory differs from what the CPU sees
	 */
	public boolean isPhysicalMemorySupported() {
		// Builds the MMU handler on first use.
		return getMmuHandler().isDriverMmuAware();
	}

	/**
	 * @return whether the MMU can be switched off (the device description says so)
	 */
	public boolean isMmuBypassSupported() {
		// Reads the device description again on each call rather than going through getMmuHandler.
		XmlDeviceInfoHandler xml = targetHdlr.getInfo().getXmlDeviceInfoHandler();
		DeviceXMLReader.MemoryManagementInfoItem info = DeviceXMLReader
				.getInstance(targetHdlr.getInfo().getMemoryServerXmlPath())
				.getMemoryManagementInfoItem(xml, xml.getPathToActiveDeviceCore());
		// Only an explicit "true", in any letter case, enables bypass. A missing entry or any
		// other value gives false.
		return info != null && "true".equalsIgnoreCase(info.canBeDisabled); //$NON-NLS-1$
	}

	public synchronized MemoryViewList getMemoryViewListForPage(
			EnumMemoryViews view, short page) {
		// Lists are keyed by page alone and created empty on first request.
		MemoryViewList list = physicalViews.get(Short.valueOf(page));
		if (list == null) {
			list = new MemoryViewList();
			physicalViews.put(Short.valueOf(page), list);
		}
		return list;
	}

	public MemoryRWHandler getMemoryRWHandlerForPage(short page) {
		// Reads and writes go through cache 0 of the page's view list.
		return new MemoryRWHandler(
				getMemoryViewListForPage(EnumMemoryViews.PHYSICAL_MEMORY_VIEW, page).getCache(0));
	}

	/**
	 * @return whether every address of the range lies in the page's address space
	 */
	public boolean isAdrsRangeReadable(short page, long startAdrs, long endAdrs) {
		// Both ends are inclusive, and a reversed range is rejected. With page bounds 0 to 0xFFFF,
		// 0x10 to 0xFFFF is readable but 0x10 to 0x10000 is not.
		return startAdrs <= endAdrs && startAdrs >= targetHdlr.getInfo().getMinAdrsInMemoryPage(page)
				&& endAdrs <= targetHdlr.getInfo().getMaxAdrsInMemoryPage(page);
	}

	/**
	 * @return how many addressable units an item of the value type takes on the page
	 */
	public int getNumMAUsPerMemoryItem(EnumDspValueType valueType, short memoryPage) {
		IDspValue value = task.getMemoryAccess().createDspValue(valueType.toEngineType(), 0);
		int size = Math.max(1, value.sizeOf());
		value.dispose();
		return size;
	}

	public int getNumMAUsPerMemoryItem(IMemoryRequestParameters params) {
		// Casts to the concrete class, so any other implementation of the interface throws
		// ClassCastException.
		return getNumMAUsPerMemoryItem((MemoryRequestParameters) params);
	}

	public int getNumMAUsPerMemoryItem(MemoryRequestDescriptor req) {
		// Uses the descriptor's own count rather than asking the engine for the type's size.
		return req.getNumMAUsPerItem();
	}

	public EnumMemoryRequestErrorCodes requestTargetMemoryRead(Object requester, long startAddress, int count,
			IMemoryRequestParameters params, IMemoryRequestClient client,
			Object clientTag, long[] requestId, String[] errorInfo) {
		// Casts the parameters and hands them to the overload that takes MemoryRequestParameters.
		return requestTargetMemoryRead(requester, startAddress, count, (MemoryRequestParameters) params, client,
				clientTag, requestId, errorInfo);
	}

	/**
	 * Evaluates a C expression on the target; the client is told with the descriptor holding the
	 * value.
	 */
	public EnumMemoryRequestErrorCodes requestCExpressionEvaluation(Object requester, String expression,
			IMemoryRequestParameters params,
			final IMemoryRequestClient client, Object clientTag, long[] requestId, String[] errorInfo) {
		if (disposed) {
			errorInfo[0] = "The memory server is disposed."; //$NON-NLS-1$
			return EnumMemoryRequestErrorCodes.SERVER_DISPOSED;
		}
		// The id comes from the same counter as memory requests, so ids never repeat across the
		// two kinds.
		final CExprRequestDescriptor req = new CExprRequestDescriptor(
				nextRequestId.getAndIncrement(), expression, clientTag);
		requestId[0] = req.getRequestId();
		task.getExpressionEvaluator().requestEvaluation(expression,
				new IObjectEventListener<IExpressionEvaluationData>() {
					public void onEvent(IExpressionEvaluationData data) {
						// A non-zero error code, or missing target data, fails the request with
						// the engine's message. Otherwise the value is stored as a long.
						if (data.getErrorCode() != 0 || data.getTargetData() == null) {
							req.fail(data.getErrorMessage());
						} else {
							req.complete(data.getTargetData().toLongLong());
						}
						if (client != null) {
							client.onCExpressionEvaluationCompleteHandler(req);
						}
					}
				});
		return EnumMemoryRequestErrorCodes.OK;
	}

	/**
	 * Drops what the server holds of target memory (tag RAM, registers, read blocks) and tells
	 * the clients to refresh.
	 */
	public void flushAllHostCachesOfTargetMemory(EnumReasonForRefresh reason) {
		// Only the invalidation holds the server lock. The events are raised after it is released,
		// so a client that reads again from another thread is not kept waiting.
		synchronized (this) {
			for (MemoryHierarchyHandler h : hierarchies.values()) {
				h.invalidate();
			}
			for (MemoryViewList v : physicalViews.values()) {
				v.clear();
			}
			if (registers != null) {
				registers.invalidate();
			}
		}
		RefreshRequiredEventArgs args = new RefreshRequiredEventArgs(
				reason);
		// The internal event goes first, then each registered client in turn. All get the same
		// arguments, and each client is given an event object whose source is the server.
		onMemoryRefreshRequiredEvent.raise(args);
		for (IClientRefreshRequiredEventHandler c : refreshClients) {
			c.handleClientRefreshRequiredEvent(new EventObject(this), args);
		}
	}

	/** Raised, before the clients are told, whenever what the server holds of the target is stale. */
	public final MemoryRefreshRequiredEvent onMemoryRefreshRequiredEvent = new MemoryRefreshRequiredEvent(this);

	/**
	 * Each transaction is its own key, so the token handed out is the transaction itself and
	 * endRefresh finds it by equals.
	 */
	private final Map<Object, ITransaction> openRefreshes = new HashMap<Object, ITransaction>();

	/**
	 * Opens a refresh of a client that reads the target after a refresh event: the debug engine
	 * holds the target's refresh state (e.g. a halted target stays halted for the engine's views)
	 * until the client ends it.
	 *
	 * @return the token to hand to {@link #endRefresh(Object, Object)}, or null when the target
	 *         has no user to refresh
	 */
	public Object beginRefresh(Object client) {
		IDspUser user = targetHdlr.getDspUser();
		// Also null once disposed, so no transaction is opened after dispose has ended the open
		// ones.
		if (disposed || user == null) {
			return null;
		}
		// Each call opens a new transaction, even for a client that already holds one, and each
		// must be ended with its own token.
		ITransaction transaction = user.beginRefresh();
		synchronized (openRefreshes) {
			openRefreshes.put(transaction, transaction);
		}
		return transaction;
	}

	/**
	 * Ends the refresh that {@link #beginRefresh(Object)} opened with the token; a token already
	 * ended, or null, is ignored.
	 */
	public void endRefresh(Object client, Object refreshToken) {
		if (refreshToken == null) {
			return;
		}
		ITransaction transaction;
		synchronized (openRefreshes) {
			// Removing under the lock makes a second endRefresh with the same token, or a call
			// after dispose, do nothing rather than dispose the transaction twice.
			transaction = openRefreshes.remove(refreshToken);
		}
		if (transaction != null) {
			transaction.dispose();
		}
	}

	public void registerForRefreshRequiredCallback(
			IClientRefreshRequiredEventHandler client) {
		if (!refreshClients.contains(client)) {
			refreshClients.add(client);
		}
		// Every registration asks to listen, but listenToTarget attaches its listeners only once,
		// the first time a user is found.
		listenToTarget();
	}

	public void unRegisterForRefreshRequiredCallback(
			IClientRefreshRequiredEventHandler client, boolean isDisposing) {
		// The client stops getting refresh notices, but the target listeners stay attached.
		refreshClients.remove(client);
	}

	public void registerForMemoryHierarchyUpdatedEventCallback(
			IMemoryHierarchyUpdatedEventHandler client) {
		if (!hierarchyClients.contains(client)) {
			hierarchyClients.add(client);
		}
	}

	public void unRegisterForMemoryHierarchyUpdatedEventCallback(
			IMemoryHierarchyUpdatedEventHandler client, boolean isDisposing) {
		hierarchyClients.remove(client);
	}

	/**
	 * Listens once to the task's halt, run, refresh, connect and disconnect events: each flushes
	 * what the server holds and tells the clients why.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private synchronized void listenToTarget() {
		// Returns at once when listeners are already attached. If the target has no user yet, a
		// later registration tries again.
		if (eventUser != null || task == null) {
			return;
		}
		eventUser = targetHdlr.getDspUser();
		if (eventUser == null) {
			return;
		}
		eventUser.onHalt().addIObjectEventListener(new IObjectEventListener() {
			public void onEvent(Object data) {
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.TARGET_HALTED);
			}
		});
		eventUser.onRefreshWithReason().addIObjectEventListener(new IObjectEventListener() {
			public void onEvent(Object data) {
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.TARGET_MEMORY_UPDATE);
			}
		});
		eventUser.onNewSymbols().addIBooleanEventListener(new IBooleanEventListener() {
			public void onEvent(boolean data) {
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.SYMBOL_UPDATE);
			}
		});
		eventUser.onRunning().addISimpleEventListener(new ISimpleEventListener() {
			public void onEvent() {
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.TARGET_RUNNING);
			}
		});
		// The connect event comes from the task's target connection rather than the user. Connect
		// and disconnect also raise the target handler's own events before the flush.
		task.getTargetConnection().onConnected().addISimpleEventListener(new ISimpleEventListener() {
			public void onEvent() {
				targetHdlr.getEventHandler().raiseTargetConnected();
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.TARGET_CONNECTED);
			}
		});
		eventUser.onDisconnected().addISimpleEventListener(new ISimpleEventListener() {
			public void onEvent() {
				targetHdlr.getEventHandler().raiseTargetDisconnected();
				flushAllHostCachesOfTargetMemory(EnumReasonForRefresh.TARGET_DISCONNECTED);
			}
		});
	}

	/**
	 * The address and value of one item as read or written; both are fixed once made.
	 */
	private static final class Item implements IMemoryItem {
		private final long address;
		private final long value;

		Item(long address, long value) {
			this.address = address;
			this.value = value;
		}

		public long getAddress() {
			return address;
		}

		public long getValue() {
			return value;
		}
	}
}
