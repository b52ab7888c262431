/*
 * Merges records from several log inputs into one stream through a RecordMerger, and also
 * publishes each input's records in an expanded form and as a filtered subset. Each configured
 * InPort takes raw records and holds back "DSC" records until the next record arrives. It expands
 * each field from index 2 on into its text plus a numeric field, then hands the result to its own
 * outputs and to the merger. The merger calls onOutputReady, which forwards merged records to
 * output 0. reconfigure must run after any port format or the reference field changes, because it
 * assigns channel IDs and builds every output format and the merger setup.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;

public class BridgeLogs extends DataProcessor implements RecordMerger.IOutputEventListener {
    /**
     * One input port. channelID is its position among configured ports, or -1 while it has no
     * format. That ID selects its merger channel and its outputs channelID+1 (expanded records)
     * and channelID+3 (stream-filtered records).
     */
    class InPort implements IInput {
        int channelID = -1;
        IChannelDescriptor fmt = null;
        /**
         * A decoded DSC record held back until the next record on this port arrives; null when
         * nothing is held.
         */
        Record lastDSCRecord = null;
        public InPort () {            
        }
        public InPort (int id) {
            channelID = id;
        }
        public void processInput (IDataField[] data)  {              
            IInput connectedTo =null;
            Record rec = null;
            boolean bReleased = false;
            // Ports without a format drop every record.
            if (channelID < 0)
                return;
            
            // The next arrival releases a held DSC record. The arriving record's field 2 is
            // written into the held record's last field, and the held record, not the arriving
            // one, continues through this method. The arriving record adds nothing else unless it
            // is itself DSC.
            if (lastDSCRecord != null) {
                int nLastField = lastDSCRecord.getFields().length - 1;
                lastDSCRecord.getField(nLastField).copy(data[2]);
                rec = lastDSCRecord;                
                lastDSCRecord = null;
                bReleased = true;
            } else {
                rec = new Record();
                rec.setFields(data);                
            }
            
            // DSC records carry a name packed as hex text in fields 4 and 5. Each loop reads two
            // hex digits at a time from the end toward the start and stops before the first two
            // characters, so "0x6261" yields 'a' then 'b', giving "ab". The caller's field 4
            // object receives the name and field 5 is blanked in place. A clone is held, and the
            // method returns unless this arrival also released an earlier held record.
            if (data[2].toString().equals("DSC")) {
                StringBuffer sChannel = new StringBuffer("");
                String string1 = data[4].toString();
                String string2 = data[5].toString();
                for (int i = string1.length(); i > 2; i-=2 ) {
                    final int nChar=Integer.parseInt(string1.substring(i-2, i), 16);
                    sChannel.append((char)nChar);
                }
                for (int i = string2.length(); i > 2; i-=2 ) {
                    final int nChar=Integer.parseInt(string2.substring(i-2, i), 16);
                    sChannel.append((char)nChar);
                }
                Label sChannelName = new Label(sChannel.toString());
                data[4].copy(sChannelName);
                ((Label)data[5]).setText("");
                Record held = new Record();
                held.setFields(data);
                lastDSCRecord = held.clone();
                if (!bReleased)
                    return;
            } 
            
            // Set only while the expanded record is built; the stream filter below reads it and
            // runs only when that build happened.
            String sRecType = new String("");
            connectedTo = outputs.get(channelID+1).getInput();
            if (connectedTo != null || outputs.get(channelID+3).getInput() != null) {
                // The expanded record follows the layout from reconfigure. Input fields 0 and 1
                // keep their places, and each input field i from 2 on goes to index 2i-2 with its
                // numeric form at 2i-1. For example, input field 5 lands at 8 and its number at 9.
                try {
                    IDataField[] processedFields = outputs.get(channelID+1)
                            .getFormat().createRecord();
        
                    for (int i = 0; i < rec.getFields().length; i++)
                        if (i < 2) 
                            processedFields[i].copy(rec.getField(i));
                        else if (i == 2) {
                            processedFields[i].copy(rec.getField(i));
                            final String sField=rec.getField(i).toString();
                            sRecType = sField;
                            final UInteger nField = new UInteger();
                            // The numeric form of the record type is a code from 1 to 8, where the
                            // G- and D-prefixed names share a code; for example "GSI" and "DSI"
                            // both give 5. Unlisted types leave the UInteger as constructed.
                            if (sField.equals("GNC") || sField.equals("DNC"))
                                nField.setInteger(1);
                            else if (sField.equals("GNP") || sField.equals("DNP"))
                                nField.setInteger(2);
                            else if (sField.equals("GNG") || sField.equals("DNG"))
                                nField.setInteger(3);
                            else if (sField.equals("GSC") || sField.equals("DSC"))
                                nField.setInteger(4);
                            else if (sField.equals("GSI") || sField.equals("DSI"))
                                nField.setInteger(5);
                            else if (sField.equals("GSR") || sField.equals("DSR"))
                                nField.setInteger(6);
                            else if (sField.equals("GMR") || sField.equals("DMR"))
                                nField.setInteger(7);
                            else if (sField.equals("GMW") || sField.equals("DMW"))
                                nField.setInteger(8);
                            
                            processedFields[i+1] = nField;
                        } else {
                            processedFields[(i-2)*2+2].copy(rec.getField(i));
                            String sField=rec.getField(i).toString();
                            // The numeric form drops the first "0x" and the first "/host", parses
                            // the rest as hexadecimal and keeps the low 32 bits, so "0x1A" gives
                            // 26. Text that still fails to parse gives 0.
                            sField = sField.replaceFirst("0x", "");
                            sField = sField.replaceFirst("/host", "");
                            final UInteger nField = new UInteger();
                            try {
                                nField.setInteger((int)Long.parseLong(sField,16));
                            } catch (NumberFormatException e) {
                                nField.setInteger(0);
                            }
                                
                                                        
                            processedFields[(i-1)*2+1] = nField;
                        }
                    // The expanded record is sent only if output channelID+1 is connected, but it
                    // is also built when only the stream-filter output is connected.
                    if (connectedTo != null)
                        connectedTo.processInput(processedFields);
                    // From here on rec holds the expanded fields, which the stream filter indexes.
                    // If neither consumer is connected, rec keeps the raw fields.
                    rec.setFields(processedFields);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
            
            // This filter reads the expanded layout: field 5 is the number from input field 3,
            // field 7 from input field 4 and field 13 from input field 7. It runs only when output
            // channelID+3 is connected, which also guarantees that the expanded record was built
            // above.
            connectedTo = outputs.get(channelID+3).getInput();
            if (connectedTo != null) {
                boolean bRecord = false;
                // A GSC record whose field 13 equals the filter channel passes and sets the Linux
                // stream channel from its field 5. A DSC record whose field 7 equals it passes and
                // sets the RTA stream channel from its field 13. After that, GSI/GSR and DSI/DSR
                // records pass only when field 5 matches the learned channel for their side, and
                // each learned channel starts at -1.
                if (sRecType.equals("GSC")) {
                    if (((UInteger)rec.getField(13)).longValue() == m_nStreamFilterChannel) {    
                        m_nLinuxStreamChannel = ((UInteger)rec.getField(5)).longValue();
                        bRecord = true;
                    }
                } else if (sRecType.equals("DSC")) {
                    if (((UInteger)rec.getField(7)).longValue() == m_nStreamFilterChannel) { 
                        m_nRTAStreamChannel = ((UInteger)rec.getField(13)).longValue();
                        bRecord = true;
                    }
                } else if (((UInteger)rec.getField(5)).longValue() == m_nLinuxStreamChannel
                        && (sRecType.equals("GSI") || sRecType.equals("GSR"))) {
                    bRecord = true;
                } else if (((UInteger)rec.getField(5)).longValue() == m_nRTAStreamChannel
                        && (sRecType.equals("DSI") || sRecType.equals("DSR"))) {
                    bRecord = true;
                }
                if (bRecord) 
                    connectedTo.processInput(rec.getFields());
            }
            // Every record that gets this far, including a released DSC record, goes to the merger
            // under this port's channel ID. Merged results come back through onOutputReady.
            merger.processInput (channelID, rec);
        }

        public void processDiscontinuity (String msg) {
            // Only a message beginning with "halt", in any letter case, has an effect: it flushes
            // the merger. Shorter messages are ignored.
            if (msg.length() >= 4 && msg.substring(0,4).compareToIgnoreCase("halt") == 0) {
                merger.flush ();    
            }
        }
        @Override
        public void processMetadata(IMetadata metadata) {
            sendMetadata(metadata);
        }

        
        /**
         * Storing a format reconfigures the whole processor, which may renumber the channel IDs of
         * every port.
         */
        public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
            this.fmt= fmt;
            reconfigure();
        }
        public IDataProcessor getDataProcessor()  {   
            return getParentDP ();
        }
        public int getChannelID() {
            return channelID;
        }
        public void setChannelID(int channelID) {
            this.channelID = channelID;
        }
		@Override
		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}
    }
    
    boolean configured=false;
    RecordMerger merger;
    ArrayList<InPort> inChannels = new ArrayList<InPort>();
    /**
     * Name of the merger's reference field; while null, the merger gets no reference list.
     */
    String refField;
    boolean mergeNonPrimary=false;
    /**
     * Channel number the stream filter looks for in GSC and DSC records. The two fields below hold
     * stream channels learned from matching records, and neither reset nor a new filter value
     * clears them.
     */
    int m_nStreamFilterChannel = -1;
    protected long m_nLinuxStreamChannel = -1;
    protected long m_nRTAStreamChannel = -1;

    /**
     * Output 0 carries merged records. Of the four others, the port with channel 0 uses outputs 1
     * and 3, and channel 1 uses 2 and 4.
     */
    public BridgeLogs () {
        createOutput();
        merger = new RecordMerger("Output");
        merger.setOpMode(RecordMerger.OutputMode.MergeBridge);
        merger.setHistoryMode(RecordMerger.HistoryMode.CopyPrevious);
        createOutput();
        createOutput();
        createOutput();
        createOutput();
    }
    public IInput getInput(int nInput) {
        return inChannels.get(nInput);
    }
    public void reset() {
        merger.reset();
    }
    /**
     * Configured ports get consecutive channel IDs in list order. If only the second and third
     * ports have formats, they get 0 and 1 and the first gets -1. Each processed format repeats
     * the input fields and adds a UInteger "n"-prefixed field after each field from index 2 on, so
     * A,B,C,D becomes A,B,C,nC,D,nD.
     */
    protected void reconfigure () {
        // create list of all configured formats
        ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
        int channelID=0;
        for (InPort inport : inChannels) {
            if (inport.fmt != null) {
                inport.setChannelID(channelID++);
                ChannelDescriptor outputFmt = new ChannelDescriptor ("Processed " + inport.fmt.name());
                int nFields=inport.fmt.fieldCount();
                for (int i=0;i<nFields;i++)
                    
                {
                    outputFmt.addField(inport.fmt.fieldName(i), inport.fmt.fieldType(i));
                    if (i>=2) {
                        outputFmt.addField(new String(new StringBuilder("n").append(inport.fmt.fieldName(i))), UInteger.class);
                    }
                }
                // channelID was already incremented, so the port with ID k sets outputs k+1 and
                // k+3, the same ones processInput uses.
                outputs.get(channelID).setFormat (outputFmt);
                outputs.get(channelID+2).setFormat (outputFmt);
                formats.add(outputFmt);
            } else
                inport.setChannelID(-1);
        }
        
        // interpret the refField property
        ArrayList<String> refFields = null;
        // With mergeNonPrimary, the list after refField grows to every field name of every
        // processed format. Each name is added once, compared ignoring case.
        if (refField != null) {
            refFields = new ArrayList<String>();
            refFields.add(refField);
            if (mergeNonPrimary) {
                for (IChannelDescriptor format : formats) {
                    for (int i=0; i<format.fieldCount(); i++) {
                        String fname = format.fieldName(i);
                        boolean alreadyInRef=false;
                        for (String rname : refFields)
                            if (rname.compareToIgnoreCase(fname) == 0) {                              
                                alreadyInRef=true;
                                break;
                            }
                        if (!alreadyInRef)
                            refFields.add(fname);
                    }
                }
            }
        }
        // refFields stays null when refField is unset. Output 0 then takes the merger's own
        // descriptor.
        merger.setupByDescriptor(formats, refFields);
        outputs.get(0).setFormat (merger.getOutChannel().getDescriptor());
    }
    
    private void fireInputChange (int oldCount, int newCount) {
        if (model != null) {
            model.firePropertyChangeEvent(this, "numInputs", oldCount, newCount);
        }
    }
    
    /**
     * New ports have no format and keep channel ID -1 until configured; no reconfigure runs here.
     */
    public int addInputs (int num) {
        int oldCount = inChannels.size();
        for (int i=0;i<num;i++) {
            InPort inport = new InPort();
            inChannels.add(inport);
        }
        int newCount = inChannels.size();
        fireInputChange (oldCount,newCount);
        return newCount;
    }
    
    /**
     * Returns the port just appended.
     */
    public IInput addInput () {
        int idx = addInputs(1);
        if (idx <= 0)
            return null;
        
        return inChannels.get(idx-1);
    }
    
    /**
     * Removal shifts later ports down, and reconfigure renumbers the remaining channel IDs.
     */
    public void removeInput (int index) {
        int oldCount = inChannels.size();
        inChannels.remove(index);
        int newCount = inChannels.size();
        reconfigure ();
        fireInputChange (oldCount,newCount);
    }
    public void removeInput (IInput inputToRemove) {
        int index = inChannels.indexOf(inputToRemove);
        if (index == -1)
            return;         // not found
        removeInput(index);
    }
    /**
     * Changes the adjustment parameters of the merger for the given input channel.
     * Inputs that are not configured are ignored.
     * @param channel
     *      Input channel number
     * @param scale
     *      Scale for the time information provided in this channel
     * @param offset
     *      Offset to add to the timestamps in this channel
     * @param round
     *      Rounding value for adjusted events
     */
    public void setAdjustParameters (int channel, double scale, double offset, double round) {
        // channel is a position in inChannels, which differs from the merger channel ID when an
        // earlier port is unconfigured.
        int channelId = inChannels.get(channel).getChannelID();
        if (channelId >= 0)
            merger.setAdjustParameters (channelId, scale, offset, round);
    }
    protected IDataProcessor getParentDP() {
        return this;
    }
    @Override
    public void  configure(DataModel dm) throws DataModel.ConfigurationException {
        super.configure(dm);
        reconfigure ();
        merger.addOutputEventListener(this);
    }
    @Override
    public void onDetached() {
        super.onDetached();
        merger.removeOutputEventListener(this);

    }
    @Override
    public void onOutputReady(RecordMerger source) {
        IInput connectedTo;    
        IDataField fields[];
        connectedTo = outputs.get(0).getInput();
        if (connectedTo != null) {
            fields = source.getOutputRecord().getFields();
            connectedTo.processInput(fields);
        }

    }
    public String getRefField() {
        return refField;
    }
    public void setRefField(String refField) {
        this.refField = refField;
        this.reconfigure();
    }
    public boolean isMergeNonPrimary() {
        return mergeNonPrimary;
    }
    /**
     * Unlike setRefField, this does not reconfigure, so the change takes effect at the next
     * reconfigure.
     */
    public void setMergeNonPrimary(boolean mergeNonPrimary) {
        this.mergeNonPrimary = mergeNonPrimary;
    }
    @Override
    public int getNumInputs () {
        return inChannels.size();
    }
    /**
     * Shrinking removes ports from the end one at a time, and each removal reconfigures and fires
     * its own property change.
     */
    public void setNumInputs (int nInputs) {
        int curNumInputs = getNumInputs();
        int numDiff = nInputs - curNumInputs;
        if (numDiff == 0)
            return;
        if (numDiff > 0)
            addInputs(numDiff);
        else
            while (numDiff++ < 0) {
                removeInput(inChannels.size()-1);
            }
    }
    public boolean isKeepPreviousValue() {
        // Only CopyPrevious reports true.
        if (merger.getHistoryMode() == RecordMerger.HistoryMode.CopyPrevious)
            return true;
        else
            return false;
    }
    public void setKeepPreviousValue(boolean keepPreviousValue) {
        // false selects SetDefault.
        if (keepPreviousValue)
            merger.setHistoryMode(RecordMerger.HistoryMode.CopyPrevious);
        else
            merger.setHistoryMode(RecordMerger.HistoryMode.SetDefault);
    }
    public int getStreamFilterChannel() {
        return m_nStreamFilterChannel;
    }
    /**
     * Does not clear the stream channels learned under the previous value.
     */
    public void setStreamFilterChannel(int nStreamFilterChannel) {
        m_nStreamFilterChannel = nStreamFilterChannel;
    }
}
