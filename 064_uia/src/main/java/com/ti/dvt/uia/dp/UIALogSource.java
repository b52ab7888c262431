/*
 * Pulls UIA event records from a UIAEngine on a background thread and publishes each one as a
 * record on a single data-model output, and also bridges STM and ETB trace streams between the
 * data-stream registry and the session's STM agent. The config mode and its fields decide how
 * createEngine finds or builds the UIA session; configureUIA then initializes the engine and
 * installs a symbol table per endpoint. UIAThread.run configures lazily if needed, then loops
 * engine.decode → sendMasterLog → MasterEventLog.fill → output, throttling through the collector's
 * flow monitor, and shuts the engine down when it exits. The engine field, the single reused
 * MasterEventLog and the ETB stream are shared state; shutdownEngine expects the thread to be
 * stopped first and also closes the ETB stream.
 */
package com.ti.dvt.uia.dp;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.Level;
import com.ti.dvt.datamodel.metadata.ProgressInfo;
import com.ti.dvt.datamodel.metadata.StatusInfo;
import com.ti.dvt.datamodel.metadata.target.CpuInfo;
import com.ti.dvt.datamodel.metadata.target.DeviceInfo;
import com.ti.dvt.datamodel.metadata.target.EndpointInfo;
import com.ti.dvt.datamodel.metadata.target.EndpointInfoStore;
import com.ti.dvt.datamodel.metadata.target.TargetMetadataStore;
import com.ti.dvt.datamodel.streamingchannel.DataStreamIOProviderRegistry;
import com.ti.dvt.datamodel.streamingchannel.DataStreamOutput;
import com.ti.dvt.datamodel.streamingchannel.EtbDrainDataPacket;
import com.ti.dvt.datamodel.streamingchannel.IDataPacket;
import com.ti.dvt.datamodel.streamingchannel.IDataStreamIOProvider;
import com.ti.dvt.datamodel.streamingchannel.IDataStreamInput;
import com.ti.dvt.datamodel.streamingchannel.StmChannelDataPacket;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.uia.core.PacketAccumulator;
import com.ti.dvt.uia.core.UIAEngine;
import com.ti.dvt.uia.datamanagement.Collector;
import com.ti.dvt.datamodel.analysis.prototyping2.RecordBuilder;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.AbstractMessage;
import com.ti.uia.host.core.CPUSTMTraceRecHeader;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAPacket;
import com.ti.uia.host.decoder.BaseLoggerDecoder;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.host.transferagent.STMAgent;
import com.ti.uia.host.transport.BinFileTransport;
import com.ti.uia.host.util.PrintfFormatter;
import com.ti.uia.host.util.UIATrace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Data source with one output carrying MasterEventLog records, one threaded "stream" mode, and the
 * data-stream IO provider role that hands out the STM input port and the ETB output port.
 */
