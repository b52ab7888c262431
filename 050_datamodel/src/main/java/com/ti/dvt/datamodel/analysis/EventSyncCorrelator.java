/*
 * Correlates records from several data streams with two extra control inputs, a time-sync port and
 * a reference port. Each data port queues its records until the time-domain system reports
 * sync-ready, then feeds them to a SyncRecordMerger, which also holds output until both control
 * ports are ready. A TimeDomain per data channel, plus an optional system-time domain, keeps the
 * last sync clock and sequence ID. When all needed syncs have arrived, one domain is picked as
 * reference and each channel's offset and scale are pushed into the merger. setNumInputs must run
 * before getInput, configure or reset, since it creates timeSys and both control ports.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.analysis.correlation.UnlimitedQueue;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;

/**
 * A multi-stream correlator: correlates two kinds of multiple input streams: multiple sample streams and one or more sync streams.
 * Sync streams include time-sync stream(s) and one reference-time stream.
 */
public class EventSyncCorrelator extends StateCorrelator{
	
	/**
	 * Output emits the single smallest record and copies previous history; records are aligned on
	 * their "time" field; discontinuities wait for all channels.
	 */
	public EventSyncCorrelator(){
		defaultMergeMode = RecordMerger.OutputMode.SingleSmallest;
		merger = new SyncRecordMerger("Output");
		merger.setOpMode(defaultMergeMode);
		merger.setHistoryMode(RecordMerger.HistoryMode.CopyPrevious);
		setRefField("time");
		setFlushWhenAllChannelsHaveDiscontinuity(true);
		setMergeNonPrimary(true);
	}
	
	/**
	 * Invalid makes the time-sync port drop records; LocalTime records only a channel clock;
	 * SystemTime also records a system clock into the global domain.
	 */
	enum SyncMode {
		Invalid,
		LocalTime,
		SystemTime
	}
	/**
	 * Clock state of one channel, or of system time; a local clock maps into the reference domain
	 * as local * scale + offset.
	 */
	public class TimeDomain{
		long frequency = 1;
		boolean syncReceived = false;
		double offset = 0;
		double scale = 1;
		double round = 0;
		double lastSyncClock = Double.NaN;
		long lastSyncSeqID = -1L;
		long samples = 0;
		double lastSample = Double.NaN;
		double firstSample = Double.NaN;

		/**
		 * Example: reference frequency 1000 and own frequency 500 give scale 2. If both last sync
		 * sequence IDs are 7, with reference clock 10000 and local clock 4000, offset is 10000 -
		 * 4000*2 = 2000, plus the reference's own offset. With no matching sequence ID the offset
		 * stays 0. A null reference wipes the whole state.
		 */
		public void sync(TimeDomain ref) {
			if (ref == null) {
				reset();
				return;
			}
			double refOffset = ref.offset;
			scale = (double)(ref.getFrequency()) / frequency;
			offset = 0;
			if (lastSyncSeqID >= 0 && ref.lastSyncSeqID == lastSyncSeqID) {
				// correlate reference domain and this domain
				offset = ref.lastSyncClock - lastSyncClock * scale;
				offset += refOffset;
			}
		}
		/**
		 * Uses sequence ID 0, so two domains synced without IDs both hold 0 and count as matching
		 * in sync().
		 */
		public void syncRecord(double localClock){
			syncRecord(localClock, 0L);
		}
		
		public void syncRecord(double localClock, long seqID) {
			syncReceived = true;
			lastSyncClock = localClock;
			lastSyncSeqID = seqID;
		}
		/**
		 * Completely reset the state.
		 */
		public void reset(){
			syncReceived = false;
			offset = 0;
			scale = 1;
			round = 0;
			lastSyncClock = Double.NaN;
			lastSyncSeqID = -1;
			samples = 0;
			lastSample = Double.NaN;
			firstSample = Double.NaN;
		}
		
		/**
		 * Only clears the received flag; the last sync clock and ID stay for the next sync() call.
		 */
		public void resetSync(){
			syncReceived = false;
		}
		
		public double getOffset() {
			return offset;
		}

		public void setOffset(double offset) {
			this.offset = offset;
		}

		public double getScale() {
			return scale;
		}

		public void setScale(double scale) {
			this.scale = scale;
		}

