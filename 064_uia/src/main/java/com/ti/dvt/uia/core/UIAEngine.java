/*
 * Turns the log buffers collected from a UIA session's endpoints into one ordered stream of
 * decoded event records. init() creates a Collector, wraps each session Endpoint in an EPoint, and
 * gives every logger that has a usable decoder a DecoderStream over a claimed buffer, with the
 * decoder picked by logger type. A call to decode() fills one-record caches from the bottom up:
 * DecoderStream.decode reads and sequence-checks one record, EPoint.decode picks one per endpoint,
 * and the engine picks one across endpoints by global time or in round-robin order, as readStyle
 * selects. Gaps, repeats and time reversals are reported through the Error attached to each
 * record. Records are reused objects, so a returned record is overwritten by later decoding of its
 * stream.
 */
package com.ti.dvt.uia.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.uia.datamanagement.Collector;
import com.ti.dvt.uia.datamanagement.UIABuffer;
import com.ti.dvt.uia.dp.KernelObjLookupManager;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ILoggerDecoder;
import com.ti.uia.host.core.ILoggerDecoderFactory;
import com.ti.uia.host.core.InputStream;
import com.ti.dvt.rta.interfaces.IDecoder.InsufficientDataException;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.extensions.loggers.LoggerBuff2Decoder;
import com.ti.uia.host.extensions.loggers.LoggerCircBuffDecoder;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Reads and decodes UIA event data collected from the endpoints of a
 * {@link Session}.
 * <p>
 * Each {@link Endpoint} is wrapped in an EPoint, which holds one
 * DecoderStream per logger. The DecoderStreams read the log buffers claimed
 * from the {@link Collector}. Users querying information about endpoints are
 * encouraged to ask the UIAEngine instance.
 */
public class UIAEngine implements Session.IChangeListener {

    /**
     * Logger type suffixes that addEPoint tests with endsWith to choose a decoder, so a
     * package-qualified type name that ends in one of them matches as well.
     */
    static final String Logger_Buf = "LoggerBuf";
    static final String Logger_Buf2 = "LoggerBuf2";
    static final String Logger_CircBuf = "LoggerCircBuf";
    static final String Logger_ProbePoint = "LoggerProbePoint";
    static final String Logger_StopMode = "LoggerStopMode";
    static final String Logger_SM = "LoggerSM";
    static final String Logger_STM = "LoggerSTM";
    static final String Logger_UART = "LoggerUart";
    static final String Logger_IDLE = "LoggerIdle";
    static final String Logger_STREAMER = "LoggerStreamer";
    static final String Logger_STREAMER2 = "LoggerStreamer2";
    static final String Logger_RunMode = "LoggerRunMode";
    static final String Logger_Min = "LoggerMin";



    /**
     * Selects how EPoint.decode and the engine's decode choose the next record: TimeCorrelate
     * takes the oldest timestamp, while Default and RoundRibbon both rotate through the sources
     * and take the first one that holds a record.
     */
    public enum ReadStyle {
        Default,
        RoundRibbon,
        TimeCorrelate
    }

    /**
     * Priority of a DecoderStream. addLog gives a sync priority only to the stream of the
     * endpoint's sync logger: OnlySync when that logger has at most one module, MixedSync
     * otherwise.
     */
    enum SPriority {
        Normal,
        OnlySync,
        MixedSync
    }

    /**
     * Frame size for sequence wrap-around in SeqTracker: 1 << 16 is 65536, so a sequence number
     * that drops back after 65535 is continued as 65536 and upward.
     */
    static long SixtyFourK = 1 << 16;
    public static final String SYS_ENDPT_STM_1 = "STM";
    public static final int SYS_ENDPT_STM_1_ID = -3;
    // Define system level trace types
    public static final String TraceTypeCPU = "CPU";
    public static final String TraceTypeSYS = "SYS";

    Session uiaSession;
    Collector collector;
    String tempRoot = null;
    String agentName = "EventLog";
    /**
     * Filled at the end of init, after every endpoint's loggers have claimed their buffers.
     */
    ArrayList<Collector.LogBuffer> claimedBuffers;
    /**
     * epoints gives lookup by name while epointArray keeps the order of addition; addEPoint adds
     * to both, and the decode loops and cindexT index epointArray, so the two must change
     * together.
     */
    HashMap<String, EPoint> epoints = new HashMap<String, EPoint>();
    ArrayList<EPoint> epointArray = new ArrayList<EPoint>();
    /**
     * SysEPoint allows grouping sys services such as STM decoder with their own collector
     */
    ArrayList<SysEPoint> sysepointArray = new ArrayList<SysEPoint>();
    ReadStyle readStyle = ReadStyle.TimeCorrelate; /* TimeCorrelate as default */
    /**
     * Bytes consumed by all DecoderStreams, including frame headers and dropped repeats; flush()
     * sets it to the collector's received total, and getBytesOutstanding subtracts it from that
     * total.
     */
    long totalBytesProcessed = 0;
    Properties customProperties = new Properties();

    public Properties getCustomProperties() {
        return customProperties;
    }

    /**
     * This class represents an integer error code with convenient bit masks.
     * 
     */
    public static class Error {

        /**
         * Bit values combined in code: set ORs bits in and clear masks them out. For example
         * set(SeqDiscontinuity) then set(TimeSeqOff) gives code 3, and clear(SeqDiscontinuity)
         * then leaves 2.
         */
        public static int None = 0;
        public static int SeqDiscontinuity = 1;
        public static int TimeSeqOff = 1 << 1;

        int code = 0;

        /**
         * Get the actual error code for this Error
         */
        public int getCode() {
            return code;
        }

        public int set(int vec) {
            code = code | vec;
            return getCode();
        }

        public int clear(int vec) {
            code = code & ~vec;
            return getCode();
        }

        public void reset() {
            code = 0;
            discontinuityData.reset();
        }

        public boolean isNone() {
            return code == 0;
        }

        public boolean isSeqDiscontinuity() {
            return (code & SeqDiscontinuity) != 0;
        }

        public boolean isTimeSeqOff() {
            return (code & TimeSeqOff) != 0;
        }

        /**
         * Only the code bits are copied; discontinuityData keeps its own value rather than taking
         * the source's.
         */
        public void copy(Error src) {
            code = src.code;
        }

        /**
         * Discontinuity Data represent extended information about the
         * Discontinuity error.
         * 
         */
        public static class DiscontinuityData {

            /**
             * Number of records missing before the flagged one, as SeqTracker.update works it out:
             * a jump from sequence 10 to 14 stores 3.
             */
            long numLostElements = 0;

            public void reset() {
                numLostElements = 0;
            }

            public long getNumLostElements() {
                return numLostElements;
            }

            public void setNumLostElements(long numLostElements) {
                this.numLostElements = numLostElements;
            }

        }

        DiscontinuityData discontinuityData = new DiscontinuityData();

        public DiscontinuityData getDiscontinuityData() {
            return discontinuityData;
        }

    }

    /**
     * The session is configured before this engine registers as its listener, so this engine is
     * not notified of that configuration. init() must still be called, since checkEngine needs the
     * collector that init creates before start or decode do anything.
     */
    public UIAEngine(Session.Config uiaConfig) {
        uiaSession = new Session(uiaConfig.getName());
        uiaSession.config(uiaConfig);
        uiaSession.registerChangeListener(this);
    }

    /**
     * Wraps an existing session. As with the other constructor, nothing is built until init()
     * runs, either directly or through onConfigChanged.
     */
    public UIAEngine(Session uiaSession) {
        this.uiaSession = uiaSession;
        uiaSession.registerChangeListener(this);
    }