public class UIALogSource
    extends AbstractDataSource
    implements IFlowControl.ISource2,IDataStreamIOProvider
{
    /**
     * Selects where createEngine gets its session: Default uses the SessionManager default
     * session, BySessionName looks one up by uiaSessionName, and ByConfigFile or ByConfigObject
     * reuse or create a session named after this source's getName().
     */
    public enum ConfigMode {Default, BySessionName, ByConfigFile, ByConfigObject};
    /**
     * Static, so it applies to every instance; when true, a RuntimeException in the collector loop
     * sends a "Flush Buffer" discontinuity to all connected inputs before end of data.
     */
    public static boolean flushOnError = true;
    public static void setFlushOnError(boolean flag) {
        flushOnError = flag;
    }
    /**
     * Null until a constructor or createEngine supplies one; changed only through setEngine so the
     * "@@" entry in the DataModel tracks the current engine.
     */
    UIAEngine engine;
    /**
     * Milliseconds the collector thread waits when idle, before the flow monitor's first update,
     * and on each speed-bump hit.
     */
    long pollRate = 500;
    /**
     * The only output added in setup; every decoded record and every ETB debug record is sent
     * through it.
     */
    DataProcessor.Output uiaMasterEventLogOutput;

    /**
     * Leaves the engine null; configure or the collector thread creates it later through
     * configureUIA.
     */
    public UIALogSource() {
        setup();
    }

    /**
     * With an engine supplied up front, configureUIA skips createEngine unless the engine's
     * session differs from the current default session.
     */
    public UIALogSource(UIAEngine engine) {
        setEngine(engine);
        setup();
    }

    public UIALogSource(Session uiaSession) {
        setEngine(new UIAEngine(uiaSession));
        setup();
    }

    /**
     * Starts at Default, so createEngine uses the default session unless a setter or configureUIA
     * overload changes the mode.
     */
    ConfigMode configMode = ConfigMode.Default;
    /**
     * Clears every source field except the one belonging to the new mode, so createEngine sees
     * only one candidate; with Default all three are cleared.
     */
    public void setConfigMode(ConfigMode configMode) {
        this.configMode = configMode;
        switch (configMode) {
            case Default:
                uiaSessionConfigFile = null;
                uiaSessionConfig = null;
                uiaSessionName = null;
                break;
            case BySessionName:
                uiaSessionConfigFile = null;
                uiaSessionConfig = null;
                break;
            case ByConfigFile:
                uiaSessionName = null;
                uiaSessionConfig = null;
                break;
            case ByConfigObject:
                uiaSessionName = null;
                uiaSessionConfigFile = null;
                break;
        }
    }

    /**
     * Only read by createEngine when configMode is ByConfigFile and the name is non-empty.
     */
    String uiaSessionConfigFile = null;
    /**
     * Only read when configMode is BySessionName; setUiaSessionName alone does not switch the
     * mode.
     */
    String uiaSessionName = null;
    Session.Config uiaSessionConfig = null;
    public String getUiaSessionConfigFile() {
        return uiaSessionConfigFile;
    }

    /**
     * Switching to ByConfigFile clears the session name and config object, so whichever source
     * setter was called last decides the mode.
     */
    public void setUiaSessionConfigFile(String uiaSessionConfigFile) {
        setConfigMode(ConfigMode.ByConfigFile);
        this.uiaSessionConfigFile = uiaSessionConfigFile;
    }

    /**
     * Leaves configMode unchanged, so the name is ignored by createEngine unless the mode is
     * BySessionName, as configureUIA(String) arranges.
     */
    public void setUiaSessionName(String uiaSessionName) {
        this.uiaSessionName = uiaSessionName;
    }

    /**
     * Switching to ByConfigObject clears the name and file before the object is stored.
     */
    public void setUiaSessionConfig(Session.Config uiaSessionConfig) {
        setConfigMode(ConfigMode.ByConfigObject);
        this.uiaSessionConfig = uiaSessionConfig;
    }

    /**
     * True for null or a zero-length string; whitespace counts as non-empty.
     */
    boolean isEmptyString(String str) {
        if(str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * When the thread is already stopped or halted the engine is shut down here; otherwise only
     * the threads are stopped, and UIAThread.run calls shutdownEngine itself as its last step.
     */
    public void shutdownThreadedEngine() {
        if(isStoppedOrHalted()) {
            shutdownEngine();
        } else {
            stopThreads();
        }
    }

    /**
     * Does nothing when there is no engine, so repeated calls are harmless; with assertions
     * enabled it requires the collector thread to be stopped first.
     */
    public void shutdownEngine() {

        if (engine != null) {
            assert isThreadStopped();
            engine.shutdown();
            // setEngine(null) removes this engine's "@@" entry from the DataModel, and closing the
            // ETB stream detaches the stub from the STM agent.
            setEngine(null);
            closeETBStream();
        }
    }
    /**
     * Resolves the capture file, picks a session according to configMode, and wraps it in a new
     * UIAEngine; if no branch matches (for example BySessionName with an empty name) or a branch
     * fails, engine stays null and configureUIA reports false.
     */
    void createEngine() {
        if(engine != null)
            return;

        shutdownEngine();
        String error = null;

        // A null or empty uiaCapFile resolves to null; anything else becomes an absolute path in
        // the DataModel temp directory, applied to whichever session is chosen below.
        String newCapFile = getAbsoluteTempFileName(uiaCapFile);
        // In Default and BySessionName modes an engine is created only for a session that is
        // already initialized; an uninitialized session leaves engine null without setting an
        // error.
        if(configMode == ConfigMode.Default) {
            Session uiaSession = SessionManager.getDefault().getDefaultSession();
            if(uiaSession != null) {
                String originalCapFile = uiaSession.getUserEventCapFile();
                if(originalCapFile != newCapFile)
                    uiaSession.setUserEventCapFile(newCapFile);
                if(uiaSession.isInitialized())
                    setEngine(new UIAEngine(uiaSession));
            } else {
                error = "Undefined default UIA session";
            }
        }
        else if(configMode == ConfigMode.BySessionName && !isEmptyString(uiaSessionName)) {
            Session uiaSession = SessionManager.getDefault().getSession(uiaSessionName);
            if(uiaSession != null) {
                String originalCapFile = uiaSession.getUserEventCapFile();
                if(originalCapFile != newCapFile)
                    uiaSession.setUserEventCapFile(newCapFile);
                if(uiaSession.isInitialized())
                    setEngine(new UIAEngine(uiaSession));
            } else {
                error = "Undefined UIA session: " + uiaSessionName;
            }
        }
        else if(configMode == ConfigMode.ByConfigObject && uiaSessionConfig != null) {
            // onDetached removes the session under this same name, so each source owns one
            // session.
            Session uiaSession = SessionManager.getDefault().getSession(this.getName());
            if(uiaSession == null)
                uiaSession = SessionManager.getDefault().createSession(this.getName());
            if(uiaSession != null) {
                uiaSession.setUserEventCapFile(newCapFile);
                uiaSession.setConfig(uiaSessionConfig);
                if(!uiaSession.isInitialized())
                    uiaSession.config();
                setEngine(new UIAEngine(uiaSession));
            } else {
                error = "Cannot create UIA session: " + this.getName();
            }
        }
        else if(configMode == ConfigMode.ByConfigFile && !isEmptyString(uiaSessionConfigFile)) {
            Session uiaSession = SessionManager.getDefault().getSession(this.getName());
            if(uiaSession == null)
                uiaSession = SessionManager.getDefault().createSession(this.getName());
            if(uiaSession != null) {
                uiaSession.setUserEventCapFile(newCapFile);
                try {
                    // The config file path is resolved against the model and this source's name,
                    // and each endpoint's out, rta and uia file paths are rewritten to absolute
                    // form the same way, skipping empty ones.
                    String absUiaSessionConfigFile = DataModel.findAbsoluteFileName(uiaSessionConfigFile, model, this.getName());
                    Session.Config cfg = Session.Config.load(absUiaSessionConfigFile, null);
                    for(Session.Config.Endpoint ep : cfg.getEndpoints()){
                        if(!isEmptyString(ep.getOutFile())) {
                            ep.setOutFile(DataModel.findAbsoluteFileName(ep.getOutFile(), model, this.getName()));
                        }
                        if(!isEmptyString(ep.getRtaFile())) {
                            ep.setRtaFile(DataModel.findAbsoluteFileName(ep.getRtaFile(), model, this.getName()));
                        }
                        if(!isEmptyString(ep.getUiaFile())) {
                            ep.setUiaFile(DataModel.findAbsoluteFileName(ep.getUiaFile(), model, this.getName()));
                        }
                    }
                    if(cfg != null){
                        uiaSession.setConfig(cfg);
                        if(!uiaSession.isInitialized())
                            uiaSession.config();
                        setEngine(new UIAEngine(uiaSession));
                    }
                } catch(FileNotFoundException e) {
                    error = "Cannot open UIA configuration file: " + uiaSessionConfigFile;
                }
            } else {
                error = "Cannot create UIA session: " + this.getName();
            }
        }
        // The temp root and ETB stream need a live engine, since openETBStream reads the session's
        // endpoints and STM agent through it.
        if(engine != null) {
            engine.setTempRoot(DataModel.getTempDir());
            openETBStream();
        }
    }
    /**
     * Loads a session config from a file, printing the stack trace and returning null when the
     * file is not found.
     */
    Session.Config loadCfg(String filename){
        Session.Config cfg = null;
        try {
            cfg = Session.Config.load(filename, null);
        } catch(FileNotFoundException x) {
            x.printStackTrace();
            return null;
        }
        return cfg;
    }
    /**
     * Builds the record format from the public fields of uiaMasterEventLog; sendMasterLog later
     * fills that same object and sends this record's fields, so both must refer to the same
     * instance.
     */
    void setup() {
        // create a single output DataProcessor. It will hold a single datum - an
        // instance of UIA object
        _uiaMasterEventLogRec = RecordBuilder.buildRecordByObj("EventLog", uiaMasterEventLog);
        uiaMasterEventLogOutput = new DataProcessor.Output();
        uiaMasterEventLogOutput.setFormat(_uiaMasterEventLogRec.cd);
        outputs.add(uiaMasterEventLogOutput);
        // register threaded 'stream' mode
        DataSourceThread threadDS = new UIAThread();
        addMode(new ModeInfo("stream", threadDS));
        mode = "stream";

        // Registered here and unregistered in onDetached, so the registry can hand STM and ETB
        // consumers this source's ports.
        DataStreamIOProviderRegistry.getInstance().register(this);
    }

    /**
     * When true, events with a nonzero event ID keep their raw format string in formattedMsg
     * instead of being run through PrintfFormatter.
     */
    boolean skipMessage = false;
    public boolean isSkipMessage() {
        return skipMessage;
    }
    public void setSkipMessage(boolean skipMessage) {
        this.skipMessage = skipMessage;
    }

    /**
     * Applied in configureUIA before engine.init; only a true value reaches the engine.
     */
    boolean captureBinaryOnly = false;
    public boolean isCaptureBinaryOnly() {
        return captureBinaryOnly;
    }
    public void setCaptureBinaryOnly(boolean captureBinaryOnly) {
        this.captureBinaryOnly = captureBinaryOnly;
    }

    /**
     * The boolean from configureUIA is not checked here; if it fails, engine stays null and
     * UIAThread.run tries configureUIA again when streaming starts.
     */
    public void configure(DataModel dm) throws DataModel.ConfigurationException
    {
        super.configure(dm);
        configureUIA();
    }

    /**
     * Sets the mode before the name, since setConfigMode(Default) would clear the name while
     * BySessionName keeps it.
     */
    public boolean configureUIA(String uiaSessionName) {
        setConfigMode(ConfigMode.BySessionName);
        setUiaSessionName(uiaSessionName);
        return configureUIA();
    }

    /**
     * setUiaSessionConfig sets ByConfigObject again and clears the name and file, then the object
     * is stored and configureUIA runs.
     */
    public boolean configureUIA(Session.Config uiaSessionConfig) {
        setConfigMode(ConfigMode.ByConfigObject);
        setUiaSessionConfig(uiaSessionConfig);
        return configureUIA();
    }

    /* create the engine if needed, then initialize it and set up symbol tables
     * for all endpoints
     */
    public boolean configureUIA() {
        if(engine == null) {
            createEngine();
            if(engine == null) {
                return false;
            }
        }
        if (engine != null) {
            // Compares the engine's session with the SessionManager's current default session; a
            // mismatch leads into createEngine, and a null engine afterwards makes the method
            // return false.
            Session currUiaSession = SessionManager.getDefault().getDefaultSession();
            if(engine.getUiaSession() != null && engine.getUiaSession() != currUiaSession) {
                createEngine();
                if(engine == null) {
                    return false;
                }
            }
            if (captureBinaryOnly) {
                engine.setSkipProcessing(true);
            }
            // init runs on every configureUIA call, after the skip-processing flag is set.
            engine.init();

            // One SymbolTable per endpoint: the session's "SymbolSource" custom property, matched
            // case-insensitively against the IDE or OFS names, selects the source and any other
            // value keeps the table's default; the endpoint's out file and name then give the
            // object file and CPU name, and the table goes into the endpoint's lookup manager that
            // print later queries for target strings.
            for(Endpoint endpt : engine.getUiaSession().getEndpoints().values()) {
                SymbolTable ofsSymTab = new SymbolTable();
                String _symbolSource =
                        engine.getUiaSession().getConfig().customProperties.getProperty("SymbolSource");
                if (_symbolSource != null)
                {
                    if (_symbolSource.compareToIgnoreCase(SymbolTable.SymbolSource.IDE.toString()) == 0)
                    {
                        ofsSymTab.setSymbolSource(SymbolTable.SymbolSource.IDE);
                    }
                    else if (_symbolSource.compareToIgnoreCase(SymbolTable.SymbolSource.OFS.toString()) == 0)
                    {
                        ofsSymTab.setSymbolSource(SymbolTable.SymbolSource.OFS);
                    }
                }
                ofsSymTab.setObjFileName(endpt.getOutFile());
                ofsSymTab.setCpuName(endpt.getName());
                endpt.getLookupManager().setSymTable(ofsSymTab);
            }
        }
        return (engine != null);
    }
    static String defaultUiaLogFilename = "default.uialog";
    /**
     * User event capture file name; resolved to an absolute temp path each time createEngine runs.
     */
    String uiaCapFile = null;

    public void setUiaCapFile(String filename) {
        uiaCapFile = filename;
    }

    /**
     * Maps null or "" to null, so the session is given a null capture file instead of a temp path
     * built from an empty name.
     */
    private String getAbsoluteTempFileName(String uniqueName) {
        if(uniqueName == null || uniqueName.length() == 0) {
            uniqueName = null;
        } else {
            uniqueName = DataModel.getAbsoluteTempFileName(uniqueName);
        }
        return uniqueName;
    }

    /**
     * Each call builds a fresh UIAThread, so a restarted stream does not reuse a finished thread
     * object.
     */
    public DataSourceThread createThread(ModeInfo mode) {
        return new UIAThread();
    }
    /**
     * Order matters: the superclass detaches first, then the engine is shut down, the session
     * named after this source is removed, the last event record reference is dropped from the
     * master log, and the source leaves the stream provider registry.
     */
    public void onDetached() {
        Session uiaSession = null;
        if(engine != null) {
            uiaSession = engine.getUiaSession();
        }
        super.onDetached();
        shutdownEngine();
        SessionManager.getDefault().removeSession(this.getName());
        if(uiaMasterEventLog != null && uiaMasterEventLog.rawData != null)
            uiaMasterEventLog.rawData.setEvtRec(null);
        uiaMasterEventLog = null;
        DataStreamIOProviderRegistry.getInstance().unregister(this);
    }
    public void reset() {
        super.reset();
    }
    public void setFlow(boolean on)
    {
        super.setFlow(on);
    }
    /**
     * True when there is no stream mode or the UIAThread's running flag is false; running is set
     * at the start of run and cleared by done() and by run's early returns.
     */
    public boolean isThreadDone() {
        ModeInfo mode = null;
        mode = getModeByName("stream");
        if (mode == null)
            return true;

        UIAThread thread = (UIAThread)mode.getThread();
        return !thread.running;
    }

    /**
     * Stopped means the thread's stopped flag is set or the Java thread is no longer alive; a
     * missing stream mode also counts as stopped.
     */
    public boolean isThreadStopped() {
        ModeInfo mode = null;
        mode = getModeByName("stream");
        if (mode == null)
            return true;
        if (mode.getThread().stopped ||
            !mode.getThread().isAlive()) {
            return true;
        }
        return false;
    }
    /**
     * With modePause true this asks whether the thread can be paused (alive and not paused); with
     * false it asks whether it can be resumed (alive and paused). Example: a live, running thread
     * gives true for true and false for false.
     */
    public boolean isPausable(boolean modePause) {
        ModeInfo mode = null;
        mode = getModeByName("stream");
        if (mode == null)
            return false;
        if (mode.getThread().stopped ||
            !mode.getThread().isAlive()) {
            return false;
        }
        if (modePause) {
            return !mode.getThread().pause;
        }
        return mode.getThread().pause;
    }
    /**
     * Only raises the flag; the collector loop notices it at the top of its next iteration and
     * enters UIAThread.pause.
     */
    public void pause() {
        if (isPausable(true)) {
            ModeInfo mode = null;
            mode = getModeByName("stream");
            mode.getThread().pause = true;
        }
    }
    /**
     * goOn clears the pause flag, ending UIAThread.pause's wait loop at its next one-second wakeup
     * at the latest.
     */
    public void resume() {
        ModeInfo mode = null;
        mode = getModeByName("stream");
        mode.getThread().goOn();
    }
    /**
     * Sends discontinuity message to trigger flush on any inputs connected to the outputs.
     * Silently ignores it if there are no outputs or connected inputs.
     * @param msg The message to sent to the connected inputs.
     */
    public void sendDiscontinuityMsg(String msg) {
        // Each connected input gets the message under the source lock; the lock is taken and
        // released per input, and the finally releases it even if processDiscontinuity throws.
        if (outputs == null)
            return;
        for (int i = 0; i < outputs.size(); ++i) {
            DataProcessor.Output outi = outputs.get(i);
            IDataProcessor.IInput connectedTo = outi.getInput();
            if (connectedTo != null) {
                try {
                    lock();
                    connectedTo.processDiscontinuity(msg);
                }
                finally {
                    unlock();
                }
            }
        }
    }
    // a class that represents both the format and the message of interest
    public class AFFLog {
        public ULong Timestamp = new ULong();
        public Label Source =  new Label();
        public Label Type = new Label();
        public Label DataMessage = new Label();
        public FloatingPoint NumericValue = new FloatingPoint();
    }

    /**
     * Called by the collector thread once per decoded record; the single MasterEventLog is
     * refilled each time, so fill and send must finish before the next record is filled.
     */
    void sendMasterLog(UIAEngine.DvtEventRecord record) {
        // fill in the data object
        uiaMasterEventLog.fill(record);
        // send it - this is binary format
        uiaMasterEventLogOutput.sendInput(_uiaMasterEventLogRec.getFields());
    }

    /**
     * Shared by sendMasterLog and ETBStream.debugOutput; onDetached sets it to null.
     */
    MasterEventLog uiaMasterEventLog = new MasterEventLog();
    RecordBuilder.Record _uiaMasterEventLogRec;

    /**
     * Each public field becomes one column of the output record built in setup; reset clears all
     * of them before every fill so fields an event lacks show as uninitialized or null rather than
     * values from the previous event.
     */
    public class MasterEventLog {
        // the field names here define the record format
        public ULong ticks = new ULong();
        public ULong time = new ULong();
        public ULong masterID = new ULong();
        public Label masterName = new Label();
        public ULong seqID = new ULong();
        public Label formattedMsg = new Label();
        public ULong arg0 = new ULong();
        public ULong arg1 = new ULong();
        public ULong arg2 = new ULong();
        public ULong arg3 = new ULong();
        public ULong arg4 = new ULong();
        public ULong arg5 = new ULong();
        public ULong arg6 = new ULong();
        public ULong arg7 = new ULong();
        public ULong arg8 = new ULong();
        public ULong     moduleID   = new ULong();
        public Label      module = new Label();
        public ULong     eventID   = new ULong();
        public Label      event = new Label();
        public ULong loggerID   = new ULong();
        public Label      logger = new Label();
        public LongInt error = new LongInt();
        public UInteger eType = new UInteger();
        public Label	  eventType = new Label();
        public Label	  diagMask = new Label();
        public ULong			 evtModuleID   = new ULong();
        public Label			 evtModule = new Label();
        public Label		source = new Label();
        public UByteArray dataBlock = new UByteArray();
        public EventData rawData = new EventData();
        void reset() {
            // reset each field
            ticks.setUninitialized();
            time.setUninitialized();
            masterID.setUninitialized();
            masterName.setText(null);
            seqID.setUninitialized();
            arg0.setUninitialized();
            arg1.setUninitialized();
            arg2.setUninitialized();
            arg3.setUninitialized();
            arg4.setUninitialized();
            arg5.setUninitialized();
            arg6.setUninitialized();
            arg7.setUninitialized();
            arg8.setUninitialized();
            moduleID.setUninitialized();
            module.setText(null);
            eventID.setUninitialized();
            event.setText(null);
            formattedMsg.setText(null);
            loggerID.setUninitialized();
            logger.setText(null);
            error.setUninitialized();
            eType.setUninitialized();
            eventType.setText(null);
            diagMask.setText(null);
            evtModuleID.setUninitialized();
            evtModule.setText(null);
            source.setText(null);
            // A null array lets the column width adjust to the next payload.
            dataBlock.setUByteArray(null); // width will adjust automatically
            rawData.setUninitialized();
        }
        // fill fields from rec
        void fill(UIAEngine.DvtEventRecord localRecord) {
            reset();
            EventRecord record = localRecord.getRecord();
            rawData.setEvtRec(localRecord);
            ticks.setLong(record.timestamp);
            time.setLong(record.timestamp);
            event.setText(record.eventName);
            eventID.setInt(record.eventID);
            moduleID.setInt(record.moduleID);
            module.setText(record.moduleName);
            evtModuleID.setInt(record.parentModuleID);
            evtModule.setText(record.parentModuleName);
            seqID.setLong(record.sequenceNum);
            // A null args array counts as zero arguments, leaving every argN column uninitialized.
            int numArgs = 0;
            if(record.args != null) {
                numArgs = record.args.length;
            }
            // Arguments fill arg1 to arg8 from args[0] to args[7]; arg0 is never set here, and
            // arguments past the eighth reach only the formatter. Example: three args set arg1,
            // arg2 and arg3 and leave arg0 and arg4 to arg8 uninitialized.
            if (numArgs > 0) {
                arg1.setLong(record.args[0]);
            }
            if (numArgs > 1) {
                arg2.setLong(record.args[1]);
            }
            if (numArgs > 2) {
                arg3.setLong(record.args[2]);
            }
            if (numArgs > 3) {
                arg4.setLong(record.args[3]);
            }
            if (numArgs > 4) {
                arg5.setLong(record.args[4]);
            }
            if (numArgs > 5) {
                arg6.setLong(record.args[5]);
            }
            if (numArgs > 6) {
                arg7.setLong(record.args[6]);
            }
            if (numArgs > 7) {
                arg8.setLong(record.args[7]);
            }
            dataBlock.setUByteArray(record.payload); // width set automatically
            loggerID.setInt(record.loggerID);
            masterID.setInt(record.masterID);
            masterName.setText(record.master);
            // The endpoint is found by the master name text; when none matches, the logger column
            // stays empty and a null endpoint is passed to the formatter.
            Endpoint endpt = UIALogSource.this.engine.getEndpoint(masterName.toString());
            if(endpt != null) {
                EndpointMetaModel.Logger _logger = endpt.getMetaModel().lookupLogger(record.loggerID);
                if(_logger!= null)
                    logger.setText(_logger.name);
            }
            if(record.parentModObj != null) {
                diagMask.setText(record.parentModObj.diagsMask);
            }
            if(record.evtObj != null && record.evtObj.type != null) {
                eType.setInteger(record.evtObj.type.ordinal());
                eventType.setText(record.evtObj.type.toString());
            }
            // The cast keeps the low 32 bits of each argument. Example: 0x100000005 becomes 5.
            int[] _args = new int[numArgs];
            for(int i = 0; i < numArgs; i++){
                _args[i] = (int)(record.args[i]);
            }
            String sprintf = record.formatString;
            // Event ID 0 takes the format string's address from the first argument; other events
            // use the record's own format string unless skipMessage is set, in which case the raw
            // format string is kept.
            if(eventID.intValue() == 0) {
                sprintf = print(_args);
            } else {
                if (numArgs >= 0 && masterName != null && !skipMessage) {
                    sprintf = formatterPrint(record.formatString, _args, endpt);
                }
            }
            formattedMsg.setText(sprintf);
            error.setLong(localRecord.getErrorCode().getCode());
        }

        /**
         * Returns null when there are no arguments or no endpoint matches the master name;
         * otherwise args[0] is the target address of the format string, resolved through the
         * endpoint's lookup manager, and the rest shift down one place. Example: args {A, 7, 9}
         * format the string at A with {7, 9}.
         */
        public String print(int[] args) {
            if(args== null || args.length == 0) {
                return null;
            }
            if(masterName != null) {
                Endpoint endpt = UIALogSource.this.engine.getEndpoint(masterName.toString());
                if(endpt != null) {
                    // first argument is the address of the format string on the target
                    String fmtStr = endpt.getLookupManager().lookupTargetString(args[0]);
                    int[] _args = new int[args.length - 1];
                    for(int i = 1; i < args.length; i++)
                        _args[i-1] = args[i];
                    String sprintf = fmtStr;
                    sprintf = formatterPrint(fmtStr, _args, endpt);
                    return sprintf;
                }
            }
            return null;
        }

        /**
         * Formatting goes through PrintfFormatter with the endpoint, which may be null when fill
         * found no match.
         */
        private String formatterPrint(String format, int[] args, Endpoint endpt) {
            return PrintfFormatter.printf(format, args, endpt);
        }

    }
    /**
     * When true and no bytes are outstanding, the collector marks progress done instead of
     * checking the transport.
     */
    boolean transferPaused = false;

    public boolean isTransferPaused() {
        return transferPaused;
    }

    public void setTransferPaused(boolean flag) {
        this.transferPaused = flag;
    }
    /**
     * Collector thread for the "stream" mode; its run loop owns decoding, throttling, progress and
     * status reporting, and engine shutdown.
     */
    class UIAThread extends DataSourceThread {
        /**
         * Read by isThreadDone; true only while run is active.
         */
        boolean running = false;
        public UIAThread() {
            super("UIA collector thread");
        }
        public void done() {
            super.done();
            running = false;
        }
        public void reset() {
            super.reset();
        }
        /**
         * Synchronized like pause, whose wait releases the monitor, so this call can enter and
         * clear the flag.
         */
        public synchronized void goOn() {
            super.goOn();
            pause = false;
        }
        /**
         * Sends end of data first so downstream consumers flush what they have, then wakes every
         * second to report progress from the engine's byte counters until goOn clears the flag or
         * an interrupt ends the pause.
         */
        public synchronized void pause() {
            sendEndOfData();
            long _received = 0;
            long _processed = 0;
            while (pause) {
                try {
                    this.wait(1000);
                    _received = UIALogSource.this.engine.getTotalBytesReceived();
                    _processed = UIALogSource.this.engine.getTotalBytesProcessed();
                    reportProgress(_processed, _received, false);

                }
                catch(InterruptedException x) {
                    Logger.error(x.getMessage(), x);
                    pause = false;
                }
            }
        }

        /**
         * Starts at -1 so the first percentage is always sent; run resets it at each start.
         */
        int lastReportedProgressPercent = -1;
        /**
         * Percentage is worked*100/total in integer arithmetic; an unchanged value is suppressed
         * unless done is set. Example: 250 of 1000 bytes gives 25, and a second 25 sends nothing.
         * Zero total returns before dividing, and 100 or more marks the report done.
         */
        private void reportProgress(long worked, long total, boolean done) {
            if (total == 0)
                return;
            int progressPercentI = (int)(worked * 100/total);
            if (progressPercentI == lastReportedProgressPercent && !done)
                return;
            if (progressPercentI == 100)
                done = true;
            else if (progressPercentI > 100) {
                assert(false);
                done = true;
            }
            if (progressPercentI != lastReportedProgressPercent || done) {
                ProgressInfo progressInfo = new ProgressInfo(progressPercentI,done);
                sendMetadata(progressInfo);
                lastReportedProgressPercent = progressPercentI;
            }
        }

        /**
         * An empty or null originator is replaced by "UIALogSource"; callers pass a null message
         * to clear a previous warning.
         */
        private void reportStatus(Level level, String message, String originator) {
            String _originator = originator;
            if (_originator == null || _originator.length() == 0)
                _originator = "UIALogSource";
            StatusInfo statusInfo = new StatusInfo(level, message, _originator);
            sendMetadata(statusInfo);
        }
        /**
         * Keeps the done report from repeating while idle; cleared whenever a record decodes so a
         * later idle spell can report done again.
         */
        boolean progressDone = false;

        /* thread entry and master loop */
        public void run() {
            running = true;
            if (stopped) {
                running = false;
                return;
            }
            if(engine == null) {
                configureUIA();
                if(engine == null) {
                    stopThreads();
                    running = false;
                    return;
                }
                try {
                    // The output's connection is configured only on the path that created the
                    // engine here.
                    uiaMasterEventLogOutput.configureConnection();
                }

                catch(DataModel.ConfigurationException e) {
                    
                }
            }
            super.run();
            engine.start();
            int count = 0;
            
            try {
                // give the session time to start up.
                try {
                    Thread.sleep(500);
                } catch(InterruptedException e) {      
                }
                assert engine != null;
                long _received = 0;
                long _processed = 0;
                lastReportedProgressPercent = -1;
                boolean waitingForSync = false;
                int transferDataLoss = 0;
                progressDone = false;
                // Five sampling frames are used for the flow check, raised to 10 when the event
                // transport is JTAG, or when it is NONE and any endpoint's own event transport is
                // JTAG.
                int numChkSts = 5;
                long timeThreshold = 0;
                
                // try and set the numChkSts based on the transport type
                Collector.FlowMonitor flowMonitor = null;
                boolean bSlowTransport = false;
                
                if ((stopped == false) && (engine != null))
                {
                    Session uiaSession = engine.getUiaSession();
                    if (uiaSession != null)
                    {
                        Session.Config.Transport eventTransport = uiaSession.getConfig().getEventTransport();
                        String transportType = null;
                        if (eventTransport != null)
                            transportType = eventTransport.getType();
                        
                        if ((eventTransport != null) && (Session.TRANSPORT_JTAG.equalsIgnoreCase(transportType)))
                            bSlowTransport = true;
                        else if ((eventTransport != null) && (Session.TRANSPORT_NONE.equalsIgnoreCase(eventTransport.getType())))
                        {
                            // check the endpoints
                            for(Session.Config.Endpoint ep : uiaSession.getConfig().getEndpoints()) {
                                eventTransport = ep.getEventTransport();
                                if ((eventTransport != null) && (Session.TRANSPORT_JTAG.equalsIgnoreCase(eventTransport.getType())))
                                    bSlowTransport = true;
                            }
                                
                        }
                    }
                    
                    if (bSlowTransport)
                        numChkSts = 10;
                    
                    flowMonitor = engine.getCollectorFlowMonitor();
                    if (flowMonitor != null)
                    {
                        flowMonitor.stsSampleHistory.setRecentCountFrames(numChkSts);
                        // The threshold is the frame count times the flow monitor's sampling
                        // window, compared below with millisecond clock differences. Example: 10
                        // frames and a 200 ms window give 2000 ms.
                        timeThreshold = numChkSts * flowMonitor.timedSTS.samplingWin;
                    }

                }
                while(!stopped) {
                    // Reset and pause requests are handled at the top of each pass, before byte
                    // counters are read.
                    if (reset)
                        reset();
                    // Cover pause
                    if (pause)
                        pause();
                    assert(engine != null);
                    long _outstanding = engine.getBytesOutstanding();
                    _received = engine.getTotalBytesReceived();
                    _processed = engine.getTotalBytesProcessed();
                    reportProgress(_processed, _received, false);
                    try {
                        // Speed bump in three phases: before the flow monitor's first update it
                        // waits pollRate and retries; until the threshold has passed since that
                        // update it waits the remainder (threshold 2000, lead 600 gives a 1400 ms
                        // wait); afterwards, when the last update is recent and the outstanding
                        // bytes are positive but below the cached recent counts, it waits pollRate
                        // and exits the loop if stopped meanwhile.
                        if (flowMonitor != null)
                        {
                            // create speed bump - need to go slow until we accumulate a set of STS values
                            // try to go slow at first and then backoff
                            long t1 = System.currentTimeMillis();
                            if (flowMonitor.firstUpdateTime == 0)
                            {
                                // haven't started yet
                                synchronized (this)
                                {
                                    this.wait(pollRate);
                                }
                                continue;
                            }
                            
                            long leadTime = t1 - flowMonitor.firstUpdateTime;
                            if (leadTime < timeThreshold)
                            {
                                // haven't accumulated enough data points
                                synchronized (this)
                                {
                                    this.wait(timeThreshold - leadTime);
                                }
                                continue;
                            }
                            
                            long lagTime = t1 - flowMonitor.lastUpdateTime;
                            if (lagTime < timeThreshold)
                            {
                                long total = flowMonitor.stsSampleHistory.getCachedRecentCounts();
                                // won't always hit the conditions below depending on the sampling rate
                                if (_outstanding > 0 && _outstanding < total)
                                {
                                    UIATrace.logString("[UIALogSource] Speed bump hit: " + _outstanding +
                                            " / " + total);
                                    synchronized (this)
                                    {
                                        this.wait(pollRate);
                                        if (stopped)
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    catch (InterruptedException e1) {
                    }
                    UIAEngine.DvtEventRecord masterChRec;
                    // A null result means nothing is ready to decode in this pass.
                    masterChRec = engine.decode();
                    if(masterChRec == null) {
                        // nothing decoded - check sync state and transfer progress
                        try {
                            // The sync warning is raised once when the engine starts waiting for
                            // sync; while waiting, lost packets from the flow monitor are reported
                            // once, since transferDataLoss stays nonzero after the first report.
                            if (waitingForSync == false)
                            {
                                waitingForSync = engine.isWaitingForSync();
                                if (waitingForSync)
                                    reportStatus(Level.WARNING,"Waiting UIA SyncPoint data.", null);
                            }
                            if (waitingForSync && transferDataLoss == 0)
                            {
                                transferDataLoss = engine.getCollectorFlowMonitor().getNumLostPackets();
                                if (transferDataLoss > 0)
                                {
                                    reportStatus(Level.WARNING,"Transport dropped packets.", "UIAEngine");
                                }
                            }
                            // With nothing outstanding, the transfer counts as done when
                            // transferPaused is set or a BinFileTransport reports it has finished
                            // (which also sends end of data); on a slow transport the flow
                            // monitor's first update time is cleared so the speed bump starts
                            // over.
                            if (_outstanding == 0 && !progressDone)
                            {
                                if (transferPaused) {
                                    progressDone = true;
                                    reportProgress(_processed, _received, progressDone); // transfer is done
                                } else {
                                    ITransportAdaptor _eventTransport = engine.getUiaSession().getEventTransport();
                                    if (_eventTransport instanceof BinFileTransport) {
                                        if (((BinFileTransport) _eventTransport).isDone()) {
                                            progressDone = true;
                                            reportProgress(_processed, _received, progressDone); // transfer is done
                                            // set end so other ingesters know there will be no data.
                                            sendEndOfData();
                                        }
                                    }
                                    else if (bSlowTransport)
                                    {
                                        // unset firsUpdateTime so we force to accumlate and check rate
                                        if (flowMonitor != null)
                                            flowMonitor.firstUpdateTime = 0;
                                    }
                                }
                            }
                            // prevent thread from hogging the CPU
                            if (_outstanding == 0)
                            {
                                // The idle wait happens only when nothing is outstanding, so a
                                // backlog is decoded without delay.
                                synchronized (this)
                                {
                                    this.wait(pollRate);
                                }
                            }

                        }
                        catch (InterruptedException e) {
                        }
                        continue;
                    }

                    count++;
                    progressDone = false;
                    // Once a record decodes after a sync wait, the warning is cleared as soon as
                    // the engine is no longer waiting.
                    if (waitingForSync)
                    {
                        waitingForSync = engine.isWaitingForSync();
                        if (!waitingForSync)
                            reportStatus(Level.WARNING, null, null); // clear error status
                    }

                    sendMasterLog(masterChRec);
                }
                // A stopped loop reports final progress as done and clears any pending sync
                // warning.
                reportProgress(_processed, _received, true);
                if (waitingForSync)
                    reportStatus(Level.WARNING, null, null); // clear error status
            }
            catch (RuntimeException e)
            {
                // catch any runtime errors and report them
                String msg = e.getMessage();
                // The exception's message is logged when present, otherwise a generic restart
                // message.
                if (msg != null && (msg.length() > 0))
                    Logger.error(msg, e);
                else
                {
                    msg = "Critical error detected. Please restart the feature.";
                    Logger.error(msg, e);
                }
                // and flush buffer on error
                if(flushOnError) {
                    sendDiscontinuityMsg("Flush Buffer");
                }
            }
            // Runs after a normal stop and after a caught RuntimeException: consumers get end of
            // data, the engine is shut down and the thread is marked done.
            sendEndOfData();
            shutdownEngine();
            done();
        }

    }
    
    // non-core features access
    void setEngine(UIAEngine engine) {
        // keep a named map entry in DataModel - this is a convenient
        // way to keep a global association between engine instance and session
        if (this.engine != null && this.engine.getUiaSession() != null) {
            String id = "@@" + this.engine.getUiaSession().getName();
            model.putDataObject(id, null);
        }
        this.engine = engine;
        if(engine == null)
            return;
        String id = "@@" + this.engine.getUiaSession().getName();
        model.putDataObject(id, this.engine);
    }
    public UIAEngine getEngine() {
        return engine;
    }

    /**
     * Listener registration is declined; the add and remove methods return false and
     * fireDiscontinuityEvent does nothing.
     */
    public boolean addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler) {
        return false;
    }
    public void fireDiscontinuityEvent(String msg) {}

    public boolean removeDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler) {
        return false;
    }

    public void finalize(){
        super.finalize();
    }

    // provider for STM/ETB streaming
    public IDataStreamInput getDataStreamInput(String id)
    {
        return getSTMport();
    }
    
    /**
     * The id is not used; the ETB stream is opened on first request and may be null when no engine
     * exists.
     */
    public DataStreamOutput getDataStreamOutput(String id)
    {
        return getETBPort();
    }
    
    public String getProviderName()
    {
        return "UiaDataStreamIOProvider";
    }
    
    // STM stream
    STMStream stmStream = new STMStream();
    
    /**
     * Null when there is no engine or session; otherwise the session's system agent, which
     * STMStream writes into.
     */
    STMAgent getSTMAgent()
    {
        if (engine == null)
        {
            return null;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return null;
        }
        
        return uiaSession.getSysAgent();
    }
    
    /**
     * Takes STM channel packets, prefixes each payload with a UIA event header naming the sending
     * endpoint, and writes both to the STM agent's external output stream; the header object and
     * sequence counter are reused across writes.
     */
    public class STMStream
      implements IDataStreamInput
    {
        EvtRecHeader hdrPacket = null;
        int seqNum = 0;
        BaseLoggerDecoder hdrDecoder = new BaseLoggerDecoder();
        
        public STMStream() {
            hdrPacket = new EvtRecHeader();
            // STM payload headers are decoded little-endian, unlike the big-endian decoder
            // ETBStream uses.
            hdrDecoder.setDec(new TargetDecoder(TargetType.Endianess.LITTLE,8));
        }
        
        /**
         * Assumes every packet given to this input is an StmChannelDataPacket; an IOException from
         * write is printed and not passed on.
         */
        @Override
        public void processStreamData(IDataPacket dataPacket)
        {
            StmChannelDataPacket stmDataPacket = (StmChannelDataPacket)dataPacket;
            try
            {
                write(stmDataPacket.getCpuName(), stmDataPacket.getCpuId(), stmDataPacket.getChannelNumber(),
                    stmDataPacket.getByteData(), 0, stmDataPacket.getSize());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        /**
         * Drops the data when there is no STM agent or the payload header cannot be decoded
         * (logged as a warning).
         */
        public void write (String master, int masterID, int channelID, byte[] b, int off, int len)
          throws IOException
        {
            STMAgent stmAgent = getSTMAgent();
            if (stmAgent == null)
                return; // no where to send data
            
            Endpoint endpoint = null;
            // parse the header to find the sending endpoint
            try
            {
                // The endpoint is chosen in order: by the decoded header's endpoint ID matched
                // against destination IDs, then by master name or master ID, then the first
                // endpoint of the session.
                EventRecord _rec = hdrDecoder.decode(b, off);
                if (_rec.endpointID >= 0)
                    endpoint = lookupEndpoint(null, _rec.endpointID);

            }
            catch (Exception e)
            {
                Logger.warn(e.getMessage(),e);
                return;
            }

            if (endpoint == null)
            {
                endpoint = lookupEndpoint(master, masterID);
                if (endpoint == null)
                {
                    // get the first
                    endpoint = engine.getUiaSession().getEndpoints().values().iterator().next();
                }
            }

            // Sender is the endpoint's destination ID and the logger ID is its first LoggerSTM
            // logger, or -1 when it has none.
            int senderID = endpoint.getDestID();
            int loggerID = findLoggerStmId(endpoint.getName());
            hdrPacket.setSenderAdrs(senderID);
            hdrPacket.setDestAdrs(0xFFFF);
            hdrPacket.setLoggerId(loggerID);
            hdrPacket.setEventSequenceCount(seqNum);
            // Event length covers header plus payload. Example: a header of H bytes and a 64-byte
            // payload give H+64.
            hdrPacket.setEventLength(hdrPacket.getRawSize() + len);
            hdrPacket.pack();
            
            stmAgent.getExtOutStream().write(hdrPacket.getRaw(), b, off, len);
            
            // Incremented only after a successful write, so dropped payloads do not use sequence
            // numbers.
            seqNum++;
        }
    }

    public STMStream getSTMport()
    {
        return stmStream;
    }
    
    // ETB Stream
    ETBStream etbStream = null;
    
    /**
     * Closing first keeps one stub attached to the STM agent at a time; then the target metadata
     * store gets a CpuInfo per non-process endpoint, reusing an existing one by destination ID or
     * creating it, and leaving an existing entry of another EndpointInfo type untouched.
     */
    public void openETBStream()
    {
        closeETBStream();
        
        if (engine == null) {
            return;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return;
        }
        
        STMAgent stmAgent = uiaSession.getSysAgent();
        // The stream is created even when the session has no STM agent; its stub then reports not
        // ready.
        etbStream = new ETBStream(stmAgent);
        
                                  
        String _devName  = null;
        Session.Config _uiaConfig = uiaSession.getConfig();
        if (_uiaConfig != null)
        {
            // The "DeviceName" custom property selects the DeviceInfo attached to each CpuInfo;
            // without it, or with no match, the device info is null.
            _devName = _uiaConfig.customProperties.getProperty("DeviceName");
        }

        DeviceInfo deviceInfo = null;
        if (_devName != null)
        {
            deviceInfo = TargetMetadataStore.getInstance().getDeviceInfoStore().
                findDeviceInfoByName(_devName);
        }

        // update CPU info in the target metadata store
        EndpointInfoStore endpointInfoStore = TargetMetadataStore.getInstance().getEndpointInfoStore();
        assert endpointInfoStore != null;
        
        for(Endpoint ep : uiaSession.getEndpoints().values()) {
            // skip process endpoints
            if (ep.isProcessEndpoint())
                continue;
            
            CpuInfo cpuInfo = null;
            EndpointInfo epInfo = endpointInfoStore.findEndpointInfoById(ep.getDestID());
            if (epInfo == null)
            {
                cpuInfo = new CpuInfo(ep.getDestID());
                endpointInfoStore.add(cpuInfo);
            }
            else if (epInfo instanceof CpuInfo)
                cpuInfo = (CpuInfo)epInfo;
            
            if (cpuInfo != null)
            {
                cpuInfo.setName(ep.getName());
                cpuInfo.setOutFilesPaths(ep.getOutFile());

                // The STM channel range comes from the first STM transport's minChannel and
                // maxChannel. Example: "0" and "31" give Range(0, 31). A missing or unparsable
                // bound leaves the range unset.
                ArrayList<EndpointMetaModel.Transport> stmXsports = ep.getMetaModel().getTransportByType("STM");
                if (!stmXsports.isEmpty())
                {
                    try {
                        String minCh = stmXsports.get(0).customProperties.getProperty("minChannel");
                        String maxCh = stmXsports.get(0).customProperties.getProperty("maxChannel");
                        if (minCh != null && maxCh != null)
                        {
                            int _chLo = Integer.parseInt(minCh);
                            int _chHi = Integer.parseInt(maxCh);
                            cpuInfo.setStmChannelRange(new CpuInfo.Range(_chLo,_chHi));
                        }

                    }
                    catch (NumberFormatException e)
                    {
                    }
                }

                if (ep.getMetaModel().cpuClock != null)
                {
                    cpuInfo.setCpuFrequencyInHz(ep.getMetaModel().cpuClock.frequency);
                }

                cpuInfo.setDeviceInfo(deviceInfo);
                // The ETB drain flag is cleared and then set only when the endpoint's meta model
                // lists at least one drainer.
                cpuInfo.setEtbDrain(false);
                
                if (ep.getMetaModel().etbDrainers != null &&
                    !ep.getMetaModel().etbDrainers.drainers.isEmpty())
                {
                    cpuInfo.setEtbDrain(true);
                }
            }
        }

    }

    /**
     * Clears the field even when there was no stream, so getETBPort reopens on the next request.
     */
    public void closeETBStream() 
    {
        if (etbStream != null)
        {
            etbStream.close();
        }
        etbStream = null;
    }
    
    /**
     * Output stream fed by the STM agent through STMAgentStub; with bypass set each trace packet
     * is forwarded at once as an EtbDrainDataPacket, and with _tempDev set each packet also
     * produces a debug event and is assembled into trace-log snapshots. Both flags start true.
     */
    public class ETBStream
      extends DataStreamOutput
    {
        STMAgent stmAgent = null;
        STMAgentStub stmAgentStub = new STMAgentStub();
        /**
         * ETB packet headers are peeked and read big-endian.
         */
        TargetDecoder hdrDecoder = new TargetDecoder(TargetType.Endianess.BIG,8);
        boolean _tempDev = true;
        boolean bypass = true;
        
        /**
         * The agent writes into this stub; it counts as ready only while the stream holds an STM
         * agent.
         */
        public class STMAgentStub
          extends ITransportAdaptor.TransportOutputStream
        {
            public boolean isReady()
            {
                return (stmAgent != null);
            }
            public void write(int value) throws IOException 
            {
                // Data arrives only as whole packets, so single-byte writes are refused.
                throw new RuntimeException("Unsupported scenario");
            }
            /**
             * Joins header and payload into one block before parsing. Example: a 16-byte header
             * and 100 bytes of data give a 116-byte block.
             */
            public void write(byte[] header, byte[] b, int off, int len) throws IOException 
            {
                int hdrSize = header.length;
                byte[] blk = new byte[hdrSize+len];
                System.arraycopy(header, 0, blk, 0, hdrSize);
                System.arraycopy(b, off, blk, hdrSize, len);
                write(blk, 0, blk.length);
            }
            /**
             * Parses one CPU or STM trace packet: other header types, a missing engine, or a
             * disconnected stream outside _tempDev drop it; a malformed header becomes an
             * IOException; offset and length then skip past the header so only payload remains.
             */
            public void write(byte[] b, int offset, int length) throws IOException 
            {
                if (!ETBStream.this.isConnected() && !_tempDev)
                    return;
                
                if (engine == null)
                    return;
                
                CPUSTMTraceRecHeader hdr = null;
                int hdrType = UAPacket.peekHeaderType(hdrDecoder,b,offset);
                if (hdrType == 11) // CPU trace
                {
                    hdr = new CPUSTMTraceRecHeader.CPU();
                }
                else if (hdrType == 12) // STM trace
                {
                    hdr = new CPUSTMTraceRecHeader.STM();
                }
                else
                    return;
                
                try {
                    hdr.read(b, offset);
                } catch (AbstractMessage.IllegalMessageException e) {
                    throw new IOException(e.getMessage());
                }
                
                int hdrSize = hdr.getRawSize();
                offset += hdrSize;
                length -= hdrSize;
                
                debugOutput(hdr);
                if (bypass)
                {
                    // ByteBuffer.wrap shares the caller's array rather than copying it, and
                    // forwarding happens before any snapshot assembly.
                    ByteBuffer packetData = ByteBuffer.wrap(b,offset,length);
                    outputPacket(hdr, packetData);
                    if (!_tempDev)
                        return;
                }
                
                Endpoint ep = null;
                UIAEngine.EPoint.TraceLog traceLog = null;
                // CPU trace uses the trace log of the endpoint in the header and drops packets
                // from unknown endpoints; STM trace uses the shared "STM" trace log.
                if  (hdrType == 11)
                {
                    ep = engine.getEndpoint(hdr.getEndpointNo());
                    if (ep == null)
                        return;

                    traceLog = engine.getTraceLog(ep.getName(), 0);
                }
                else if (hdrType == 12)
                {
                    // Use TraceLog stm object
                    traceLog = engine.getTraceLog("STM", 0);
                }

                if (traceLog == null)
                    return;

                // Packet sequence numbers count down to 0, which marks the last packet. Example: a
                // first packet with sequence 4 and 256 payload bytes expects 5 packets, estimates
                // 1280 bytes, and sequence 0 emits the snapshot.
                boolean firstPacket = (hdr.getFirstPacket() > 0);
                int packetSeqNo = hdr.getPacketSeqNo();
                int snapshotNumber = hdr.getSnapshotSeqNo();
                boolean lastPacket = (packetSeqNo == 0);
                if (firstPacket)
                {
                    // A repeated first-packet flag for the current snapshot only prints a message;
                    // a new snapshot emits any partial data first and then resets the log.
                    if (snapshotNumber == traceLog.getSnapshotID())
                        System.out.println("First Packet flag set for the same snapshot: " + snapshotNumber);
                    else
                    {
                        if (traceLog.getCount() != 0)
                        {
                           // output what we've accumulated if not starting a new snapshot
                           outputSnapshot(hdr, traceLog);
                        }
                        // force a (re)set
                        int packetSize = length; // assumes all packets have the same size
                        int numPackets = packetSeqNo+1;
                        int estSnapshotSize = numPackets*packetSize;
                        traceLog.reset(snapshotNumber,estSnapshotSize,-1,numPackets);
                    }
                }

                // Packets of any other snapshot are dropped until a first packet for them arrives.
                if (snapshotNumber != traceLog.getSnapshotID())
                {
                    // dropping packets waiting for a first packet
                    return;
                }

                // The accumulator places the payload by sequence number; a mode other than Normal
                // leads to no further action here.
                PacketAccumulator.Mode mode = traceLog.write(packetSeqNo, b, offset, length);
                if (mode != PacketAccumulator.Mode.Normal)
                {
                    // this should only happen on a timeout or error
                    switch(mode)
                    {
                        default:
                            break;
                    }
                }

                if (lastPacket)
                {
                    outputSnapshot(hdr, traceLog);
                }
            }
            
            /**
             * Flushing and closing the stub have no effect; closing the link to the agent is done
             * in ETBStream.close.
             */
            public void flush() {}
            
            public void close()
            {
            }
        }
        
        /**
         * Attaching the stub as the agent's external input is what routes agent data into this
         * stream; a null agent leaves it detached.
         */
        public ETBStream(STMAgent stmAgent)
        {
            this.stmAgent = stmAgent;
            if (stmAgent != null)
                stmAgent.setExtInStream(stmAgentStub);
        }
        
        /**
         * Detaches the stub from the agent and drops it; a second call skips the stub because it
         * is already null.
         */
        public void close()
        {
            if (stmAgentStub != null)
            {
                stmAgentStub.flush();
                stmAgentStub.close();
            }
            stmAgentStub = null;
            if (stmAgent != null)
            {
                stmAgent.setExtInStream(null);
            }
        }

        /**
         * Sends one packet as received: header type 11 maps to CPU trace, 12 to STM trace, and any
         * other type is not sent; endpoint, snapshot, packet number and first flag come from the
         * header.
         */
        void outputPacket(CPUSTMTraceRecHeader hdr, ByteBuffer data)
        {
            int snapshotNumber = hdr.getSnapshotSeqNo();
            EtbDrainDataPacket.DataType dataType = null;
            if (hdr.getHdrType() == 11)
            {
                dataType = EtbDrainDataPacket.DataType.CPU_TRACE;
            }
            else if (hdr.getHdrType() == 12)
            {
                dataType = EtbDrainDataPacket.DataType.STM_TRACE;
            }
            else
                return;

            int[] endpointIds = new int[1];
            endpointIds[0] = hdr.getEndpointNo();

            int packetNumber = hdr.getPacketSeqNo();
            boolean firstPacket = (hdr.getFirstPacket() > 0);
            EtbDrainDataPacket dataPacket =
              new EtbDrainDataPacket(data,endpointIds,firstPacket,dataType,snapshotNumber,packetNumber);
            sendData(dataPacket);
        }
        
        /**
         * With bypass set the packets were already forwarded one by one, so the accumulated log is
         * just discarded; otherwise the whole snapshot goes out as a single packet marked first
         * with packet number 0, only when no packet was dropped, and the log is reset either way.
         */
        void outputSnapshot(CPUSTMTraceRecHeader hdr, UIAEngine.EPoint.TraceLog traceLog)
        {
            if (bypass)
            {
                traceLog.reset();
                return;
            }
            
            ByteBuffer data = traceLog.getBuffer();
            int snapshotNumber = traceLog.getSnapshotID();
            boolean droppedPacket = (traceLog.getDroppedPackets() > 0);
            EtbDrainDataPacket.DataType dataType = null;
            int[] endpointIds = new int[1];
            if (hdr.getHdrType() == 11)
            {
                dataType = EtbDrainDataPacket.DataType.CPU_TRACE;
            }
            else if (hdr.getHdrType() == 12)
            {
                dataType = EtbDrainDataPacket.DataType.STM_TRACE;
            }
            endpointIds[0] = hdr.getEndpointNo();
            
            if (!droppedPacket)
            {
                // output the accumulated snapshot as a single packet
                EtbDrainDataPacket dataPacket = new EtbDrainDataPacket(data,endpointIds,true,dataType,snapshotNumber,0);
                sendData(dataPacket);
            }
            traceLog.reset();
        }
        
        /**
         * Builds a synthetic event per trace header and sends it through the same master log
         * output as decoded events, reusing uiaMasterEventLog; because the event ID is the nonzero
         * header type, fill formats the text through PrintfFormatter with no arguments unless
         * skipMessage is set.
         */
        void debugOutput(CPUSTMTraceRecHeader hdr)
        {
            if (!_tempDev)
                return;
            
            Endpoint _ep = null;
            String _event = null; 
            uiaMasterEventLog.reset();
            UIAEngine.DvtEventRecord masterChRec = new UIAEngine.DvtEventRecord(engine);
            EventRecord record = masterChRec.getRecord();
            if (hdr.getHdrType() == 11)
            {
                _event = "uia.host.Debug.Trace.CPU";
                _ep = engine.getEndpoint(hdr.getEndpointNo());
                if (_ep != null)
                {
                    record.master = _ep.getName();
                    record.masterID = _ep.getDestID();
                }
                else
                {
                    // Unknown CPU endpoints are labelled with their number and use it as the
                    // master ID.
                    record.master = "Unknown Endpoint_" + hdr.getEndpointNo();
                    record.masterID = hdr.getEndpointNo();
                }
            }
            else if (hdr.getHdrType() == 12)
            {
                _event = "uia.host.Debug.Trace.STM";
                record.master = "STM";
                record.masterID = 0;
            }
            
            record.moduleName = "ti.uiactools.runtime.EtbDrainer";
            record.eventName = _event;
            record.eventID = hdr.getHdrType();
            // Length is the event length minus the header size, so it reports payload bytes only.
            record.formatString = "Enpoint: " + hdr.getEndpointNo() +
              ", Snapshot: " + hdr.getSnapshotSeqNo() +
              ", Packet: " + hdr.getPacketSeqNo() +
              ", Length: " + (hdr.getEventLength() - hdr.getRawSize());
            record.sequenceNum = hdr.getEventSequenceCount();
            
            // send log
            uiaMasterEventLog.fill(masterChRec);
            uiaMasterEventLogOutput.sendInput(_uiaMasterEventLogRec.getFields());           
        }
    }
    
    /**
     * Opens the stream lazily; the result is still null when no engine exists.
     */
    public ETBStream getETBPort()
    {
        if (etbStream == null)
            openETBStream();
        
        return etbStream;
    }
    
    /**
     * Fixed result of -1 for any name.
     */
    int lookupTraceCoreID(String name)
    {
        return -1;
    }
    
    /**
     * Fixed result of null for any number.
     */
    String lookupTraceCoreName(int num)
    {
        return null;
    }
    
    /**
     * Scans session endpoints in map order and returns the first whose name matches
     * case-insensitively (when a name is given) or whose destination ID equals masterID. Example:
     * (null, 3) returns the first endpoint with destination ID 3. Null when none matches or there
     * is no engine or session.
     */
    Endpoint lookupEndpoint(String masterName, int masterID)
    {
        Endpoint endpt = null;
        
        if (engine == null)
        {
            return endpt;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return endpt;
        }
        
        for(Endpoint ep : uiaSession.getEndpoints().values()) {
            if(masterName != null && ep.getName().equalsIgnoreCase(masterName))
                return ep;
            else if(ep.getDestID() == masterID)
                return ep;
        }
        return endpt;
    }
    
    /**
     * Looks the endpoint up by exact name in the session map and returns the ID of its first
     * LoggerSTM logger, or -1 when there is none or no engine or session.
     */
    int findLoggerStmId(String endpointName)
    {
        int id = -1;
        if (engine == null)
        {
            return id;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return id;
        }
        
        Endpoint endpt = uiaSession.getEndpoints().get(endpointName);
        ArrayList<EndpointMetaModel.Logger> loggerSTMs = endpt.getMetaModel().getLoggersByType("LoggerSTM");
        if (loggerSTMs.size() > 0)
            id = loggerSTMs.get(0).id;
        
        return id;
    }

    /**
     * True as soon as any endpoint yields a LoggerSTM ID of zero or more.
     */
    boolean hasLoggerSTM()
    {
        if (engine == null)
        {
            return false;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return false;
        }
        
        for(Endpoint endpt : uiaSession.getEndpoints().values())
        {
            if (findLoggerStmId(endpt.getName()) >= 0)
                return true;
        }
        
        return false;
    }
    /**
     * Module name that marks an endpoint as having an ETB drainer; debugOutput uses the same name
     * for its synthetic records.
     */
    static String EtbDrainerModule = "ti.uiactools.runtime.EtbDrainer";
    /**
     * True when any endpoint's meta model contains the EtbDrainer module; false without an engine
     * or session.
     */
    boolean hasETBDrainer()
    {
        if (engine == null)
        {
            return false;
        }
        
        Session uiaSession = engine.getUiaSession();
        if (uiaSession == null)
        {
            return false;
        }
        
        for(Endpoint endpt : uiaSession.getEndpoints().values())
        {
            if (endpt.getMetaModel().lookupModule(EtbDrainerModule) !=null)
                return true;
        }
        
        return false;
    }
}