		public double getRound() {
			return round;
		}

		public void setRound(double round) {
			this.round = round;
		}

		/**
		 * The first sample is kept so autoPickMinRefDomain can compare the start times of
		 * channels.
		 */
		public void newClockSample(double clock) {
			if (samples == 0)
				firstSample = clock;
			lastSample = clock;
			samples++;
		}

		public long getFrequency() {
			return frequency;
		}

		public void setFrequency(long frequency) {
			this.frequency = frequency;
		}

		public double getLastSyncClock() {
			return lastSyncClock;
		}
		public long getLastSyncSeqID(){
			return lastSyncSeqID;
		}
		public long getSamples() {
			return samples;
		}

		public double getLastSample() {
			return lastSample;
		}

		public double getFirstSample() {
			return firstSample;
		}

	}
	/**
	 * One TimeDomain per data channel, indexed by channel number, plus an optional global domain
	 * addressed as -1. refTimeDomain is the domain all others are mapped onto. cachedIsSyncReady
	 * latches true until resetSync.
	 */
	public class TimeDomainSys{
		public final int globalDomainID = -1;
		ArrayList<TimeDomain> subsystems = new ArrayList<TimeDomain> ();
		TimeDomain globalTimeDomain = null;// system time, with frequency = 1;
		TimeDomain refTimeDomain = null;
		boolean cachedIsSyncReady = false;
		public TimeDomainSys(int domains){
			subsystems.clear();
			for(int i=0;i<domains; ++i){
				TimeDomain subsys = new TimeDomain();
				subsystems.add(subsys);
			}
		}
		/**
		 * Only called when the time-sync port runs in SystemTime mode; a new global domain becomes
		 * the reference right away.
		 */
		public void addGlobalTimeDomain(){
			if( globalTimeDomain == null ){
				globalTimeDomain = new TimeDomain();
				refTimeDomain = globalTimeDomain;
			}
		}
		/**
		 * The reference is cleared only if it was the global domain, so a picked channel reference
		 * survives.
		 */
		public void removeGlobalTimeDomain(){
			if( refTimeDomain == globalTimeDomain ){
				refTimeDomain = null;	
			}
			if(globalTimeDomain != null){
				globalTimeDomain.reset();// clear information and release occupied memory.
				globalTimeDomain = null;
			}
		}
		/**
		 * Out-of-range channels yield null, which makes the sync and clock methods silently ignore
		 * them; -1 may also yield null when no global domain exists.
		 */
		public TimeDomain getDomain(int channel){
			if( channel == globalDomainID ){
				return getGlobalDomain();
			}
			if( channel < 0 || channel >= subsystems.size() ) return null;
			return subsystems.get(channel);
		}
		public TimeDomain getGlobalDomain(){
			return globalTimeDomain;
		}
		public void resetSync(){
			for (TimeDomain subsystem : subsystems) {
				subsystem.resetSync();
			}
			if(globalTimeDomain != null){
				globalTimeDomain.resetSync();
			}
			cachedIsSyncReady = false;
		}
		public void newSyncSample(int channel, double clock){
			TimeDomain _domain = getDomain( channel );
			if( _domain==null )
				return;
			_domain.syncRecord(clock);
		}
		public void newSyncSample(int channel, double clock, long seqID){
			TimeDomain _domain = getDomain( channel );
			if( _domain==null )
				return;
			_domain.syncRecord(clock, seqID);
		}

