/*
 * Presents the execution-profile tree of a ProfilerFSM as table rows of text labels. The input
 * format is scanned for the field holding a DataFieldFSM, and the first input record with a
 * non-null one supplies the profiler. After that, reconfigure builds an output format with a name
 * column, a presentation column and one column per state. count flattens the tree into nodeList
 * and adds five statistics rows per leaf. getReferenceToRecord maps a row index to a node or a
 * NodeExtra, and getRecord or getField fill label cells with percentages, statistics and
 * color-coded bar markup; count must run before rows are resolved, because the index mapping reads
 * the nodeList it stores.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Properties;

/*
 * This is a buffer renderer for ProfilerFSM. It produces a text-based
 * representation of the ProfilerFSM structure.
 */
public class PMIProfilerBuffer
    extends Buffer
    implements IBuffer.IDiscontinuityEvent
{

    /**
     * Column names for the output format; FN_Bar also starts the bar markup written into the
     * presentation cell.
     */
    public static String        FN_Source  = "Module";
    public static String        FN_Bar      = "Distribution";
    public static String        FN_Present  = "_Presentation";

    // Configuration
    public IChannelDescriptor   inputFmt              = null;
    /**
     * Set once, by processInput, from the first input record whose profiler field is non-null;
     * most methods return early while it is null.
     */
    public ProfilerFSM          fsmProfiler    = null;
    /**
     * Stays -1 until configure finds a matching field type, and processInput ignores all input
     * while it is negative.
     */
    public int                  idxProfilerField   = -1; // index to payload containing ProfilerFSM
    /**
     * Rebuilt on every count() call; the row-index mapping and getLeaf read whatever the last
     * count() stored.
     */
    public ArrayList<ExecNode>  nodeList          = null; // flattened tree
    
    /**
     * showStatDetails adds five detail rows per leaf, read on each count() call.
     */
    public boolean              showStatDetails      = true;
    public boolean              showDistributionBar  = true;
    /**
     * When false, states never entered (count 0) get a blank cell instead of a percentage.
     */
    public boolean              showZeroPercent      = true;
    /**
     * Appends per-state bgcolor entries to the bar markup, and only takes effect while
     * showDistributionBar is set.
     */
    public boolean              showStateBGColor     = false;
    /**
     * When set, colors are written as "#" plus the state key, to be resolved by an outside color
     * table; otherwise stateColorMap supplies real RGB values.
     */
    public boolean              useExternalColorDef  = true;
    
    /**
     * Column positions in the output record; reconfigure resets them to 0, 1 and 2, with the state
     * columns following each other from fieldIdxState on.
     */
    public int                  fieldIdxName        = 0;
    public int                  fieldIdxPresenation = 1;
    public int                  fieldIdxState       = 2;
    /**
     * Set by reconfigure to the column just after the last state column when the bar is enabled.
     */
    public int                  fieldIdxBar         = -1;
    public EReportStyle         eReportStyle        = EReportStyle.Distribution;
    public Properties           userProperties      = new Properties();

    // Temporary data for buffering cell content in the table model data row
    IDataField []               tempRec       = null;
    
    /**
     * Constant order matters: a constant's ordinal is the offset of its row within a leaf's group
     * of detail rows, so Count is always the first detail row.
     */
    public enum EStatDetails {
        Count,
        Min,
        Max,
        Ave,
        Total;
        /**
         * Linear search over the constants; returns null for any id outside 0 to 4.
         */
        public static EStatDetails byOrdinal(int id) {
            for (EStatDetails iEnum:values()) {
                if (iEnum.ordinal() == id) return iEnum;
            }
            return null;
        }
    }
    
    public enum EReportStyle {
        Distribution,
    }
    
    /**
     * Row reference for a statistics detail row: the leaf node plus the statistic that row shows.
     */
    public class NodeExtra {
        public ExecNode     node;
        public EStatDetails eStatDetails;
    }
    
    /**
     * Keys are stored upper-case, and lookups upper-case the key too, so matching ignores case.
     */
    HashMap<String, Color>      stateColorMap = new HashMap<String, Color>();

    public PMIProfilerBuffer() {
        setupDefaultColorMap();
    }
    
    /**
     * Returns the idx-th leaf in nodeList order, counting from zero and skipping inner nodes; e.g.
     * with nodes [root, A, B] where only A and B are leaves, idx 1 gives B. Returns null when
     * there are fewer leaves or when count() has not run yet.
     */
    public ExecNode getLeaf(int idx) {
        if (nodeList == null) return null;
        
        int leafIdx = -1;
        for (ExecNode node:nodeList) {
            if (!node.isLeaf()) continue;
            
            leafIdx++;
            if (leafIdx == idx) return node;
        }
        
        return null;
    }
    
    /**
     * NaN yields an empty string, so the cell shows blank. decPt 0 rounds to a whole number, 1 and
     * 2 give that many decimals, and any other value uses the default six decimals; e.g. 12.6 with
     * decPt 0 and percent set gives "13%".
     */
    public String formatValue(double val, int decPt, boolean percent) {
        String str = "";
        if (Double.isNaN(val)) return str;
        
        long lval;
        Formatter formatter = new Formatter();
        
        switch (decPt) {
            case 0:
                lval = Math.round(val);
                str = formatter.format("%d", lval).toString();
                break;
            case 1:
                str = formatter.format("%.1f", val).toString();
                break;
            case 2:
                str = formatter.format("%.2f", val).toString();
                break;
            default:
                str = formatter.format("%f", val).toString();
                break;
        }
        formatter.close();
        
        if (percent) {
            str += "%";
        }
        
        return str;
    }
    
    /**
     * Builds one bar segment as a whole percentage followed by a color; e.g. 37.5 rounds to 38
     * and, with external colors and a state id of ON, yields "38#ON". Returns null for NaN and for
     * values that round to zero, such as 0.4, so those states get no segment.
     */
    public String barSubString(StateMachine.State state, double percent) {
        if (Double.isNaN(percent) || percent == 0) return null;

        String str = "";
        int ipercent;
        
        ipercent = (int)Math.round(percent);
        if (ipercent <= 0) return null;
        
        str += Integer.toString(ipercent);
        str += colorSubString(state);
        return str;
    };
    
    /**
     * Fills the cells for one row: a ProfilerFSM reference gives a summary row of per-state
     * percentages, and a NodeExtra gives one statistic per state. Any other reference only clears
     * the presentation cell.
     */
    public void getRecord_Distribution(Object ref, IDataField[] buffer) {
        if (ref == null) return;
        
        Label label;
        
        // Cleared first because the same record can be reused across calls; a summary row with the
        // bar disabled would otherwise keep the previous row's markup.
        label = (Label)buffer[fieldIdxPresenation];
        label.setText(null);
        
        if (ref instanceof ProfilerFSM) {
            int fieldIdxStateOffset;
            
            ProfilerFSM node = (ProfilerFSM)ref;
            String strPresent = null;
            
            String _longName;
            double _nodeTotal;
            
            _longName = "";
            _longName = node.constructLongName();
            
            label = (Label)buffer[fieldIdxName];
            label.setText(_longName);
            
            // Total that each state's share is measured against; a zero total leaves every
            // percentage cell blank.
            _nodeTotal = node.getExecSum(null);
            
            fieldIdxStateOffset = 0;
            // The presentation text is built as Distribution{bar:seg|seg...}, optionally followed
            // by ,StateName{bgcolor:color} entries.
            if (this.showDistributionBar) {
                strPresent = "";
                strPresent += FN_Bar;
                strPresent += "{bar:";
            }
            
            for (StateMachine.State state:node.getStates()) {
                double dpercent;
                String _text;
                
                // Hidden states still advance the offset, because reconfigure creates a column for
                // every state; this keeps later states in their own columns.
                if (state.isHidden()) {
                    fieldIdxStateOffset++;
                    continue;
                }
                
                dpercent = Double.NaN;
                _text = null;
                if (this.showZeroPercent || state.getExecStats().count != 0) {
                    if (_nodeTotal != 0) {
                        // E.g. a state time of 25 against a node total of 200 gives 12.5, shown as
                        // "13%".
                        dpercent = state.getTotalExecTime() * 100 / _nodeTotal;
                        _text = formatValue(dpercent, 0, true);
                    }                    
                }
                
                label = (Label)buffer[this.fieldIdxState + fieldIdxStateOffset];
                label.setText(_text);
                
                fieldIdxStateOffset++;
                
                if (this.showDistributionBar) {
                    String _substr;
                    _substr = barSubString(state, dpercent);
                    if (_substr != null) {
                        strPresent += barSubString(state, dpercent);
                        // The offset has already been incremented, so no separator follows the
                        // segment of the last state in the list.
                        if (fieldIdxStateOffset < node.getStates().size()) {
                            strPresent += "|";
                        }
                    }
                }
            }
            
            if (this.showDistributionBar) {
                strPresent += "}";
                
                if (this.showStateBGColor) {
                    for (StateMachine.State state:node.getStates()) {
                        if (state.isHidden()) continue;
                        
                        strPresent += ",";
                        
                        strPresent += state.getName().getDefaultDisplay();
                        strPresent += "{";
                        strPresent += "bgcolor:";
                        strPresent += colorSubString(state);
                        strPresent += "}";
                    }
                }
                
                label = (Label)buffer[this.fieldIdxPresenation];
                label.setText(strPresent);
            }
            
        }
        
        // Detail row: the name gets the statistic as a suffix, e.g. "X.Min" for a node whose long
        // name is X.
        if (ref instanceof NodeExtra) {
            NodeExtra xnode = (NodeExtra)ref;
            
            ProfilerFSM node = (ProfilerFSM)xnode.node;
            
            String _longName;
            
            _longName = "";
            _longName = node.constructLongName();
            _longName += ".";
            _longName += xnode.eStatDetails.name();
            
            label = (Label)buffer[this.fieldIdxName];
            label.setText(_longName);
            
            double dvalue;
            String _text;
            
            int fieldIdxStateOffset;
            fieldIdxStateOffset = 0;
            
            for (StateMachine.State state:node.getStates()) {
                dvalue = Double.NaN;
                _text = null;
                
                // States with no recorded executions stay blank for every statistic; only the mean
                // is shown with two decimals.
                if (state.getExecStats().count != 0) {
                    switch (xnode.eStatDetails) {
                        case Count:
                            dvalue = state.getExecStats().count;
                            _text = formatValue(dvalue, 0, false);
                            break;
                        case Min:
                            dvalue = state.getExecStats().min;
                            _text = formatValue(dvalue, 0, false);
                            break;
                        case Max:
                            dvalue = state.getExecStats().max;
                            _text = formatValue(dvalue, 0, false);
                            break;
                        case Ave:
                            dvalue = state.getExecStats().mean();
                            _text = formatValue(dvalue, 2, false);
                            break;
                        case Total:
                            dvalue = state.getExecStats().sum();
                            _text = formatValue(dvalue, 0, false);
                            break;
                        default:
                            break;
                    }
                }
                
                label = (Label)buffer[this.fieldIdxState + fieldIdxStateOffset];
                label.setText(_text);
                
                fieldIdxStateOffset++;
            }
            
            label = (Label)buffer[this.fieldIdxPresenation];
            // Detail rows take the STATS color, e.g. "ROW{bgcolor:#F0F0F0}" with internal colors
            // or "ROW{bgcolor:#Stats}" with external ones.
            label.setText("ROW{" + "bgcolor:" + colorSubStringDetailFields() + "}");
            
            return;
        }
    }
    
    /*
     * IBuffer
     * Empty the buffer
     */
    @Override
    public void reset() {
        super.reset();
        
        // fire update event
        fireUpdateEvent(null, -1, 3);
    }
    
    /*
     * IBuffer
     * Get the buffer count
     */
    @Override
    public int count() {
        // Flattens the profiler tree into nodeList, so this call must come before any row lookup;
        // each leaf then adds one row per statistic. E.g. 4 nodes, 2 of them leaves, give 4 + 2 ×
        // 5 = 14 rows.
        int count;
        
        // guard
        if (fsmProfiler == null) return 0;
        
        // construct the nodeList
        nodeList = fsmProfiler.toArray(true, false);
        count = nodeList.size();
        
        if (showStatDetails) {
            for (ExecNode node:nodeList) {
                if (node.isLeaf()) {
                    count += EStatDetails.values().length;
                }
            }
            return count;
        }
        else {
            return count;
        }
    }
    
    /*
     * IBuffer
     * Get node reference corresponding to a record index
     */
    @Override
    public Object getReferenceToRecord(int iRecord) {
        Object ref;

        // guard
        if (fsmProfiler == null) return null;

        // range where index can go negative
        if (iRecord < 0) return null;

        ref = _getReferenceToRecord(iRecord);

        return ref;
    }

    /*
     * Our implementation
     * Get node reference corresponding to a record index
     */
    public Object _getReferenceToRecord(int iRecord) {
        
        Object ref = null;

        // guard
        if (fsmProfiler == null) return null;

        // range where index can go negative
        if (iRecord < 0) return null;

        // guard
        if (nodeList == null) return null;

        if (iRecord < nodeList.size()) {
            ref = nodeList.get(iRecord);
        }
        else {
            if (showStatDetails) {
                // Indexes past the tree rows fall into per-leaf groups of five detail rows; e.g.
                // with 4 nodes, record 9 gives 9 − 4 = 5, group 5 / 5 = 1 and offset 0, which is
                // the second leaf's Count row. Without stat details such indexes return null.
                iRecord -= nodeList.size();
                
                ExecNode _node;
                int _nDetails;
                int _idx;
                int _off;
                
                _nDetails = EStatDetails.values().length;
                _idx = iRecord / _nDetails;
                _off = iRecord % _nDetails;
                
                _node = getLeaf(_idx);
                // A new NodeExtra is built on every call, so two lookups of the same row give
                // distinct objects.
                NodeExtra _ref = new NodeExtra();
                _ref.node = _node;
                _ref.eStatDetails = EStatDetails.byOrdinal(_off);
                
                ref = _ref;
            }
        }
        
        return ref;
    }

    /*
     * PMI
     * Fill the argument buffer with data representative of the node
     */
    @Override
    public void getRecord(Object ref, IDataField[] buffer) {
        _getRecord(ref, buffer);
    }

    /*
     * Our implementation
     * Fill the argument buffer with data representative of the node
     */
    public void _getRecord(Object ref, IDataField[] buffer) {        
        // dispatch according to eReportStyle
        switch (this.eReportStyle) {
            // Distribution is the only style, and the default case routes here as well.
            case Distribution:
            default:
                getRecord_Distribution(ref, buffer);
                break;
        }
    }

    /*
     * PMI
     * Return a table cell to a field pointed to by a node
     */
    @Override
    public IDataField getField(Object ref, int iField) {

        // guard
        if (fsmProfiler == null) return null;

        // access by reference, convert to array
        if (tempRec == null) return null;
        // Each call refills the one shared tempRec, so a field returned earlier changes its
        // content on the next call; this returns null until reconfigure has created the record.
        _getRecord(ref, tempRec);

        // return field from array
        // by-value access
        try {
            return tempRec[iField];
        } catch (IndexOutOfBoundsException e) {
            // guard
            assert(false);
        }

        return null;
    }

    /**
     * Only the first input record with a non-null profiler field is used: it supplies the profiler
     * and triggers reconfigure. Every record, including later ones, just fires an update event so
     * that listeners re-read rows from the held profiler.
     */
    @Override
    public void processInput(IDataField[] data) {

        // guard
        if (idxProfilerField < 0) return;

        // process the input records
        if (fsmProfiler == null) {
            DataFieldFSM _field;
            
            // take the DataFieldFSM at the profiler field index
            _field = (DataFieldFSM)data[idxProfilerField];
            if (_field != null) {
                fsmProfiler = _field.getProfiler();
                
                // do reconfigure
                reconfigure();
            }
        }

        // fire update event
        fireUpdateEvent(null, -1, 1);
    }

    /*
     * IBuffer.IDiscontinuityEvent
     */
    @Override
    public void onDiscontinuity(String msg) {
    }

    @Override
    public void configure(DataModel dm) throws DataModel.ConfigurationException {
        super.configure(dm);
    }

    /**
     * Records the input format and picks the field whose type DataFieldFSM can be assigned to;
     * when several fields match, the last one wins.
     */
    @Override
    public void configure(IChannelDescriptor newFmt) throws DataModel.ConfigurationException {
        int     i;
        
        inputFmt = newFmt;

        for (i = 0; i < newFmt.fieldCount(); i++) {
            if (newFmt.fieldType(i).isAssignableFrom(DataFieldFSM.class)) {
                idxProfilerField = i;
            }
        }
        
        // Once a profiler is known, the full per-state layout is rebuilt instead of the two-column
        // one.
        if (fsmProfiler != null) {
            // reconfigure with a new data set of states
            reconfigure();
            return;
        }
        
        // output format
        // only the name and presentation fields until the profiler is known
        fmt = new ChannelDescriptor(inputFmt.name());
        // Until a profiler arrives only the name and presentation columns exist and tempRec has
        // not been created, so getField returns null.
        fmt.addField(FN_Source, Label.class);
        fmt.addField(FN_Present, Label.class);
        
        this.fieldIdxName = 0;
        this.fieldIdxPresenation = 1;

        // dispatch the notification
        fireNewFormatEvent();
    }
    
    /**
     * Rebuilds the output format from the profiler's states; e.g. three states give column 0 for
     * the name, 1 for presentation, 2 to 4 for the states and, with the bar enabled, 5 for
     * Distribution.
     */
    public void reconfigure() {
        // guard
        if (fsmProfiler == null) {
            return;
        }
        
        // 1. create so called extra fields for this chart type
        //
        // Distribution:    (1) Source
        //                  (2) Percentage of each state
        //                  (3) Distribution bar (optional)
        //          
        
        fmt = new ChannelDescriptor(inputFmt.name());
        fmt.addField(FN_Source, Label.class);
        fmt.addField(FN_Present, Label.class);
        
        this.fieldIdxName = 0;
        this.fieldIdxPresenation = 1;
        this.fieldIdxState = 2;
        
        // One column per state, hidden ones included, titled with the state's default display
        // name.
        for (StateMachine.State state:fsmProfiler.getStates()) {
            fmt.addField(state.getName().getDefaultDisplay(), Label.class);
        }
        
        if (this.showDistributionBar) {
            fmt.addField(FN_Bar, Label.class);
            this.fieldIdxBar = this.fieldIdxState + fsmProfiler.getStates().size();
        }
        
        // 2. create a temporary record
        try {
            // If record creation fails, tempRec stays null and getField returns null until a later
            // reconfigure succeeds.
            tempRec = fmt.createRecord();
        } catch (IllegalAccessException e) {
            tempRec = null;
        } catch (InstantiationException e) {
            tempRec = null;
        }
        
        // dispatch the notification
        fireNewFormatEvent();
    }
    
    /**
     * RGB color written as a #RRGGBB hex string for the table, e.g. (255, 208, 96) becomes
     * "#FFD060".
     */
    class Color {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        
        public Color(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
        
        String toDVTTableString() {
            Formatter formatter = new Formatter();
            String str = "";
            
            str += "#";
            str += formatter.format("%02X%02X%02X", r, g, b).toString();
            
            formatter.close();
            
            return str;
        }
    }
    
    /**
     * Built-in colors used when useExternalColorDef is off; several state names share one Color,
     * and STATS colors the detail rows.
     */
    void setupDefaultColorMap() {
        Color color;
        
        // ACTIVE, ON (RED)
        color = new Color(255, 0, 0);
        stateColorMap.put("ON", color);
        stateColorMap.put("ACTIVE", color);
        
        // IDLE, INACTIVE, OFF (GREEN)
        color = new Color(0, 255, 0);
        stateColorMap.put("OFF", color);
        stateColorMap.put("INACTIVE", color);
        stateColorMap.put("IDLE", color);
        
        // SLEEP (yellow)
        color = new Color(255, 208, 96);
        stateColorMap.put("SLEEP", color);
        
        // RETENTION (BLUE)
        color = new Color(0, 128, 255);
        stateColorMap.put("RET", color);
        stateColorMap.put("RETAIN", color);
        stateColorMap.put("RETENTION", color);
        
        // STATS
        color = new Color(240, 240, 240);
        stateColorMap.put("STATS", color);
    }
    
    /**
     * Adds or replaces a color; the key is upper-cased to match the case-insensitive lookup.
     */
    public void mapColor(String name, int r, int g, int b) {
        Color color;
        
        color = new Color(r, g, b);
        stateColorMap.put(name.toUpperCase(), color);
    }
    
    public String colorSubStringDetailFields() {
        // Upper-cased to STATS when looked up in the internal map.
        String key = "Stats";
        return colorSubString(key);
    }
    
    public String colorSubString(StateMachine.State state) {
        // Uses the state's id, not the display name used for column titles.
        String key = state.getName().getId();
        return colorSubString(key);
    }
    
    /**
     * External mode returns "#" plus the key unchanged; internal mode looks up the upper-cased
     * key, e.g. "idle" gives "#00FF00", and unknown names give an empty string.
     */
    public String colorSubString(String key) {
        String str = "";
        Color color;

        if (this.useExternalColorDef) {
            str += "#";
            str += key;
        }
        else {
            color = stateColorMap.get(key.toUpperCase());
            
            if (color != null) {
                str += color.toDVTTableString();
            }
        }
        
        return str;
    }

    public Properties getUserProperties() {
        return userProperties;
    }
    
    public boolean isShowStatDetails() {
        return showStatDetails;
    }

    public void setShowStatDetails(boolean showStatDetails) {
        this.showStatDetails = showStatDetails;
    }

    public boolean isShowDistributionBar() {
        return showDistributionBar;
    }

    /**
     * The bar column is added only by reconfigure, while getRecord reads this flag on every call,
     * so changing it alone does not change the column layout.
     */
    public void setShowDistributionBar(boolean showDistributionBar) {
        this.showDistributionBar = showDistributionBar;
    }

    public boolean isShowZeroPercent() {
        return showZeroPercent;
    }

    public void setShowZeroPercent(boolean showZeroPercent) {
        this.showZeroPercent = showZeroPercent;
    }

    public boolean isShowStateBGColor() {
        return showStateBGColor;
    }

    public void setShowStateBGColor(boolean showStateBGColor) {
        this.showStateBGColor = showStateBGColor;
    }
    
    public boolean isUseExternalColorDef() {
        return useExternalColorDef;
    }

    public void setUseExternalColorDef(boolean useExternalColorDef) {
        this.useExternalColorDef = useExternalColorDef;
    }
}