    /**
     * True while any endpoint still waits for its first sync logger record. EPoint.decode clears
     * an endpoint's flag once that logger's stream has decoded something, and
     * disableMulticoreCorrelation clears all of them.
     */
    public boolean isWaitingForSync() {
        for (EPoint ep : epointArray) {
            if (ep.syncLogEmpty)
                return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when no endpoint is waiting, so callers must check
     * for null.
     */
    public ArrayList<String> getEndpointsWithoutSync() {
        if (!isWaitingForSync())
            return null;

        ArrayList<String> result = new ArrayList<String>();
        for (EPoint ep : epointArray) {
            if (ep.syncLogEmpty) {
                result.add(ep.getName());
            }
        }
        return result;
    }

    boolean disableJtagStopmodeCorrelation = false;

    public boolean isDisableJtagStopmodeCorrelation() {
        return disableJtagStopmodeCorrelation;
    }

    public void setDisableJtagStopmodeCorrelation(boolean disableJtagStopmodeCorrelation) {
        this.disableJtagStopmodeCorrelation = disableJtagStopmodeCorrelation;
    }

    /**
     * True when cross-endpoint correlation cannot or should not be done: at most one endpoint, no
     * event transport or a TRANSPORT_NONE one, or a JTAG transport with stop-mode correlation
     * turned off. In those cases init clears every endpoint's sync wait.
     */
    boolean isNoMulticoreCorrelation() {
        boolean result = false;
        if (epointArray == null || epointArray.size() <= 1)
            return true; // Single core or no core (no endpoints) 

        Session.Config.Transport eventTransport = uiaSession.getConfig().getEventTransport();
        if (eventTransport == null)
            return true; // No transport: no correlation possible
        if (eventTransport.getType() == Session.TRANSPORT_NONE)
            return true; // No transport: no correlation possible

        if (disableJtagStopmodeCorrelation && (eventTransport.getType() == Session.TRANSPORT_JTAG))
            return true; // JTAG stop mode correlation disabled

        return result;
    }

    /**
     * When this is set before init, addEPoint registers each endpoint without decoder streams or
     * claimed buffers, so no records are decoded for it.
     */
    boolean skipProcessing = false;

    public void setSkipProcessing(boolean skipProcessing) {
        this.skipProcessing = skipProcessing;
    }

    boolean isSkipProcessing() {
        return skipProcessing;
    }

    /**
     * Top-level init for the engine.
     * 
     * Containers of active components are cleared and the engine is rebuilt
     * based on the current {@link Session} config.
     */
    public void init() {

        // On re-initialization the old collector is flushed and dropped, and the EPoints, the
        // round-robin position and the system endpoints are all rebuilt from scratch.
        if (collector != null) {
            // If reinitialized, we should stop the collector and release buffer
            // memory
            collector.flush();
            collector = null;
        }
        collector = new Collector();
        // The temp root is read only here, so a later setTempRoot call takes effect at the next
        // init.
        collector.setTempRoot(tempRoot);
        epoints.clear();
        epointArray.clear();
        cindexT.value = 0;
        sysepointArray.clear();

        /**
         * Discover endpoints
         */
        for (Endpoint endpt : uiaSession.getEndpoints().values()) {
            // The agent is registered before addEPoint claims that endpoint's log buffers under
            // the same endpoint and agent names.
            collector.addAgent(endpt.getName(), agentName, endpt.getEventTransferAgent());
            addEPoint(endpt);
        }

        /**
         * Add System level endpoint: STM
         */
        addSysEPoint();

        // Runs after every endpoint has been added, because the check counts epointArray.
        if (isNoMulticoreCorrelation()) {
            disableMulticoreCorrelation();
        }

        claimedBuffers = collector.getAllClaimedBuffers();
    }

    /**
     * Lets time-correlated output proceed without waiting for sync records by clearing each
     * endpoint's wait flag. A later init sets the flags again from the metamodel.
     */
    public void disableMulticoreCorrelation() {
        for (EPoint ep : epointArray) {
            ep.syncLogEmpty = false;
        }
    }

    /**
     * False before init and after shutdown. start returns without connecting and decode returns
     * null in that case.
     */
    boolean checkEngine() {
        if (collector == null || uiaSession == null)
            return false;
        return true;
    }

    /**
     * Connects the session (its transports and agents) unless it is connected already.
     */
    public void start() {
        if (!checkEngine())
            return;
        if (!uiaSession.isConnected())
            uiaSession.connect();
    }

    /**
     * Discards collected data through the collector but keeps the collector, the EPoints and their
     * cached records. Sequence and time trackers are reset only by resetTrackers.
     */
    public void reset() {
        if (collector != null) {
            collector.flush();
        }
    }

    /**
     * The listener is unregistered before the agents stop, so the stop cannot trigger init() on
     * this engine. The session is left unconfigured, as its transports cannot run again, so the
     * next engine's source configures it anew.
     */
    public void shutdown() {
        if (collector != null) {
            collector.flush();
            collector = null;
        }
        if (uiaSession != null) {
            uiaSession.unregisterChangeListener(this);
            uiaSession.shutdown();
        }
        uiaSession = null;
        // The time server is shut down together with the engine. After shutdown checkEngine fails,
        // so decode returns null.
        if (timeServer != null)
            timeServer.shutdown();
        timeServer = null;
    }

    void addSysEPoint() {
        // Each init adds one system endpoint named STM that has its own SYS trace log and no
        // decoder streams; it is reached through getTraceLog and resetTrackers.
        SysEPoint newEP = new SysEPoint(SYS_ENDPT_STM_1, SYS_ENDPT_STM_1_ID);
        sysepointArray.add(newEP);
    }

    /**
     * Suffixes are tested in order and the first match wins; for example, a type ending in
     * LoggerBuf2 does not end in LoggerBuf and so reaches the second branch. The endpoint is
     * registered, and cindexT resized, even when none of its loggers gets a stream.
     */
    void addEPoint(Endpoint endpt) {
        EPoint newEP = new EPoint(endpt);

        if (!isSkipProcessing()) {
            ArrayList<EndpointMetaModel.Logger> loggers = endpt.getMetaModel().getLoggers();
            for (int j = 0; j < loggers.size(); j++) {
                EndpointMetaModel.Logger logger = loggers.get(j);
                // Pick the decoder by the logger type suffix
                if (logger.type.endsWith(Logger_Buf)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_Buf2)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_CircBuf)) {
                    ILoggerDecoder decoder = new LoggerCircBuffDecoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_ProbePoint)) {
                    ILoggerDecoder decoder = new LoggerCircBuffDecoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_StopMode) || logger.type.endsWith(Logger_RunMode)) {
                    ILoggerDecoder decoder = new LoggerCircBuffDecoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_SM)) {
                    ILoggerDecoder decoder = new LoggerCircBuffDecoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_STM)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_UART)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_IDLE)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_STREAMER)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_STREAMER2)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else if (logger.type.endsWith(Logger_Min)) {
                    ILoggerDecoder decoder = new LoggerBuff2Decoder(endpt);
                    Collector.LogBuffer collectorLog = collector.claim(endpt.getName(), agentName, logger.id);
                    newEP.addLog(collectorLog, decoder);
                } else {
                    ILoggerDecoder decoder = null;
                    // Other types are looked up among the registered decoder factories, first by
                    // the full type and then by the part after the last dot. For example,
                    // a.b.LoggerX tries a.b.LoggerX and then LoggerX. A dot at index 0 gives no
                    // second lookup.
                    ILoggerDecoderFactory factory = SessionManager.getDefault().getLoggerDecoderFactory(logger.type);
                    if (factory == null) {
                        int idx = logger.type.lastIndexOf('.');
                        if (idx > 0) {
                            String shortType = logger.type.substring(idx + 1);
                            factory = SessionManager.getDefault().getLoggerDecoderFactory(shortType);
                        }
                    }
                    if (factory != null) {
                        try {
                            decoder = factory.createInstance(endpt);
                        } catch (IFactory.FactoryException e) {
                            decoder = null;
                        }
                    } else {
                        // Use LoggerCircBuffDecoder (default decoder) for unknown types.
                        System.out.println("Unknown UIA logger type: " + logger.type);
                        Logger.log("UIA: Using default Logger decoder for " + logger.type);
                        decoder = new LoggerCircBuffDecoder(endpt);
                    }

                    if (decoder != null) {
                        Collector.LogBuffer collectorLog =
                                collector.claim(endpt.getName(), agentName, logger.id);
                        newEP.addLog(collectorLog, decoder);
                    } else {
                        System.out.println("Unknown UIA logger type: " + logger.type);
                        Logger.error("UIA: No decoder detected for " + logger.type);
                    }
                }
            }
        }
        epoints.put(endpt.getName(), newEP);
        epointArray.add(newEP);
        // cindexT wraps over the endpoint count, so its size is updated with every endpoint added.
        cindexT.size = epoints.size();
    }

    // CircularIndex handles wrapping a circular list
    class CircularIndex {
        /**
         * size must be positive before next() is called, since next takes the remainder by size;
         * the decode loops call it only while iterating over a non-empty list. With size 3, next
         * takes 2 to 0 and prev takes 0 to 2.
         */
        int size;
        int value = 0;

        void next() {
            value++;
            value %= size;
        }

        void prev() {
            value--;
            if (value < 0)
                value = size - 1;
        }
    }

    /**
     * Pairs a decoded EventRecord with its Error flags. One instance is passed up from a
     * DecoderStream's cache into the endpoint and engine caches, so a caller that needs the
     * contents after the next decode of the same stream must copy() them into a separate instance.
     */
    public static class DvtEventRecord {

        EventRecord record = new EventRecord();
        /**
         * DecoderStream.decode replaces this with its SeqTracker's lastError instance, so the
         * flags change when that stream's next record is checked.
         */
        Error errorCode = new Error();

        UIAEngine parentEngine = null;

        public DvtEventRecord(UIAEngine parentEngine) {
            this.parentEngine = parentEngine;
        }

        public EventRecord getRecord() {
            return record;
        }

        public Error getErrorCode() {
            return errorCode;
        }

        public void copy(DvtEventRecord src) {
            record.copy(src.getRecord());
            errorCode.copy(src.getErrorCode());
        }

        public UIAEngine getParentEngine() {
            return parentEngine;
        }

    }

    /**
     * Holds at most one record. peek looks without consuming it, read marks the cache empty but
     * returns the same object, and setNotEmpty must follow once dvtRecord holds valid data. Both
     * peek and read return null while the cache is empty.
     */
    class RecordCache {

        DvtEventRecord dvtRecord = new DvtEventRecord(UIAEngine.this);
        boolean empty = true;

        public DvtEventRecord peek() { // allows caller looking at the record
            // without consuming it
            if (empty) {
                return null;
            }
            return dvtRecord;
        }

        public DvtEventRecord read() { // consumes the cached record
            if (empty) {
                return null;
            }
            empty = true;
            return dvtRecord;
        }

        public Error getErrorCode() {
            return dvtRecord.errorCode;
        }

        DvtEventRecord getRecord() {
            return dvtRecord;
        }

        void setNotEmpty() {
            empty = false;
        }
    }

    /**
     * Counts records for one stream. Each processed record adds 1 to processed and total, and each
     * gap adds its lost count to total and 1 to lostCount. For example, 97 processed plus one gap
     * of 3 gives total 100, getLost 3, lostCount 1 and 97 percent.
     */
    public class RecordFlowMonitor {

        private long total = 0; /* Total number of records if we knew the truth */
        private long processed = 0; /* processed records */
        private long lostCount = 0; /* number of lost (discontinuity) events */

        public void reset() {
            total = 0;
            processed = 0;
            lostCount = 0;
        }

        public void addProcessed(long val) {
            processed += val;
            total += val;
        }

        public void addLost(long val) {
            // A gap of zero, as reported for a stream's first record, changes neither total nor
            // lostCount.
            if (val <= 0)
                return;
            total += val;
            lostCount++;
        }

        public long getTotal() {
            return total;
        }

        public long getProcessed() {
            return processed;
        }

        public long getLost() {
            return total - processed;
        }

        public long getLostCount() {
            return lostCount;
        }

        public int getProcessedInPercent() {
            // Integer division truncates, so 199 of 200 yields 99.
            if (processed == 0 || total == 0)
                return 0;
            return (int) ((processed * 100) / total);
        }

        /**
         * Sums another monitor into this one, as EPoint.getRecordFlowMonitor does over all its
         * streams.
         */
        public void add(RecordFlowMonitor src) {
            total += src.total;
            processed += src.processed;
            lostCount += src.lostCount;
        }
    }

    /**
     * An EPoint with no Endpoint and no loggers; only its SYS trace log is used.
     */
    public class SysEPoint extends EPoint {
        public SysEPoint(String name, int destID) {
            super(name, destID);

            createTraceLog(TraceTypeSYS, 0);
        }
    }

    /**
     * Per-endpoint state: its DecoderStreams, a one-record output cache, the sync-wait flags and a
     * trace log. The engine's decode and getChannelRecord call decode() here to fill the cache.
     */
    public class EPoint {

        String name;
        int destID;
        Endpoint uiaEndpt = null;
        KernelObjLookupManager kobjLookup = new KernelObjLookupManager("kernel");

        /**
         * dstreams is keyed by logger id, while dstreamArray keeps the order used by decode and
         * cindexE; addLog adds to both.
         */
        HashMap<Integer, DecoderStream> dstreams = new HashMap<Integer, DecoderStream>();
        ArrayList<DecoderStream> dstreamArray = new ArrayList<DecoderStream>();
        /** keeps track of decoded events */
        int decodedCount = 0;
        /** detect whether there are events on the synchronization logger */
        int syncLoggerID = -1;
        /**
         * True while time-correlated output from this endpoint must wait for a first record from
         * the sync logger. It is set only when the metamodel enables event correlation.
         */
        boolean syncLogEmpty = false;
        /**
         * Set when the sync logger also carries other modules' events, so not every record on it
         * is a sync point. The engine's decode then lets a sync record jump ahead only when its
         * time could not be mapped globally.
         */
        boolean syncLogMixed = false;

        /**
         * Output cache of this endpoint, which decode() fills from one of the stream caches.
         */
        RecordCache recordCache = new RecordCache();

        // helper for the decode function.
        CircularIndex cindexE = new CircularIndex();

        Properties customProperties = new Properties();

        public Properties getCustomProperties() {
            return customProperties;
        }

        /**
         * Construct an EPoint using the name and destID information provided.
         * This EPoint is NOT associated with an {@link Endpoint}, so the
         * kernel object lookup has no default lookup manager.
         * 
         * @param name
         * @param destID
         */
        public EPoint(String name, int destID) {
            // Only name and destID are set: uiaEndpt stays null, syncLoggerID stays -1, and
            // traceLog stays null unless a subclass creates one.
            this.name = name;
            this.destID = destID;
        }

        /**
         * Construct an EPoint using the Endpoint instance provided.
         * 
         * @param endpt
         */
        public EPoint(Endpoint endpt) {
            // A null Endpoint leaves name, destID and the trace log unset. The sync logger id
            // comes from the metamodel's event correlation, and when correlation is enabled the
            // endpoint starts out waiting for that logger's records.
            uiaEndpt = endpt;
            if (uiaEndpt != null) {
                name = endpt.getName();
                destID = endpt.getDestID();
                kobjLookup.setDefaultLookupMgr(endpt.getLookupManager());

                if (endpt.getMetaModel().getEventCorrelation() != null &&
                        endpt.getMetaModel().getEventCorrelation().syncPointLogger != null) {
                    syncLoggerID = endpt.getMetaModel().getEventCorrelation().syncPointLogger.instanceID;
                    if (endpt.getMetaModel().getEventCorrelation().enabled)
                        syncLogEmpty = true;
                }

                createTraceLog(TraceTypeCPU, 0);
            }
        }

        /**
         * Assign a decoder to a log buffer. The stream of the sync logger
         * gets a sync priority.
         * 
         * @param collectorLog
         * @param decoder
         */
        public void addLog(Collector.LogBuffer collectorLog, ILoggerDecoder decoder) {
            // Logger ids are narrowed to int for the map key. Only the stream of syncLoggerID is
            // checked for a sync priority, and a metamodel entry that is not found keeps it
            // Normal. cindexE is resized so that the rotation covers the new stream.
            DecoderStream newDStream = new DecoderStream(collectorLog);
            newDStream.decoder = decoder;
            dstreams.put((int) collectorLog.loggerID, newDStream);
            if (collectorLog.loggerID == syncLoggerID && uiaEndpt != null && uiaEndpt.getMetaModel() != null) {
                EndpointMetaModel.Logger metaLogger = uiaEndpt.getMetaModel().lookupLogger(syncLoggerID);
                if (metaLogger != null) {
                    if (metaLogger.modules.size() <= 1) {
                        newDStream.priority = SPriority.OnlySync;
                    } else {
                        newDStream.priority = SPriority.MixedSync;
                        syncLogMixed = true;
                    }
                }
            }
            dstreamArray.add(newDStream);
            cindexE.size = dstreamArray.size();
        }

        /**
         * Returns the first stream in addLog order with either sync priority, or null when the
         * sync logger has no stream or no metamodel entry.
         */
        DecoderStream getSyncLogStream() {
            for (DecoderStream stream : dstreamArray) {
                if (stream.priority == SPriority.OnlySync) {
                    return stream;
                }
                if (stream.priority == SPriority.MixedSync) {
                    return stream;
                }
            }
            return null;
        }

        public RecordCache getRecordCache() {
            return recordCache;
        }

        /**
         * Pulls the next decoded record of this endpoint's decoder streams
         * into the endpoint's record cache.
         * <p>
         * Since {@link EventRecord} instances are ephemeral and reused, the
         * record cache remembers the last decoded record.
         * 
         * @return true if the record cache holds a record
         */
        public boolean decode() {
            // A record left over from an earlier call is returned again rather than replaced, so a
            // caller must read the cache before asking for the next record.
            if (!recordCache.empty)
                return !recordCache.empty;

            /*
             * Fill the cache for all dstreams.
             */
            for (int i = 0; i < dstreamArray.size(); i++) {
                DecoderStream dstream = dstreamArray.get(i);
                // Only streams with empty caches decode, so each stream holds at most one pending
                // record and unchosen records wait for later calls.
                if (dstream.getRecordCache().empty) {
                    dstream.decode();
                }
                if (syncLogEmpty) {
                    if (syncLoggerID >= 0 && dstream.collectorLog.loggerID == syncLoggerID) {
                        // recCount also counts dropped repeats, so any record decoded on the sync
                        // logger ends the wait.
                        if (dstream.recCount > 0) {
                            syncLogEmpty = false; // no longer waiting for sync log records
                        }
                    }
                }
            } // end for(i)

            /*
             * the record with the lowest timestamp goes out.
             */
            switch (readStyle) {
                case RoundRibbon:
                    /*
                     * incrementally circulate through dstreamArray
                     * ...pick the first available record
                     */
                    for (int i = 0; i < dstreamArray.size(); i++) {
                        // cindexE keeps its position between calls, so with three streams and
                        // value 1 the scan goes 1, 2, 0 and the next call starts after the stream
                        // just served.
                        DecoderStream dstream = dstreamArray.get(cindexE.value);
                        cindexE.next();
                        // if at least one record is decoded from any
                        // dstream, then we should return that record
                        if (!dstream.getRecordCache().empty) {
                            // The cached object is the stream's own record, now stamped with this
                            // endpoint's name and destination id.
                            recordCache.dvtRecord = dstream.getRecordCache().read();
                            recordCache.dvtRecord.record.masterID = getDestID();
                            recordCache.dvtRecord.record.master = getName();
                            recordCache.setNotEmpty();
                            return !recordCache.empty;
                        }
                    } // end for(i)
                    break;

                case TimeCorrelate:
                    // While waiting for sync data nothing is emitted, but the streams keep their
                    // decoded records cached.
                    if (syncLogEmpty)
                        break; // Dont process unless we have sync data
                    int idxOldest = -1;
                    long oldestTime = Long.MAX_VALUE;
                    for (int i = 0; i < dstreamArray.size(); i++) {
                        DecoderStream dstream = dstreamArray.get(i);
                        if (!dstream.getRecordCache().empty) {
                            EventRecord rec = dstream.getRecordCache().peek().getRecord();
                            if (rec != null) {
                                // globalTimestamp still equals the local timestamp copied in
                                // DecoderStream.decode; the engine's decode may convert it later.
                                long timestamp = rec.globalTimestamp;
                                // The strict comparison keeps the earlier stream on ties. A record
                                // from the sync logger stops the scan and is taken whatever its
                                // time.
                                if (timestamp < oldestTime) {
                                    oldestTime = timestamp;
                                    idxOldest = i;
                                }
                                if (rec.loggerID == syncLoggerID) {
                                    idxOldest = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (idxOldest >= 0) {
                        DecoderStream dstream = dstreamArray.get(idxOldest);
                        recordCache.dvtRecord = dstream.getRecordCache().read();
                        recordCache.dvtRecord.record.masterID = getDestID();
                        recordCache.dvtRecord.record.master = getName();
                        recordCache.setNotEmpty();
                    }
                    break;

                /*
                 * circulate through dstreamArray and pick the first
                 * available record.
                 */
                default:
                    // Same rotation as RoundRibbon, except that it returns directly.
                    for (int i = 0; i < dstreamArray.size(); i++) {
                        DecoderStream dstream = dstreamArray.get(cindexE.value);
                        cindexE.next();
                        // if at least one record is decoded from any
                        // dstream, then we should return that record
                        if (!dstream.getRecordCache().empty) {
                            recordCache.dvtRecord = dstream.getRecordCache().read();
                            recordCache.dvtRecord.record.masterID = getDestID();
                            recordCache.dvtRecord.record.master = getName();
                            recordCache.setNotEmpty();
                            return !recordCache.empty;
                        }
                    } // end for(i)
                    return !recordCache.empty;
            }

            return !recordCache.empty;
        }

        public void resetTrackers() {
            for (DecoderStream stream : dstreamArray) {
                stream.resetTrackers();
            }
        }

        /**
         * Skips all pending bytes in every stream and returns the total skipped. A stream that
         * throws IOException counts as 0, and the remaining streams are still flushed.
         */
        public long flush() {
            long _len = 0;
            for (DecoderStream stream : dstreamArray) {
                long _len2 = 0;
                try {
                    _len2 = stream.flush();
                } catch (IOException e) {
                }
                _len += _len2;
            }
            return _len;
        }

        /**
         * Linear search in addLog order. An unknown logger gives null, which the getters below
         * turn into null or 0.
         */
        DecoderStream getDecoderStream(long loggerID) {
            for (int i = 0; i < dstreamArray.size(); i++) {
                if (dstreamArray.get(i).collectorLog.loggerID == loggerID) {
                    return dstreamArray.get(i);
                }
            }
            return null;
        }

        public RecordFlowMonitor getRecordFlowMonitor() {
            // A fresh monitor summed from every stream on each call, so later decoding does not
            // change the totals it returns.
            RecordFlowMonitor result = new RecordFlowMonitor();
            for (int i = 0; i < dstreamArray.size(); i++) {
                RecordFlowMonitor srecCounter = dstreamArray.get(i).seqTracker.recMonitor;
                result.add(srecCounter);
            }
            return result;
        }

        public RecordFlowMonitor getRecordFlowMonitor(long loggerID) {
            DecoderStream dstream = getDecoderStream(loggerID);
            if (dstream != null) {
                // Returns the stream's live monitor, unlike the aggregate above.
                return dstream.seqTracker.recMonitor;
            }
            return null;
        }

        public long getLoggerAvailable(long loggerID) {
            DecoderStream dstream = getDecoderStream(loggerID);
            if (dstream != null) {
                return dstream.collectorLog.getStorage().getAvailable();
            }
            return 0;
        }

        public long getLoggerReceived(long loggerID) {
            DecoderStream dstream = getDecoderStream(loggerID);
            if (dstream != null) {
                return dstream.collectorLog.getStorage().getReceived();
            }
            return 0;
        }

        public String getName() {
            return name;
        }

        public int getDestID() {
            return destID;
        }

        /**
         * Thrown by SeqTracker.update for a record judged to be a repeat; DecoderStream.decode
         * drops that record and decodes the next one.
         */
        class DuplicateRecordException extends Exception {
            private static final long serialVersionUID = 1L;
        }

        /**
         * Checks one stream's sequence numbers and timestamps. accumulator extends raw numbers
         * across frame wrap-arounds, timeTracker lets repeats be rejected, and gaps are flagged in
         * lastError and counted in recMonitor. adjustFrameSeq sets and advances refSeqNo.
         */
        class SeqTracker {
            long frameSize = SixtyFourK;
            long lastSeqNo = -1;
            long refSeqNo = 0;
            long accumulator = 0;
            long lastLost = 0;
            long count = 0;
            Error lastError = new Error();

            RecordFlowMonitor recMonitor = new RecordFlowMonitor();
            TimeTracker timeTracker = new TimeTracker();

            public SeqTracker(long frameSize) {
                this.frameSize = frameSize;
            }

            public void reset() {
                recMonitor.reset();
                lastSeqNo = -1;
                refSeqNo = 0;
                accumulator = 0;
                lastLost = 0;
                count = 0;
                lastError.reset();

                recMonitor.reset();
                timeTracker.reset();
            }

            /**
             * Use positional seqNum and time-stamp to detect duplicates.
             * 
             * @param seqNum
             * @param time
             * @return the sequence number adjusted for frame wrap-around
             * @throws DuplicateRecordException
             */
            public long update(long seqNum, long time) throws DuplicateRecordException {

                // Example with frameSize 65536: after lastSeqNo 65535, a raw 0 gives a delta of
                // -65535, so accumulator grows to 65536 and the record gets 65536 with delta 1 and
                // no error. At the start lastSeqNo is -1, so a first raw 0 gives delta 1 and no
                // flag, while any other first number is flagged SeqDiscontinuity with 0 lost.
                long adjSeqNum = seqNum + accumulator;
                long deltaSeqNo = adjSeqNum - lastSeqNo;

                // Counted before the repeat checks, so a rejected record still adds to processed
                // and total, while lastSeqNo and the time tracker stay unchanged.
                recMonitor.addProcessed(1);
                lastError.reset();
                lastLost = 0;

                //
                // Time-stamp discontinuities take precedence.
                // check time: any decrease in time is an error. Insist that
                // equal increase in time and increase in sequenceNum
                //
                if (time >= 0 && timeTracker.getCount() > 0) {
                    // Negative times skip these checks. A time below the highest seen is always a
                    // repeat, and an equal time is a repeat only when the sequence did not
                    // advance; for example, a highest time of 500 and a record at 500 with no
                    // sequence increase is dropped.
                    if (time < timeTracker.getHighestValue())
                        throw new DuplicateRecordException();
                    if (deltaSeqNo <= 0 && time <= timeTracker.getHighestValue())
                        throw new DuplicateRecordException();
                }

                // Check time-stamp NOT changing (corrupted stream!!)
                if (deltaSeqNo == 0 && time == timeTracker.getHighestValue()) {
                    throw new DuplicateRecordException();
                }

                // Positional sequence number discontinuities
                if (deltaSeqNo < 0) { /* Handle frame wrap-around accumulation */
                    accumulator += frameSize;
                    adjSeqNum = seqNum + accumulator;
                    deltaSeqNo = adjSeqNum - lastSeqNo;
                }

                // sequence number
                if (deltaSeqNo != 1 && recMonitor.getProcessed() > 0) {
                    lastError.set(Error.SeqDiscontinuity);
                    if (count == 0) {
                        lastLost = 0;
                    } else {
                        lastLost = deltaSeqNo - 1;
                    }
                    lastError.getDiscontinuityData().setNumLostElements(lastLost);
                    recMonitor.addLost(lastLost);
                }

                /**
                 * reset stored sequence number
                 */
                lastSeqNo = adjSeqNum;
                count++;

                timeTracker.update(time);
                return adjSeqNum;
            }

            public Error getLastError() {
                return lastError;
            }
        }

        /**
         * Keeps the lowest, highest, current and previous timestamps of one stream; SeqTracker
         * compares each new time against highestValue.
         */
        public class TimeTracker {
            long lowestValue = Long.MAX_VALUE;
            long highestValue = Long.MIN_VALUE;
            long currentValue = 0;
            long previousValue = 0;
            long count = 0;

            public void reset() {
                lowestValue = Long.MAX_VALUE;
                highestValue = Long.MIN_VALUE;
                currentValue = 0;
                previousValue = 0;
                count = 0;
            }

            /**
             * slide the window and report how much backwards we're getting
             * compared to largest input time seen so far.
             * 
             * @param value
             * @return 0 when seeing increasing values
             */
            public long update(long value) {
                // The first value seeds every field, so highestValue stops being Long.MIN_VALUE
                // once count is above 0. The return is value minus the updated highest: 0 for a
                // new maximum and negative otherwise, e.g. highest 100 and value 90 return -10.
                if (count == 0) {
                    currentValue = value;
                    highestValue = value;
                    lowestValue = value;
                }
                previousValue = currentValue;
                currentValue = value;
                lowestValue = Math.min(lowestValue, value);
                highestValue = Math.max(highestValue, value);

                count++;

                return value - highestValue;
            }

            public long getLowestValue() {
                return lowestValue;
            }

            public long getHighestValue() {
                return highestValue;
            }

            public long getCurrentValue() {
                return currentValue;
            }

            public long getCount() {
                return count;
            }
        }

        /**
         * Wraps one claimed LogBuffer's read port as the InputStream the decoder reads from, and
         * holds that logger's one-record cache, sequence tracker and sync priority.
         */
        public class DecoderStream extends InputStream {

            Collector.LogBuffer collectorLog;
            ILoggerDecoder decoder;
            PushbackInputStream instream;
            RecordCache recordCache = new RecordCache();
            SeqTracker seqTracker = new SeqTracker(SixtyFourK);
            SPriority priority = SPriority.Normal;
            /**
             * Counts accepted and repeated records, not frame headers. EPoint.decode reads it to
             * end the sync wait.
             */
            long recCount = 0;

            Properties customProperties = new Properties();

            public Properties getCustomProperties() {
                return customProperties;
            }

            public DecoderStream(Collector.LogBuffer collectorLog) {
                this.collectorLog = collectorLog;
                UIABuffer.ReadPort readPort = collectorLog.getStorage().getReadPort();
                // peek pushes back what it reads, and PushbackInputStream.unread throws
                // IOException when more than these 128 bytes are pushed back at once.
                instream = new PushbackInputStream(readPort, 128); // 128 bytes of pushback for peek()
                resetTrackers();
            }

            public RecordCache getRecordCache() {
                return recordCache;
            }

            /**
             * Decodes until one non-repeat record is cached or the decoder runs out of data. Frame
             * headers and repeats are consumed and counted in totalBytesProcessed but never
             * cached, and a cache that is already full is left alone.
             */
            public boolean decode() {
                if (!recordCache.empty)
                    return !recordCache.empty;

                try {
                    // Decode all the duplicates so that we can use its
                    // timestamp for testing reliability of sequence numbers
                    boolean duplicated = true;
                    try {
                        long available = bytesAvailable();
                        // With no bytes waiting the decoder is not called at all; if the byte
                        // count cannot be read, decoding is tried anyway.
                        if (available == 0)
                            duplicated = false;
                    } catch (IOException e1) {
                    }
                    while (duplicated) {
                        int _len = decoder.decode(recordCache.dvtRecord.record, this);
                        // handle frame transitions
                        if (adjustFrameSeq()) {
                            totalBytesProcessed += _len;
                            continue;
                        }

                        if (_len > 0) {
                            try {
                                long adjSequenceNum = seqTracker.update(
                                        recordCache.dvtRecord.record.sequenceNum, recordCache.dvtRecord.record.timestamp);
                                recordCache.dvtRecord.record.sequenceNum = adjSequenceNum;
                                // idxInLog is derived from processed, which also counts dropped
                                // repeats, so the index skips after a repeat: accepted, repeat,
                                // accepted gives indices 0 and 2.
                                recordCache.dvtRecord.record.idxInLog = (int) seqTracker.recMonitor.getProcessed() - 1;
                                recordCache.dvtRecord.record.loggerID = (int) collectorLog.loggerID;
                                // The record shares the tracker's Error object, so its flags are
                                // reset when this stream's next record is checked.
                                recordCache.dvtRecord.errorCode = seqTracker.getLastError();
                                // globalTimestamp starts as the local timestamp. EPoint.decode
                                // compares this value, and the engine's decode may overwrite it
                                // with a converted time.
                                recordCache.dvtRecord.record.globalTimestamp = recordCache.dvtRecord.record.timestamp;
                                recCount++;
                                recordCache.setNotEmpty(); // decoder found something
                                totalBytesProcessed += _len;
                                duplicated = false;
                            } catch (DuplicateRecordException e) {
                                recCount++;
                                totalBytesProcessed += _len;
                                duplicated = true;
                            }
                        }// if (_len > 0) {
                    }// while(duplicated)
                } catch (InsufficientDataException ide) {
                    // empty, as recordCache is still empty
                }
                return !recordCache.empty;
            }

            /**
             * A frame header record (type 31) sets the reference sequence
             * number; the following event records (types 8 to 12) get
             * consecutive sequence numbers from it.
             * 
             * @return true iff the current Record is a frame header
             */
            private boolean adjustFrameSeq() {
                // Example: a header with sequence 200 makes the next three event records 200, 201
                // and 202, replacing the numbers the decoder gave them. Records of other types
                // keep their own numbers.
                boolean isFrameHeader = false;
                EventRecord rec = recordCache.dvtRecord.record;
                if (rec.type == 31) {
                    seqTracker.refSeqNo = rec.sequenceNum;
                    isFrameHeader = true;
                } else if (rec.type == 8 ||
                        rec.type == 9 ||
                        rec.type == 10 ||
                        rec.type == 11 ||
                        rec.type == 12) {
                    // This check on the low five bits runs only when assertions are enabled.
                    assert ((rec.sequenceNum & 0x1F) == (seqTracker.refSeqNo & 0x1F));
                    rec.sequenceNum = seqTracker.refSeqNo;
                    seqTracker.refSeqNo++;
                }
                return isFrameHeader;
            }

            public long getLostRecords() {
                return seqTracker.recMonitor.getLost();
            }

            @Override
            public long bytesAvailable() throws IOException {
                return instream.available();
            }

            @Override
            public void close() throws IOException {
                instream.close();
                resetTrackers();
            }

            @Override
            public int peek(byte[] b, int off, int len) throws IOException {
                // Bytes read here are pushed back, so the next read returns them again.
                int n = instream.read(b, off, len);
                if (n > 0)
                    instream.unread(b, off, n);
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return instream.read(b, off, len);
            }

            @Override
            public void reset() throws IOException {
                instream.reset();
            }

            @Override
            public long skip(long bytes) throws IOException {
                return instream.skip(bytes);
            }

            /**
             * Clears only the sequence and time tracking; the cache, recCount and priority are
             * kept.
             */
            public void resetTrackers() {
                seqTracker.reset();
            }

            // make sure all the data from the instream has been
            // consumed
            public long flush() throws IOException {
                // Skips the bytes reported as available, e.g. 300, adds the number actually
                // skipped to totalBytesProcessed and returns it.
                long _len = skip(available());
                totalBytesProcessed += _len;
                return _len;
            }

        }

        /**
         * Set by createTraceLog: CPU for EPoints built from an Endpoint, SYS for SysEPoint, and
         * null for a plain named EPoint.
         */
        TraceLog traceLog = null;

        /**
         * Implements a Trace facility based on the generic accumulator and
         * packet model
         * 
         * 
         */
        public class TraceLog extends PacketAccumulator {

            /**
             * @param name
             * @param destID
             */
            public TraceLog(String name, int destID) {
                super(name, destID);
            }

        }

        public void createTraceLog(String name, int destID) {
            // Replaces any earlier trace log of this EPoint.
            traceLog = new TraceLog(name, destID);
        }

    } // class EPoint

    /**
     * The lookup is by name: regular endpoints first, then system endpoints. The result is null
     * when nothing matches or the matched EPoint has no trace log.
     */
    public EPoint.TraceLog getTraceLog(String endpt, int destID) {
        EPoint.TraceLog ret = null;
        EPoint ep = epoints.get(endpt);
        if (ep == null) {
            // try system endpoints
            for (SysEPoint sysep : sysepointArray) {
                if (sysep.name.equals(endpt)) {
                    ret = sysep.traceLog;
                    break;
                }
            }
            return ret;
        } else {
            ret = ep.traceLog;
        }
        return ret;
    } // getTraceLog

    /**
     * Decodes from one endpoint only, bypassing the engine's cross-endpoint ordering and
     * TimeSeqOff check. The returned object is reused by that endpoint's later decoding.
     */
    public DvtEventRecord getChannelRecord(String endpoint) {
        EPoint ep = epoints.get(endpoint);
        if (ep != null && ep.decode()) {
            return ep.getRecordCache().read();
        }
        return null;
    }

    /**
     * Unknown names give null here and 0 from the byte getters below.
     */
    public RecordFlowMonitor getRecordFlowMonitor(String name) {
        EPoint ep = epoints.get(name);
        if (ep == null)
            return null;
        return ep.getRecordFlowMonitor();
    }

    public RecordFlowMonitor getRecordFlowMonitor(String name, int loggerID) {
        EPoint ep = epoints.get(name);
        if (ep == null)
            return null;
        return ep.getRecordFlowMonitor(loggerID);
    }

    public long getLoggerAvailable(String name, int loggerID) {
        EPoint ep = epoints.get(name);
        if (ep == null)
            return 0;
        return ep.getLoggerAvailable(loggerID);
    }

    public long getLoggerReceived(String name, int loggerID) {
        EPoint ep = epoints.get(name);
        if (ep == null)
            return 0;
        return ep.getLoggerReceived(loggerID);
    }

    // global decode variables
    RecordCache recordCacheT = new RecordCache();
    /**
     * cindexT rotates over epointArray for round-robin output; init resets its position and
     * addEPoint sets its size.
     */
    CircularIndex cindexT = new CircularIndex();
    /**
     * newestTimestamp is the latest global time emitted from a non-sync logger and is used to flag
     * records that go back in time; oldestTimestamp is the earliest such time. resetTrackers
     * restores both.
     */
    long newestTimestamp = Long.MIN_VALUE;
    long oldestTimestamp = Long.MAX_VALUE;

    /**
     * Decodes the next record over all endpoints.
     * <p>
     * With {@link ReadStyle#TimeCorrelate} the record with the oldest global
     * timestamp goes out, sync logger records first. Nothing is returned
     * while an endpoint still waits for its sync logger records. Records
     * that go back in time are flagged with {@link Error#TimeSeqOff}.
     * <p>
     * Otherwise the endpoints are served in round-robin order.
     * 
     * @return the next record, or null if none is available
     */
    public DvtEventRecord decode() {

        if (!checkEngine())
            return null;

        // decode empties this cache by reading it before it returns, so the cache is expected to
        // be empty on entry.
        if (!recordCacheT.empty) {
            throw new RuntimeException("Programming error: ...unsupported scenario...");
        }

        /*
         * Fill the cache for all epoints.
         */
        for (int i = 0; i < epointArray.size(); i++) {
            EPoint epoint = epointArray.get(i);
            // Each endpoint keeps at most one pending record, so records not chosen this time stay
            // cached for the next call.
            if (epoint.getRecordCache().empty) {
                epoint.decode();
            }
        }

        /*
         * the record with the lowest timestamp goes out.
         */
        RecordCache tmpcache = null;
        switch (readStyle) {
            case TimeCorrelate:
                int idxOldest = -1;
                long oldestTime = Long.MAX_VALUE;
                ITimeServer.TimeUnit defaultTimeUnit = ITimeServer.TimeUnit.NANOSECONDS;
                boolean hasEmptyEndpoint = false;
                for (int i = 0; i < epointArray.size(); i++) {
                    EPoint epoint = epointArray.get(i);
                    // A single endpoint still waiting for sync data blocks output from every
                    // endpoint, even records already cached elsewhere.
                    if (epoint.syncLogEmpty) {
                        // Dont process unless we have sync data whenever there's multiple endpts
                        idxOldest = -1;
                        break;
                    }
                    if (!epoint.getRecordCache().empty) {
                        EventRecord rec = epoint.getRecordCache().peek().getRecord();
                        if (rec != null) {
                            if (timeServer != null) {
                                // With a time server, local ticks become global ticks and then
                                // nanoseconds on the global timeline. Without a global mapping,
                                // the endpoint's own ticks are converted, and an endpoint with a
                                // mixed sync logger gets Long.MIN_VALUE so that its record sorts
                                // first. A null conversion leaves the previous value. Without a
                                // time server, the endpoint's time domain converts the timestamp.
                                Long globalTimeTicks = timeServer.toGlobal(epoint.getName(), rec.timestamp);
                                if (globalTimeTicks != null) {
                                    rec.globalTimestamp = globalTimeTicks;
                                    if (defaultTimeUnit != null) {
                                        Double global_time =
                                                timeServer.fromTicksToTime(timeServer.getGlobalTimelineName(),
                                                        globalTimeTicks, defaultTimeUnit);
                                        if (global_time != null) {
                                            rec.globalTimestamp = global_time.longValue();
                                        }
                                    }
                                } else {
                                    if (defaultTimeUnit != null) {
                                        Double global_time = timeServer.fromTicksToTime(epoint.getName(),
                                                rec.timestamp, defaultTimeUnit);
                                        if (global_time != null) {
                                            rec.globalTimestamp = global_time.longValue();
                                        }
                                    }
                                    if (epoint.syncLogMixed) {
                                        rec.globalTimestamp = Long.MIN_VALUE;
                                    }
                                }
                            } else if (epoint.uiaEndpt != null) {
                                long globalTime = epoint.uiaEndpt.getTimeDomain().convert(rec.timestamp);
                                rec.globalTimestamp = globalTime;
                            }
                            long timestamp = rec.globalTimestamp;
                            // Using <= lets a later endpoint win a tie; for example, records at
                            // 1000 ns from endpoints 0 and 2 give endpoint 2.
                            if (timestamp <= oldestTime) {
                                oldestTime = timestamp;
                                idxOldest = i;
                            }
                            // This is our main endpoint that we want to sync with
                            if (rec.loggerID == epoint.syncLoggerID) {
                                if (!epoint.syncLogMixed) {
                                    idxOldest = i;
                                    break;
                                }
                                if (timestamp == Long.MIN_VALUE) {
                                    idxOldest = i;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Noted only for the trace output below; an empty endpoint does not hold
                        // back output.
                        hasEmptyEndpoint = true;
                    }
                }
                if (idxOldest >= 0) {
                    EPoint epoint = epointArray.get(idxOldest);
                    if (!epoint.getRecordCache().empty) {
                        recordCacheT.dvtRecord = epoint.getRecordCache().read();
                        recordCacheT.setNotEmpty();

                        // Make sure the global timestamps arent going back in time because of log desyncs
                        if (recordCacheT.dvtRecord.getRecord().loggerID != epoint.syncLoggerID) {
                            // A record older than the newest one emitted is still returned but
                            // flagged TimeSeqOff; for example, newest 5000 and a record at 4800
                            // sets the bit.
                            if (recordCacheT.dvtRecord.getRecord().globalTimestamp >= newestTimestamp) {
                                newestTimestamp = recordCacheT.dvtRecord.getRecord().globalTimestamp;
                            } else {
                                recordCacheT.dvtRecord.errorCode.set(Error.TimeSeqOff);
                                UIATrace.logString(3, "[UIAEngine] OOS: " +
                                        epoint.getName() + " @ " + recordCacheT.dvtRecord.getRecord().globalTimestamp);
                            }

                            // A record chosen while some endpoint has no pending record may come
                            // before data that endpoint has not delivered yet, so the choice is
                            // traced together with the count of outstanding bytes.
                            if (hasEmptyEndpoint && UIATrace.isEnabled()) {
                                UIATrace.logString(3, "[UIAEngine] Unreliable correlation: " +
                                        epoint.getName() + " @ " + recordCacheT.dvtRecord.getRecord().globalTimestamp +
                                        " outstanding: " + getBytesOutstanding());
                                String printMsg = "[UIAEngine] No data in: ";
                                for (EPoint _epoint : epointArray) {
                                    if (_epoint != epoint && _epoint.getRecordCache().empty)
                                        printMsg = printMsg + _epoint.getName() + ", ";
                                }
                                UIATrace.logString(4, printMsg);
                            }
                            if (recordCacheT.dvtRecord.getRecord().globalTimestamp <= oldestTimestamp) {
                                oldestTimestamp = recordCacheT.dvtRecord.getRecord().globalTimestamp;
                            }
                        }
                    }
                }
                break;

            /*
             * pick the next non-empty endpoint in round-robin order.
             */
            case RoundRibbon:
            // Default shares the round-robin path, and because cindexT keeps its position,
            // successive calls start after the endpoint last served.
            default:
                for (int i = 0; i < epointArray.size(); i++) {
                    EPoint epoint = epointArray.get(cindexT.value);
                    cindexT.next();
                    if (!epoint.getRecordCache().empty) {
                        tmpcache = epoint.getRecordCache();
                        recordCacheT.dvtRecord = tmpcache.read();
                        recordCacheT.setNotEmpty();
                        break;
                    }
                } // for i
                break;
        } // switch

        if (!recordCacheT.empty) {
            return recordCacheT.read();
        }
        return null;
    } // decode()

    /**
     * Resets sequence and time tracking in every stream, system endpoints included, and the
     * engine's timestamp bounds, so the next record is not flagged as going back in time.
     */
    public void resetTrackers() {
        for (EPoint epoint : epointArray) {
            epoint.resetTrackers();
        }
        for (SysEPoint sysepoint : sysepointArray) {
            sysepoint.resetTrackers();
        }

        newestTimestamp = Long.MIN_VALUE;
        oldestTimestamp = Long.MAX_VALUE;
    }

    /**
     * Skips all pending data in every stream, then sets totalBytesProcessed to the collector's
     * received total, so getBytesOutstanding reads 0 until more data arrives.
     */
    public long flush() {
        long _len = 0;
        for (int i = 0; i < epointArray.size(); i++) {
            EPoint epoint = epointArray.get(i);
            long _len2 = 0;
            _len2 = epoint.flush();
            _len += _len2;
        }
        totalBytesProcessed = getTotalBytesReceived();
        return _len;
    }

    public void setTempRoot(String tempRoot) {
        this.tempRoot = tempRoot;
    }

    public String getTempRoot() {
        return tempRoot;
    }

    /**
     * The order follows the HashMap keys, not the order in which endpoints were added; system
     * endpoints are not included.
     */
    public String[] getEndpointNames() {
        Set<String> keys = epoints.keySet();
        String ret[] = new String[keys.size()];

        ret = keys.toArray(ret);
        return ret;
    }

    public Endpoint getEndpoint(String name) {
        EPoint ep = epoints.get(name);
        if (ep == null) {
            return null;
        }
        return ep.uiaEndpt;
    }

    /**
     * First match in order of addition; EPoints without an Endpoint are skipped.
     */
    public Endpoint getEndpoint(int destID) {
        for (EPoint ep : epointArray) {
            if (ep.uiaEndpt != null && ep.uiaEndpt.getDestID() == destID) {
                return ep.uiaEndpt;
            }
        }
        return null;
    }

    public KernelObjLookupManager getKobjLookupMgr(String name) {
        EPoint ep = epoints.get(name);
        if (ep == null) {
            return null;
        }
        return ep.kobjLookup;
    }

    public static String defaultGlobalName = "Global";

    /**
     * Optional. When it is null, TimeCorrelate uses each Endpoint's time domain instead;
     * shutdown() shuts it down and clears it.
     */
    ITimeServer timeServer = null;

    public ITimeServer getTimeServer() {
        return timeServer;
    }

    public void setTimeServer(ITimeServer timeServer) {
        this.timeServer = timeServer;
    }

    /**
     * Time server interface used by the UIAEngine to convert endpoint
     * timestamps to a global timeline.
     */
    public interface ITimeServer {
        /** Supported Timeline Events */
        enum Event {
            /**
             * Timeline events passed to onSyncPointEvent. Of this interface, the engine's decode
             * calls toGlobal, fromTicksToTime and getGlobalTimelineName, and shutdown() calls
             * shutdown.
             */
            SYNC,
            AFTER_RESET,
            AFTER_HALT,
            AFTER_SUSPEND,
            AFTER_FREQ_CHANGE,
        };

        enum TimeUnit {
            /**
             * Unit for fromTicksToTime; the engine's decode always asks for NANOSECONDS.
             */
            SECONDS,
            MILLISECONDS,
            MICROSECONDS,
            NANOSECONDS,
            PICOSECONDS
        }

        /**
         * Converts from local endpoint "ticks" value to
         * global timeline value
         * 
         * @param endpointName
         * @param value
         * @return null if no global time base is available
         */
        public Long toGlobal(String endpointName, long value);

        /**
         * Convert from local endpoint "ticks" value to
         * timeline value based on timeline name.
         * 
         * @param endPointName
         * @param tickValue
         * @param timelineName
         * @return
         */
        public Long toTimeline(String endPointName, long tickValue, String timelineName);

        /**
         * Method can convert "global" ticks or any other timeline ticks
         * <p>
         * For global time, do this:
         * Double globalTime = timeserver.fromTicksToTime("Global", globalTicks,
         * TimeUnit.NANOSECONDS)
         */
        public Double fromTicksToTime(String timelineName, long ticks, TimeUnit unit);

        /**
         * Invoked on SyncPoint and other synchronization events
         * 
         * @param endpointName
         * @param event
         * @param packet
         */
        public void onSyncPointEvent(
                String endpointName,
                Event event,
                Integer loggerId,
                Long syncPointValue1,
                Long syncPointValue2,
                Long syncPointValue3,
                Long syncPointValue4,
                Long syncPointValue5,
                Long syncPointValue6,
                Object packet);

        /**
         * Will be called when the global zero time becomes available
         * 
         * @param globalZeroTicks
         */
        public void onGlobalZero(long globalZeroTicks);

        /**
         * Returns the name of the global timeline.
         * 
         * @return
         */
        public String getGlobalTimelineName();

        /**
         * Use this to tell the time server to stop and clean up
         */
        public void shutdown();
    } // interface ITimeServer

    public Session getUiaSession() {
        return uiaSession;
    }

    public ReadStyle getReadStyle() {
        return readStyle;
    }

    public void setReadStyle(ReadStyle readStyle) {
        this.readStyle = readStyle;
    }

    /**
     * Like setReadStyle but takes the name of the reading style.
     * 
     * @param style
     */
    public void setReadoutStyle(String style) {
        // Matching ignores case, so roundribbon selects RoundRibbon. Any other value, Default
        // included, selects Default, and a null style throws NullPointerException.
        if (style.compareToIgnoreCase(ReadStyle.RoundRibbon.toString()) == 0) {
            setReadStyle(UIAEngine.ReadStyle.RoundRibbon);
        } else
            if (style.compareToIgnoreCase(ReadStyle.TimeCorrelate.toString()) == 0) {
                setReadStyle(UIAEngine.ReadStyle.TimeCorrelate);
            } else {
                setReadStyle(UIAEngine.ReadStyle.Default);
            }
    }

    /**
     * 0 before init and after shutdown, when there is no collector.
     */
    public long getTotalBytesReceived() {
        if (collector == null)
            return 0; // we may not have started receiving yet.

        return collector.getReceivedBytes();
    }

    public long getTotalBytesProcessed() {
        return totalBytesProcessed;
    }

    /**
     * Received minus processed bytes; for example, 10000 received and 9200 processed leaves 800.
     * Processed bytes include decoded, repeated, frame-header and flushed bytes.
     */
    public long getBytesOutstanding() {
        if (collector == null)
            return 0; // we may not have started receiving yet.

        return collector.getReceivedBytes() - totalBytesProcessed;
    }

    public Collector.FlowMonitor getCollectorFlowMonitor() {
        // Null before init and after shutdown.
        if (collector == null)
            return null;

        return collector.getFlowMonitor();
    }

    // Session.IChangeListener implementation
    @Override
    public void onConfigChanged() {
        // Every session configuration change rebuilds the engine, replacing the collector and
        // dropping the old EPoints with their cached records and trackers.
        init();
    }

    @Override
    public void onStateChanged(Session.State oldState, Session.State newState) {
    }

    @Override
    public void onCustomPropertyChanged(String key) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