		//////////////////////////////////////////////////////////////////
		// @function: return if the RefPort, TimeSyncPort, Global domain 
		// are ready.
		//////////////////////////////////////////////////////////////////
		public boolean isSyncReady(){
			// Once true, the answer is latched. The flag is set before syncAll and syncReady,
			// because syncReady flushes buffered records through paths that call this method again
			// and must see true.
			if( cachedIsSyncReady==true ) 
				return true;
			//////////////////////////////////////////
			// check if all time domains are ready.
			//////////////////////////////////////////
			if(timeSyncPort!=null && timeSyncPort.isConfigured()){
				// Every channel must have had at least one sync record, but only when a time-sync
				// format has been configured.
				for(TimeDomain subsystem:subsystems){
					if( subsystem.syncReceived == false ){
						return false;
					}
				}
			}
			//////////////////////////////////////////
			// check if ref port is ready.
			//////////////////////////////////////////
			if( refPort!=null && !refPort.isReady() ){
				return false;
			}
			//////////////////////////////////////////
			// check if system time domain is ready
			//////////////////////////////////////////
			if( globalTimeDomain != null && globalTimeDomain.syncReceived == false ){
				return false;
			}
			/////////////////////////////////////////
			// ready, sync starts
			/////////////////////////////////////////
			cachedIsSyncReady = true;
			if( refTimeDomain!=null ){
				syncAll();
			}
			syncReady();
			return true;
		}
		public void newClockSample(int channel, double clock){
			TimeDomain _domain = getDomain( channel );
			if( _domain==null )
				return;
			_domain.newClockSample(clock);
		}
		/////////////////////////////////////////////////////////////////////
		// called upon either
		// a. base domain changed.
		// b. normal rounds of sync
		/////////////////////////////////////////////////////////////////////
		void syncAll() {
			if(refTimeDomain == null)
				return;
			// sync all non-reference domains.
			for (int i = 0; i < subsystems.size(); ++i) {
				TimeDomain subsys = subsystems.get(i);
				subsys.sync(refTimeDomain);
				// If the ref port is configured, the time-domain offset 
				// is made relative to the ref-time.
				long refOffset = 0; 
				if( refPort!=null && refPort.fmt!=null ){
					refOffset = refPort.getRefTime();
				}
				adjustOffset(i, subsys.getOffset() - refOffset );
				adjustScale(i, subsys.getScale());
			}
		}
		/**
		 * An invalid index clears the reference. Before sync is ready the choice is only stored,
		 * since isSyncReady will run syncAll later; once ready, the global domain is re-synced
		 * first and then every channel.
		 */
		public void pickRefDomain(int index){
			if( index!=globalDomainID && (index < 0 || index >= subsystems.size()) ){
				refTimeDomain = null;
				return;
			}
			boolean firstAssignment = false;
			boolean needUpdate = false;
			if(refTimeDomain==null) 
				firstAssignment = true;
			if( index==globalDomainID ) 
				refTimeDomain = globalTimeDomain; 
			else 
				refTimeDomain = subsystems.get(index);
			
			if( firstAssignment ){
				if( cachedIsSyncReady ){
					needUpdate = true;
				}
			}
			else if( cachedIsSyncReady ){
				needUpdate = true;
			}
			if( needUpdate ){
				if( globalTimeDomain!=null )
					globalTimeDomain.sync( refTimeDomain );
				syncAll();
			}
		}
		/**
		 * A master channel set by the ref port wins; otherwise the channel whose first mapped
		 * sample is earliest.
		 */
		public void autoPickRefDomain(){
			if( masterChannel>=0 && masterChannel < subsystems.size() ){
				pickRefDomain(masterChannel);
				return;
			}
			autoPickMinRefDomain();
			return;
		}
		/**
		 * Example: channel 0 with first sample 100, scale 1, offset 0 maps to 100; channel 1 with
		 * 30, scale 2, offset 50 maps to 110, so channel 0 is picked. Ties keep the lower index. A
		 * channel with no clock sample holds NaN, and NaN < minVal is false, so it is never
		 * picked; if none qualifies, the reference is unchanged.
		 */
		public void autoPickMinRefDomain(){
			double minVal = Double.MAX_VALUE;
			int idxMinVal = -1;
			for(int i=0; i<subsystems.size(); ++i ){
				TimeDomain subsys = subsystems.get(i);
				double firstSample = subsys.getFirstSample();
				if( firstSample!=Double.NaN ){
					double val = firstSample * subsys.getScale() + subsys.getOffset(); 
					if( val < minVal ){
						minVal = val;
						idxMinVal = i;
					}
				}
			}
			if( idxMinVal>=0 ){
				pickRefDomain(idxMinVal);
			}
		}
	}
	/**
	 * Ref Port
	 */
	public class RefPort implements IDataProcessor.IInput {
		static final String fieldChannel = "channel";
		static final String fieldLocalTime = "time";
		IChannelDescriptor fmt = null;
		int refChannel = -1;
		long refTime = 0;
		int idxChannel = 0;
		int idxLocalTime = 1;
		boolean ready = false;
		boolean discontinued = false;
		/**
		 * Once a record arrives the port stays ready until reset, and each record may change the
		 * master channel.
		 */
		public void processInput(IDataField[] data) {
			refChannel = ((Numeric)data[idxChannel]).intValue();
			refTime = ((Numeric)data[idxLocalTime]).longValue();
			ready = true;
			setMasterChannel(refChannel);
			timeSys.isSyncReady();
		}
		public void processDiscontinuity(String msg) {
			discontinued = true;
			checkDiscontinuity(msg);
		}
		public void processMetadata( IMetadata metadata ) {
			sendMetadata(metadata);
		}
		/**
		 * fmt is stored even when the field count or types do not match, so the port then still
		 * blocks until a record arrives. If either name is missing, both indices fall back to
		 * positions 0 and 1.
		 */
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			int nFields = fmt.fieldCount();
	
