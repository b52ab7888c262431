/*
 * Decides from device configuration whether one MMU master page table is enabled, which page table
 * template it uses and what its maximum virtual address is, and owns the page table handler built
 * from that template. Each setting is either a fixed value from the configuration or read at call
 * time through a RegisterDecoder taken from the MMU handler's register list, so decoded answers
 * follow the current register contents. Both constructors fill the settings, from an XML node or
 * from pre-parsed DeviceXMLReader info, and then call init. init creates the master page table
 * handler through the MMU handler's factory and subscribes to its read-complete event, which this
 * controller re-raises through its own event.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMasterPageTableReadCompleteEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMasterPageTableReadCompleteEvent;
import com.ti.ccstudio.debug.mptv.util.UInt32;

import java.util.ArrayList;
import java.util.EventObject;

public class MptvL1PageTableController implements IMptvMasterPageTableReadCompleteEventHandler, IDisposable {


	//Constructors
	public MptvL1PageTableController( XmlElement xmlNode, MptvMmuHdlr mmuHdlr ){
		this.mmuHdlr = mmuHdlr;
		this.memoryServer = mmuHdlr.getMemoryServer();
		this.onMasterPageTableReadCompleteEvent = new MptvMasterPageTableReadCompleteEvent(this);
		// This first init runs before any settings are read, so the index is 0 and the first
		// template is used; the init at the end of the constructor releases that handler and
		// builds one from the configured template.
		init();
		this.listOfRegisters = this.mmuHdlr.getListOfRegHandlers();
		this.listOfDecoders = this.listOfRegisters.getListOfDecoders();

		//read settings from xml info
		XmlHelper xmlHelper = new XmlHelper();

		// Each lookup gives a path under the node and a default for a missing entry; for example
		// IsEnabled/AlwaysEnabled defaults to true, so a node without it is always enabled.
		this.name = xmlHelper.getString(xmlNode, "Name", "none", 0);

		this.isAlwaysEnabled = xmlHelper.getBoolean(xmlNode, "IsEnabled/AlwaysEnabled", true, 0);
		this.decoder_isEnabled = null;
		// A decoder is resolved only when the setting is not fixed; otherwise it stays null and
		// the fixed value is used.
		if( !this.isAlwaysEnabled ){
			this.decoder_isEnabled = xmlHelper.getRegDecoder(xmlNode, "IsEnabled", this.listOfRegisters, 0);
		}

		this.isPageTableIndexFixed = xmlHelper.getBoolean(xmlNode, "PageTableIndex/IsFixed", false, 0);
		if( this.isPageTableIndexFixed ){
			this.fixedPageTableIndex = xmlHelper.getInt(xmlNode, "PageTableIndex/FixedValue", 0, 0);
			this.decoder_PageTableIndex = null;
		}else{
			this.fixedPageTableIndex = 0;
			this.decoder_PageTableIndex = xmlHelper.getRegDecoder(xmlNode, "PageTableIndex", this.listOfRegisters, 0);
		}

		this.isMaxVirtualAdrsAlwaysEnabled = xmlHelper.getBoolean(xmlNode, "IsMaxVirtualAdrsEnabled/AlwaysEnabled", false, 0);
		this.isMaxVirtualAdrsAlwaysDisabled = xmlHelper.getBoolean(xmlNode, "IsMaxVirtualAdrsEnabled/AlwaysDisabled", false, 0);
		this.decoder_isMaxVirtualAdrsEnabled = null;
		// The decoder is needed only when neither AlwaysEnabled nor AlwaysDisabled is set; if both
		// are set, isMaxVirtualAdrsEnabled returns true because AlwaysEnabled is checked first.
		if( !this.isMaxVirtualAdrsAlwaysEnabled && !this.isMaxVirtualAdrsAlwaysDisabled ){
			this.decoder_isMaxVirtualAdrsEnabled = xmlHelper.getRegDecoder(xmlNode, "IsMaxVirtualAdrsEnabled", this.listOfRegisters, 0);
		}

		this.isMaxVirtualAdrsFixed = xmlHelper.getBoolean(xmlNode, "MaxVirtualAdrs/IsFixed", false, 0);
		if( this.isMaxVirtualAdrsFixed ){
			this.fixedMaxVirtualAdrs = xmlHelper.getLong(xmlNode, "MaxVirtualAdrs/FixedValue", -1, 0);
			this.decoder_MaxVirtualAdrs = null;
		}else{
			this.fixedMaxVirtualAdrs = -1;
			this.decoder_MaxVirtualAdrs = xmlHelper.getRegDecoder(xmlNode, "MaxVirtualAdrs", this.listOfRegisters, 0);
		}

		// Rebuilds the master page table handler now that the page table index setting is known.
		init();

	}

	public MptvL1PageTableController( DeviceXMLReader.MasterPageTableInfo info, MptvMmuHdlr mmuHdlr ){

		this.mmuHdlr = mmuHdlr;
		this.memoryServer = mmuHdlr.getMemoryServer();
		this.onMasterPageTableReadCompleteEvent = new MptvMasterPageTableReadCompleteEvent(this);
		init();
		this.listOfRegisters = this.mmuHdlr.getListOfRegHandlers();
		this.listOfDecoders = this.listOfRegisters.getListOfDecoders();

		//read settings from xml info

		this.name = info.name;

		this.isAlwaysEnabled = info.isAlwaysEnabled;
		this.decoder_isEnabled = null;
		if( !this.isAlwaysEnabled ){
			// getRegDecoder resolves the register name and decoder name in the pre-parsed info
			// against this MMU's register list, giving null if the register is not found.
			this.decoder_isEnabled = this.getRegDecoder(info.decoder_isEnabled, this.listOfRegisters);
		}

		this.isPageTableIndexFixed = info.isPageTableIndexFixed;
		if( this.isPageTableIndexFixed ){
			this.fixedPageTableIndex = info.fixedPageTableIndex;
			this.decoder_PageTableIndex = null;
		}else{
			this.fixedPageTableIndex = 0;
			this.decoder_PageTableIndex = this.getRegDecoder(info.decoder_PageTableIndex, this.listOfRegisters);
		}

		this.isMaxVirtualAdrsAlwaysEnabled = info.isMaxVirtualAdrsAlwaysEnabled;
		this.isMaxVirtualAdrsAlwaysDisabled = info.isMaxVirtualAdrsAlwaysDisabled;
		this.decoder_isMaxVirtualAdrsEnabled = null;
		if( !this.isMaxVirtualAdrsAlwaysEnabled && !this.isMaxVirtualAdrsAlwaysDisabled ){
			this.decoder_isMaxVirtualAdrsEnabled = this.getRegDecoder(info.decoder_isMaxVirtualAdrsEnabled, this.listOfRegisters);
		}

		this.isMaxVirtualAdrsFixed = info.isMaxVirtualAdrsFixed;
		if( this.isMaxVirtualAdrsFixed ){
			this.fixedMaxVirtualAdrs = info.fixedMaxVirtualAdrs;
			this.decoder_MaxVirtualAdrs = null;
		}else{
			this.fixedMaxVirtualAdrs = -1;
			this.decoder_MaxVirtualAdrs = this.getRegDecoder(info.decoder_MaxVirtualAdrs, this.listOfRegisters);
		}

		// As in the XML constructor, this second init replaces the handler built from template 0
		// with one from the configured template.
		init();

	}

	public void init(){
		// A previous handler is unsubscribed and released before it is replaced, so repeated init
		// calls leave no stale listener on an old handler.
		if( masterPageTableHdlr != null ){
			masterPageTableHdlr.onMasterPageTableReadCompleteEvent.removeListener(this);
			masterPageTableHdlr.release();
		}

		//allocate a MptvPageTableHdlr object from the selected template
		MptvPageTableHdlr pageTableHdlrTemplate = this.getListOfPageTableHdlrTemplates().get(this.getIndexIntoListOfPageTableTemplates());

		// The index is not range-checked here, so it must be a valid position in the MMU handler's
		// template list; the new handler is created with the selected template's own table
		// address.
		masterPageTableHdlr = mmuHdlr.getPageTableHdlrFactory().createPageTableHdlr(pageTableHdlrTemplate, 0L, pageTableHdlrTemplate.getTableAdrs(), null);

		//subscribe for master page table completion event
		masterPageTableHdlr.onMasterPageTableReadCompleteEvent.addListener(this);
	}

	//init data used for evaluating logic
	private boolean isAlwaysEnabled = false;
	private RegisterDecoder decoder_isEnabled = null;

	private boolean isPageTableIndexFixed = false;
	private int fixedPageTableIndex = 0;
	private RegisterDecoder decoder_PageTableIndex = null;

	private boolean isMaxVirtualAdrsAlwaysEnabled = false;
	private boolean isMaxVirtualAdrsAlwaysDisabled = false;
	private RegisterDecoder decoder_isMaxVirtualAdrsEnabled = null;

	private boolean isMaxVirtualAdrsFixed = false;
	private long fixedMaxVirtualAdrs = -1;
	private RegisterDecoder decoder_MaxVirtualAdrs = null;

	private ArrayList<MptvPageTableHdlr> getListOfPageTableHdlrTemplates(){
		ArrayList<MptvPageTableHdlr> result = null;
		if( this.mmuHdlr != null ){
			// Returns the MMU handler's template list, or null when no MMU handler is set.
			result = mmuHdlr.getListOfPageTableHdlrTemplates();
		}
		return( result );
	}

	//info
	public String getName(){
		return this.name;
	}
	private String name = "";

	public MemoryServer getMemoryServer(){
		return(this.memoryServer);
	}
	private MemoryServer memoryServer = null;

	public RegisterList getListOfRegisters(){
		return this.listOfRegisters;
	}
	private RegisterList listOfRegisters = null;

	public ArrayList<RegisterDecoder> getListOfDecoders(){
		return(this.listOfDecoders);
	}
	private ArrayList<RegisterDecoder> listOfDecoders = null;

	public MptvMmuHdlr getMmuHdlr(){
		return this.mmuHdlr;
	}
	private MptvMmuHdlr mmuHdlr = null;

	public MptvPageTableHdlr getMasterPageTableHdlr(){
		return(this.masterPageTableHdlr);
	}
	private MptvPageTableHdlr masterPageTableHdlr = null;

	/** True if this master page table is enabled */
	public boolean isEnabled(){
		// When the table is not always enabled and no decoder was resolved, the result stays
		// false.
		boolean result = false;
		if( this.isAlwaysEnabled ){
			//just return true
			result = true;
		}else{
			//evaluate using reg decoder
			if( this.decoder_isEnabled != null ){
				result = this.decoder_isEnabled.decode_Boolean();
			}
		}
		return(result);
	}

	/** True if the max virtual address field is enabled */
	public boolean isMaxVirtualAdrsEnabled(){
		boolean result = false;
		if( this.isMaxVirtualAdrsAlwaysEnabled ){
			//just return true
			result = true;
		}else if( this.isMaxVirtualAdrsAlwaysDisabled ){
			//just return false
			result = false;
		}else{
			//evaluate using reg decoder
			if( this.decoder_isMaxVirtualAdrsEnabled != null ){
				result = this.decoder_isMaxVirtualAdrsEnabled.decode_Boolean();
			}
		}
		return(result);
	}

	/** The max virtual address, as an unsigned 32-bit value */
	public long getMaxVirtualAdrs(){
		// 4294967295 (0xFFFFFFFF), the largest unsigned 32-bit value, is returned when the value
		// is not fixed and no decoder exists; fixed and decoded values are passed through
		// UInt32.getFromSignedLong.
		long result = 4294967295L;
		if( this.isMaxVirtualAdrsFixed ){
			//this value is fixed
			result = UInt32.getFromSignedLong(this.fixedMaxVirtualAdrs);
		}else{
			//evaluate using reg decoder
			if( this.decoder_MaxVirtualAdrs != null ){
				result = UInt32.getFromSignedLong(this.decoder_MaxVirtualAdrs.decode());
			}
		}
		return(result);
	}

	public int getIndexIntoListOfPageTableTemplates(){
		int result = 0;
		if( this.isPageTableIndexFixed ){
			//this value is fixed
			result = this.fixedPageTableIndex;
		}else{
			//evaluate using reg decoder
			if( this.decoder_PageTableIndex != null ){
				// The decoded long is narrowed to int by a cast; with no decoder the index falls
				// back to 0, the first template.
				result = (int)this.decoder_PageTableIndex.decode();
			}
		}
		return(result);
	}

	/* Events */
	public MptvMasterPageTableReadCompleteEvent onMasterPageTableReadCompleteEvent = null;

	@Override
	public void handleMasterPageTableReadCompleteEvent(EventObject sourceObj, MptvPageTableHdlr masterPageTableHdlr) {
		// Re-raising from the controller lets listeners subscribe once here instead of to each
		// page table handler, which init may replace.
		if( this.onMasterPageTableReadCompleteEvent != null ){
			this.onMasterPageTableReadCompleteEvent.raise(masterPageTableHdlr);
		}
	}

	@Override
	public boolean isDisposed(){
		return isDisposed;
	}

	private volatile boolean isDisposed = false;

	@Override
	public synchronized void dispose() {
		// Only the outgoing event is disposed and cleared, and only on the first call; isDisposed
		// is set on every call.
		if( !isDisposed){
			if( this.onMasterPageTableReadCompleteEvent != null && !this.onMasterPageTableReadCompleteEvent.isDisposed() ){
				this.onMasterPageTableReadCompleteEvent.dispose();
				this.onMasterPageTableReadCompleteEvent = null;
			}
		}
		isDisposed = true;
	}

	private RegisterDecoder getRegDecoder( DeviceXMLReader.RegDecoderInfo decoderInfo, RegisterList listOfRegHandlers ){
		RegisterDecoder result = null;
		// Looks up the register by name, then its named decoder; the result is null when the
		// register is absent, otherwise whatever getDecoder returns.
		String regName = decoderInfo.regName;
		RegisterHandler regHandler = listOfRegHandlers.getRegisterHandler(regName);
		if( regHandler != null ){
			String decoderName = decoderInfo.decoderName;
			result = regHandler.getDecoder(decoderName);
		}
		return(result);
	}
}