			this.fmt = fmt;
			if (nFields != 2) {
				return;
	
			}
			// verify field types.
			for (int i = 0; i < nFields; i++) {
				if (!Numeric.class.isAssignableFrom(fmt.fieldType(i)))
					return;
			}
			try {
				idxChannel = fmt.findField(fieldChannel);
				idxLocalTime = fmt.findField(fieldLocalTime);
			} catch (NoSuchFieldException e) {
				idxChannel = 0;
				idxLocalTime = 1;
			}
		}
		public IDataProcessor getDataProcessor(){
			return getParentDP();
		}
		public void reset(){
			refChannel = -1;
			refTime = 0;
			ready = false;
			discontinued = false;
		}
		public boolean isReady(){
			// An unconfigured ref port never holds back sync or output.
			if( fmt==null ) return true;
			else return ready;
		}
		public long getRefChannel(){
			return this.refChannel;
		}
		public long getRefTime(){
			return refTime;
		}
		public void processInputBlock(RecordBlock recordBlock) {
			// not implemented yet.
			throw new UnsupportedOperationException();
		}
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}
	}
	/**
	 * Time-sync Input Port
	 */
	public class TimeSyncPort implements IDataProcessor.IInput{
		IChannelDescriptor fmt = null;
		SyncMode syncMode;
		int idxChannel = 0;
		int idxLocalTime = 1;
		int idxSystemTime = -1;
		int idxSeqID = -1;
		boolean discontinued = false;
		
		static final String fieldChannel = "channel";
		static final String fieldSeqID = "seqID";
		static final String fieldLocalTime = "time";
		static final String fieldSystemTime = "sysTime";
		
		/**
		 * In SystemTime mode the channel clock and the system clock are recorded under the same
		 * sequence ID, so sync() can line up the channel and global domains.
		 */
		public void processInput(IDataField[] data){
			if( syncMode==SyncMode.Invalid ){
				//Not configured or not correctly configured, so ignore.
				return;
			}
			int _channel = ((Numeric)data[idxChannel]).intValue();
			long _localTime = ((Numeric)data[idxLocalTime]).longValue();
			long _seqID;
			if( idxSeqID>=0 )
				_seqID = ((Numeric)data[idxSeqID]).longValue();
			
			if( syncMode==SyncMode.LocalTime ){
				if( idxSeqID >= 0 ){
					long _seqID1 = ((Numeric)data[idxSeqID]).longValue();
					timeSys.newSyncSample(_channel, _localTime, _seqID1);
				}
				else {
					timeSys.newSyncSample(_channel, _localTime);
				}		
			}
			else if( syncMode==SyncMode.SystemTime && idxSystemTime >= 0 ){
				long _systemTime = ((Numeric)data[idxSystemTime]).longValue();
					
				if( idxSeqID >= 0 ){
					long _seqID1 = ((Numeric)data[idxSeqID]).longValue();
					timeSys.newSyncSample(_channel, _localTime, _seqID1);
					timeSys.newSyncSample(EventSyncCorrelator.this.timeSys.globalDomainID, _systemTime, _seqID1);
				}
				else{
					timeSys.newSyncSample(_channel, _localTime);
					timeSys.newSyncSample(EventSyncCorrelator.this.timeSys.globalDomainID, _systemTime);
				}
			}
			timeSys.isSyncReady();
		}
		public void processDiscontinuity(String msg){
			// With sequence IDs, all ready flags are cleared, so data is queued again until fresh
			// syncs arrive.
			if( idxSeqID >= 0 ){
				clearSyncReceivedFlags();
			}
			discontinued = true;
			checkDiscontinuity(msg);
		}
		public void processMetadata( IMetadata metadata ){
			sendMetadata(metadata);
		}
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException{
			int nFields = fmt.fieldCount();
			boolean _fieldsValid = false;
			this.fmt = fmt;
	
			// Reconfiguring starts from a clean state: no global domain and no sync flags.
			timeSys.removeGlobalTimeDomain(); 
			clearSyncReceivedFlags();
	
			syncMode = SyncMode.Invalid;
			idxChannel = 0;
			idxLocalTime = 1;
			idxSystemTime = -1;
			idxSeqID = -1;
			// Corner case.
			if( nFields <2 || nFields > 4) {
				syncMode = SyncMode.Invalid;
				return;
			}
			// Ensure field types pass type check.
			for (int i=0;i<nFields;i++){
				Class<?> ft = fmt.fieldType(i);
				if( !Numeric.class.isAssignableFrom(ft)) {
					syncMode = SyncMode.Invalid;
					return;
				}
			}
			try {
				idxChannel = fmt.findField(fieldChannel);
				idxLocalTime = fmt.findField(fieldLocalTime);
				// By name: 2 fields give LocalTime; 3 fields use seqID if present, else sysTime in
				// SystemTime mode; 4 fields need both.
				if( nFields==2 ){
					syncMode = SyncMode.LocalTime;
					_fieldsValid = true;
				}
				else if( nFields==3 ){
					try {
						idxSeqID = fmt.findField(fieldSeqID);
						idxSystemTime = -1;// ignore system time;
						syncMode = SyncMode.LocalTime;
						_fieldsValid = true;
					}
					catch( NoSuchFieldException e){
						idxSeqID = -1;
						idxSystemTime = fmt.findField(fieldSystemTime);
						syncMode = SyncMode.SystemTime;
						_fieldsValid = true;
					}
				}
				else if( nFields==4 ){
					idxSystemTime = fmt.findField(fieldSystemTime);
					idxSeqID = fmt.findField(fieldSeqID);
					syncMode = SyncMode.SystemTime;
					_fieldsValid = true;
				}
			} 
			catch (NoSuchFieldException e) {
				_fieldsValid = false;
			}	
			if(_fieldsValid == true ){
				if(syncMode==SyncMode.SystemTime)
					timeSys.addGlobalTimeDomain();
				return;
			}

			// field names not found: fall back to positional fields
			idxChannel = 0;
			idxLocalTime = 1;
			idxSystemTime = -1;
			idxSeqID = -1;
			if( nFields==2 ){
				syncMode = SyncMode.LocalTime;
			}
			else if( nFields==3 ){
				syncMode = SyncMode.SystemTime;
				idxSystemTime = 2;
			}
			else if( nFields==4 ){
				syncMode = SyncMode.SystemTime;
				idxSystemTime = 2;
				idxSeqID = 3;
			}
			else
				return;// invalid
			if(syncMode==SyncMode.SystemTime)
				timeSys.addGlobalTimeDomain();
		}
	
		public IDataProcessor getDataProcessor(){
			return getParentDP();
		}

		public void reset(){
			clearSyncReceivedFlags();
			discontinued = false;
		}
    	
		public void clearSyncReceivedFlags(){
			timeSys.resetSync();
		}
		public boolean isSyncReady(){
			if( fmt==null ) return true;
			return timeSys.isSyncReady();
		}
		/**
		 * True after any configure call, even when the mode ended up Invalid.
		 */
		public boolean isConfigured(){
			if( fmt==null ) return false;
			return true;
		}
		public void processInputBlock(RecordBlock recordBlock) {
			// not implemented yet.
			throw new UnsupportedOperationException();
		}
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}
	}
	/////////////////////////////////////////////////////////
	// The extended merger is to
	// 1) add sync-state check to the channels-ready check
	/////////////////////////////////////////////////////////
	class SyncRecordMerger extends RecordMerger{
		public SyncRecordMerger(String name){
			super(name);
		}
		public Record processInput(int channel, Record rec){
			return super.processInput(channel, rec);
		}
		protected boolean isAllChannelsReady(){
			if( timeSyncPort!=null && timeSyncPort.fmt!=null ){
				if( !timeSyncPort.isSyncReady() )
					return false;
			}
			if( refPort!=null && refPort.fmt!=null ){
				if( !refPort.isReady() ){
					return false;
				}
			}
			return super.isAllChannelsReady();
		}
	}
	
	TimeSyncPort timeSyncPort = null;
	RefPort refPort = null;
	TimeDomainSys timeSys = null;
	
	/**
	 * Example: with 4 data ports, indices 0 to 3 are data, 4 is the time-sync port and 5 is the
	 * ref port.
	 */
	public IDataProcessor.IInput getInput( int nInput ){
		int n = super.getNumInputs();
		if( nInput == n ) return (IDataProcessor.IInput)timeSyncPort;
		if( nInput == n + 1 ) return (IDataProcessor.IInput)refPort;
		return super.getInput(nInput);
	}
	/**
	 * The two control ports take up two of the inputs, so at least 4 means at least two data
	 * streams.
	 */
	public void setNumInputs(int nInputs){
		if(nInputs < 4){
			Logger.error("Number of inputs should be at least 4.", getName());
			return;
		}
		
		int nOldDataStreams = super.getNumInputs();
		int nNewDataStreams = nInputs-2;
		
		// 1. clean existing data ports.
		for(int i = 0; i<nOldDataStreams; ++i){
			// Each removal shifts later ports down, so index 0 is always the next one to remove.
			removeInput(0);// always remove from the first channel
		}
		// 2. create new time domain sys.
		timeSys = new TimeDomainSys(nNewDataStreams);
		// 3. create special data ports.
		timeSyncPort = new TimeSyncPort();
		refPort = new RefPort();
		// 4. add regular data ports.
		addInputs( nNewDataStreams );
	}
	public int getNumInputs(){
		int n = super.getNumInputs();
		if( timeSyncPort != null ){
			n ++;
		}
		if( refPort != null ){
			n ++;
		}
		return n;
	}
	
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		// Seeds the merger with each channel's current scale, offset and round; before any sync
		// these are 1, 0 and 0.
		for( int i=0; i < super.getNumInputs(); i++ ){
			TimeDomain timeSubsys = timeSys.getDomain( i );
			super.setAdjustParameters( i, timeSubsys.getScale(), timeSubsys.getOffset(), timeSubsys.getRound() );
		}
	}
	public void reset() {
		super.reset();
		// Resetting the time-sync port also clears the sync flags and the ready latch in timeSys.
		timeSyncPort.reset();
		refPort.reset();
		for( int i = 0; i < super.getNumInputs(); i ++ ){
			// The cast holds because addInputs creates only SyncRecordInPort instances.
			SyncRecordInPort dataInport = (SyncRecordInPort) super.getInput(i);
			dataInport.inputBuffer.clear();
			dataInport.discontinued = false;
		}
		merger.flush();
	}
	protected IDataProcessor getParentDP(){
		return this;
	}
	public int addInputs(int num) {
		int oldCount = inChannels.size();
		for( int i = 0; i < num; i ++ ){
			// The data ports are SyncRecordInPorts so that records can be queued until sync is
			// ready.
			StateCorrelator.InPort inport = this.new SyncRecordInPort();
			inChannels.add(inport);
		}
		int newCount = inChannels.size();
		fireInputChange(oldCount, newCount);
		return newCount;
	}
	void flushAllInputs(){
		for( int i = 0; i < super.getNumInputs(); i ++ ){
			((SyncRecordInPort)super.getInput(i)).flushInput();
		}
	}
	public void onOutputReady(RecordMerger source){
		super.onOutputReady(source);
	}
	///////////////////////////////////////////////////////////////////////////////
	// @brief:
	// Called when any input receives a discontinuity. If flushing waits for
	// all channels, the discontinuity is only broadcast once every input
	// (time-sync, ref and data ports) has received one.
	///////////////////////////////////////////////////////////////////////////////
	private void checkDiscontinuity( String msg ){
		if( !m_bFlushWhenAllDiscontinuity ) {
    		if( msg.regionMatches(true, 0, "halt", 0, 4) ){
    			merger.flush();
    		}
    		boardcastDiscontinuity( msg );
			return;
        }
		boolean allInputsDiscontinued = false;
		// Every connected input, including the time-sync, ref and data ports, must have flagged a
		// discontinuity before it is broadcast.
		if((timeSyncPort.discontinued || timeSyncPort.fmt == null) && (refPort.discontinued || refPort.fmt == null)){
			allInputsDiscontinued = true;
			for(int i = 0; i < super.getNumInputs(); i++){
				SyncRecordInPort dataPort = (SyncRecordInPort)super.getInput(i);
				if( !dataPort.discontinued && dataPort.fmt != null ){
					allInputsDiscontinued = false;
					break;
				}
			}
		}
 		if( allInputsDiscontinued ){
			if( msg.regionMatches(true, 0, "halt", 0, 4) ){
				merger.flush();
			}	
	 		boardcastDiscontinuity( msg );
		}
	}
	/**
	 * Runs when sync first becomes ready: choose the reference domain, then release the queued
	 * data records.
	 */
	public void syncReady(){
		timeSys.autoPickRefDomain();
		flushAllInputs();
	}
	public void adjustOffset(int channel, double offset){
		merger.modifyOffset(channel, offset);
	}
	public void adjustScale(int channel, double scale){
		merger.modifyScale(channel, scale);
	}
	int masterChannel = -1;
	public int getMasterChannel() {
		return masterChannel;
	}
	public void setMasterChannel(int masterChannel) {
		this.masterChannel = masterChannel;
	}
	public void setMergeSmallest( boolean flag ){
		RecordMerger.OutputMode newMode;
		if( flag ) newMode = RecordMerger.OutputMode.MergeSmallest;
		else newMode = RecordMerger.OutputMode.SingleSmallest;
		// Reconfigures only when the mode actually changes.
		if( defaultMergeMode != newMode ){
			defaultMergeMode = newMode;
			reconfigure();
		}
	}
	public boolean getMergeSmallest(){
		if( defaultMergeMode==RecordMerger.OutputMode.MergeSmallest ){
			return true;
		}
		else 
			return false ;
	}
	@Override
	public void setMergeNonPrimary(boolean mergeNonPrimary) {
		super.setMergeNonPrimary(mergeNonPrimary);
		reconfigure();
	}
	
	/**
	 * Data input that queues records while sync is not ready and reports each time value to its
	 * channel's TimeDomain.
	 */
	class SyncRecordInPort extends StateCorrelator.InPort{
		int idxTimeField = -1;
		UnlimitedQueue inputBuffer = new UnlimitedQueue();
		boolean discontinued = false;
		SyncRecordInPort(){
			super();
		}
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException{
			super.configure(fmt);
			inputBuffer.clear();
			try {
				// Without the reference field, no clock samples are recorded and this channel can
				// never be picked by start time.
				idxTimeField = this.fmt.findField( getRefField() );
			} catch (NoSuchFieldException e) {
				idxTimeField = -1;
			}
		}
		public void processInput(IDataField[] data){
			// A negative channel ID masks the port, and its records are dropped.
			if( this.channelID<0 ) {
				// channel is masked
				return;
			}

			Record rec = new Record();
			rec.setFields(data);

			if( !timeSys.isSyncReady() ){
				inputBuffer.offer(rec);
			}
			else{// check if there are data in the input buffer and flush them first!
				// Queued records go first so they reach the merger in arrival order ahead of the
				// new one.
				if( inputBuffer.size()>0 ){
					flushInput();
				}
				//then merge the input rec
				merger.processInput(channelID, rec);
			}
			
			// The clock sample is taken after merging, so the channel's first record also sets its
			// first sample.
			if( idxTimeField >= 0 ){
				Numeric clock = (Numeric) data[idxTimeField];
				timeSys.newClockSample(channelID,clock.doubleValue());		
			}
		}
		
		public void processDiscontinuity(String msg){
			discontinued = true;
			checkDiscontinuity( msg );
		}
		
		public void flushInput() {
			// The size is read once, so exactly the records queued at entry are drained.
			int sz = inputBuffer.size();
			if( sz>0 ){
				for(int i=0;i<sz;i++){
					Record rec = inputBuffer.poll();
					merger.processInput( channelID, rec );				
				}
			}
		}
	}
}
