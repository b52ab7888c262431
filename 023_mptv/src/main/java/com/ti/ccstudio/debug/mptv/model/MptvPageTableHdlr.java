package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsMap;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegion;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.MemoryRWHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMasterPageTableReadCompleteEvent;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;

import java.util.ArrayList;

/**
 * The MptvPageTableHdlr class handles a single MMU page table.
 * It reads the page table from target memory and creates
 * page table entry handlers for its entries. This class mostly
 * relies on its Register Handlers and Decoders to address,
 * decode and return values read from target memory page tables.
 */
public class MptvPageTableHdlr implements 
	IMemoryRequestClient,
	IFactoryCreatedObject
{

	/**
	 * Constructor called from XML configuration file
	 * @param mmuHdlr the top level MptvMmuHandler object
	 * @param id the unique identifier of this page table handler
	 * @param pageTableNode the XML node containing the XML configuration info
	 */
	public MptvPageTableHdlr(MptvMmuHdlr mmuHdlr, 
		long id, 
		XmlElement pageTableNode) 
	{
		this.mmuHdlr = mmuHdlr;
		this.parentPteHdlr = null;
		this.id = id;
		this.memoryServer = mmuHdlr.getMemoryServer();

		this.onMasterPageTableReadCompleteEvent = 
			new MptvMasterPageTableReadCompleteEvent( this );

		//	Set up default memory Request Parameters
		if( memRequestParameters != null &&
				memRequestParameters.getClientConfigOptions() != null )
		{
			memRequestParameters.getClientConfigOptions().release();
		}
		this.memRequestParameters = 
				new MemoryRequestParameters(
						this.memoryPageNumber, 
						EnumDspValueType.DSP_LONG, 
						(short) 0, 
						EnumStringFormatStyle.C_STYLE_HEX, 
						0, 
						memoryServer.getClientConfigOptions(), 
						null);
		memRequestParameters.setMemoryView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW);

		//	Reference to Memory Server's List of Register Handlers
		listOfRegHandlers = 
			this.mmuHdlr.getListOfRegHandlers();
		
		//	Reference to Memory Server's List of Decoders
		listOfDecoders = listOfRegHandlers.getListOfDecoders();
		
		//	Prepare the XPath for use reading children from the node
		String strXPathPrefix = pageTableNode.getStrXmlPathToNode();
		// The trailing slash is added only for a non-empty path, which avoids a leading slash.
		if (strXPathPrefix.length() > 0) {
			strXPathPrefix = strXPathPrefix + "/";
		}

		this.listOfPteHdlrs = 
			new MptvListOfPageTableEntryHdlrs( this );

		this.listOfPageTableHdlrs = new ArrayList<MptvPageTableHdlr>();
		
		//	Read in detailed configuration information from the xml node
		try {
			XmlDeviceInfoHandler xmlHdlr = 
				this.memoryServer.targetHdlr.getInfo().getXmlDeviceInfoHandler();
			// With no device info handler the whole configuration is skipped, the status stays
			// CREATED and all decoders stay null.
			if (xmlHdlr != null)
			{
				final XmlHelper xmlHelper = new XmlHelper();

				name = xmlHelper.getString(pageTableNode, "Name", "none", 0);
				level = xmlHelper.getInt( pageTableNode, 
						"Level", 
						0, 
						0 );
				numEntries = xmlHelper.getLong(pageTableNode, 
						"NumEntries", 
						0L, 
						0);
				numMausPerEntry = 
					xmlHelper.getInt(pageTableNode, 
							"NumMAUsPerEntry", 
							(short) this.numMausPerEntry, 
							0);
				numMausEachPteRepresents = 
					 xmlHelper.getLong(pageTableNode, 
							"NumMAUsPerPageFrame", 
							numMausEachPteRepresents, 
							0);
				
				String decoderName;
				decoderName = xmlHelper.getString(pageTableNode, 
						"Decoder_IsEntryFaultPage", 
						"", 
						0);
				// An empty name means the decoder is absent, and the field is left null.
				if (decoderName.length() > 0) {
					decoder_IsEntryFaultPage= 
						getDecoder(decoderName);
				}	
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"Decoder_IsEntryPageTablePointer", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_IsEntryPageTablePointer = 
						getDecoder(decoderName);
				}
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"PageTablePointer/Decoder_GetPageTablePointer", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_GetPageTablePointer = 
						getDecoder(decoderName); 
				}
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"PageTablePointer/Decoder_GetIndexOfPageTableHandler", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPageTableHandler = 
						getDecoder(decoderName); 
				}
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"Decoder_IsEntryPhysicalPagePointer", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_IsEntryPhysicalPagePointer = 
						getDecoder(decoderName);
				}
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"PhysicalPagePointer/Decoder_GetIndexOfPhysicalPageAdrsDecoder", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPhysicalPageAdrsDecoder = 
						getDecoder(decoderName);
				}
				
				listOfDecoders_PhysicalPageAdrsDecoders = new ArrayList<RegisterDecoder>();
				getListOfDecodersFromXml(listOfDecoders_PhysicalPageAdrsDecoders,
								"PhysicalPagePointer/DecoderList_PhysicalPageAdrsDecoder", 
								pageTableNode);
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"PhysicalPagePointer/Decoder_GetIndexOfPhysicalPageSizeDecoder", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPhysicalPageSizeDecoder  = 
						getDecoder(decoderName);
				}
				
				listOfDecoders_PhysicalPageSizeDecoders = new ArrayList<RegisterDecoder>(); 
				getListOfDecodersFromXml(listOfDecoders_PhysicalPageSizeDecoders,
						"PhysicalPagePointer/DecoderList_PhysicalPageSizeDecoder", 
						pageTableNode);
				
				this.isTableAdrsAParentPageTableEntry = 
					xmlHelper.getBoolean(pageTableNode, 
							"TableAdrs/IsAParentPageTableEntry", 
							false, 
							0);
				
				this.setIsTableAdrsFixed(
						xmlHelper.getBoolean(pageTableNode, 
								"TableAdrs/IsFixed", 
								false, 
								0));
				// A fixed address keeps no decoder, so getTableAdrs returns the stored value.
				if (this.isTableAdrsFixed()) {
					this.tableAdrs = 
						xmlHelper.getLong(pageTableNode, 
								"TableAdrs/FixedValue", 
								0L, 
								0);
					this.decoder_TableAdrs = null;
				}
				else {
					this.tableAdrs = 0;
					decoder_TableAdrs = 
						xmlHelper.getRegDecoder(
								pageTableNode, 
								"TableAdrs", 
								listOfRegHandlers,
								0);
				}

				this.isLogicalStartAdrsFixed = 
					xmlHelper.getBoolean(pageTableNode, 
							"LogicalStartAdrs/IsFixed", 
							false, 
							0);
				this.logicalStartAdrs = 
					xmlHelper.getLong(pageTableNode, 
							"LogicalStartAdrs/FixedValue", 
							0L, 
							0);
				this.isLogicalStartAdrsFromParentPte = 
					xmlHelper.getBoolean(pageTableNode, 
							"LogicalStartAdrs/IsAParentPageTableEntry", 
							false, 
							0);
				this.decoder_LogicalStartAdrsRegister = 
					xmlHelper.getRegDecoder(
							pageTableNode, 
							"LogicalStartAdrs", 
							listOfRegHandlers,
							0);
				
				decoderName = xmlHelper.getString(pageTableNode, 
						"PhysicalPagePointer/Decoder_GetNumSubPages", 
						"", 
						0);
				if (decoderName.length() > 0) {
					decoder_GetNumSubPages = getDecoder(decoderName);
				}		

				listOfDecoders_GetSubPageAccessPermission = new ArrayList<RegisterDecoder>();
				getListOfDecodersFromXml(this.getListOfDecoders_GetSubPageAccessPermission(),
										"PhysicalPagePointer/DecoderList_GetSubPageAccessPermission", 
										pageTableNode);
				
				decoderName = xmlHelper.getString( pageTableNode, 
						"PhysicalPagePointer/Decoder_GetDomainId", 
						"", 
						0 );
				if (decoderName.length() > 0) {
					decoder_GetDomainId = 
						getDecoder(decoderName);
				}
				
				this.setStatus( EnumFactoryObjectStates.CREATED );
				
				this.listOfAttributeLists = new ArrayList<ArrayList>();
				
				decoderName = xmlHelper.getString( pageTableNode, 
						"PhysicalPagePointer/Attributes/Decoder_GetListOfAttributeListsIndex", 
						"", 
						0 );
				if (decoderName.length() > 0) {
					decoder_GetListOfAttributeListsIndex = 
						getDecoder(decoderName);
					
					getListOfDecoderLists(
							this.listOfAttributeLists,
							"PhysicalPagePointer/Attributes",
							"DecoderList_GetAttributes",
							pageTableNode);
				}
				
				if( MptvTrace.IsTraceInfoEnabled ) {
					MptvTrace.logInfo(
							"MptvPageTableHdlr " + name + " created. ", 
							"MptvPageTableHdlr XML Constructor", 
							null);
				}				
			}			
		}
		catch (Exception ex) {
			if( MemoryServerTrace.IsTraceErrorsEnabled ) {
			    MemoryServerTrace.logException(
					"Error attempting to read MMU information from Memory Server XML file " 
					+ this.memoryServer.targetHdlr.info.getXmlDeviceDescriptionFileName(), 
						"MMUPageTableViewerForm.CcsMmuHandler xml constructor", 
		  			ex, 
					this.memoryServer.targetHdlr.info);
			}
		}
	}
	
	/**
	 * Constructor called from Soc XML configuration file
	 * @param mmuHdlr the top level MptvMmuHandler object
	 * @param id the unique identifier of this page table handler
	 * @param pageTableNode the page table info item containing the configuration info
	 */
	public MptvPageTableHdlr(MptvMmuHdlr mmuHdlr,
					long id, 
					DeviceXMLReader.MemoryPageTableInfoItem pageTableNode) 
	{
		this.mmuHdlr = mmuHdlr;
		this.parentPteHdlr = null;
		this.id = id;
		this.memoryServer = mmuHdlr.getMemoryServer();

		this.onMasterPageTableReadCompleteEvent = 
			new MptvMasterPageTableReadCompleteEvent( this );

		//	Set up default memory Request Parameters
		if( memRequestParameters != null &&
				memRequestParameters.getClientConfigOptions() != null )
		{
			memRequestParameters.getClientConfigOptions().release();
		}
		this.memRequestParameters = 
				new MemoryRequestParameters(
						this.memoryPageNumber, 
						EnumDspValueType.DSP_LONG, 
						(short) 0, 
						EnumStringFormatStyle.C_STYLE_HEX, 
						0, 
						memoryServer.getClientConfigOptions(), 
						null);
		memRequestParameters.setMemoryView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW);

		//	Reference to Memory Server's List of Register Handlers
		listOfRegHandlers = 
			this.mmuHdlr.getListOfRegHandlers();
		
		//	Reference to Memory Server's List of Decoders
		listOfDecoders = listOfRegHandlers.getListOfDecoders();
		
		this.listOfPteHdlrs = 
			new MptvListOfPageTableEntryHdlrs( this );

		this.listOfPageTableHdlrs = new ArrayList<MptvPageTableHdlr>();
		
		//	Read in detailed configuration information from the soc memory page info item
		try {
			if (pageTableNode != null)
			{
				name = pageTableNode.name;
				level = pageTableNode.level;
				numEntries = pageTableNode.numEntries;
				// Negative values mean the field is unset, so the defaults of 4 MAUs per entry and
				// 1024 MAUs per entry are kept.
				if( pageTableNode.numMausPerEntry >= 0 ) { 
					numMausPerEntry = pageTableNode.numMausPerEntry;
				}
				if( pageTableNode.numMausEachPteRepresents >= 0L ) {
					numMausEachPteRepresents = pageTableNode.numMausEachPteRepresents;
				}
				
				String decoderName;
				decoderName = pageTableNode.decoder_IsEntryFaultPage;
				// Every decoder name must be non-null here, because length is called on each one.
				if (decoderName.length() > 0) {
					decoder_IsEntryFaultPage= 
						getDecoder(decoderName);
				}	
				
				decoderName =  pageTableNode.decoder_IsEntryPageTablePointer;
				if (decoderName.length() > 0) {
					decoder_IsEntryPageTablePointer = 
						getDecoder(decoderName);
				}
				
				decoderName = pageTableNode.decoder_GetPageTablePointer;
				if (decoderName.length() > 0) {
					decoder_GetPageTablePointer = 
						getDecoder(decoderName); 
				}
				
				decoderName = pageTableNode.decoder_GetIndexOfPageTableHandler;
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPageTableHandler = 
						getDecoder(decoderName); 
				}
				
				decoderName = pageTableNode.decoder_IsEntryPhysicalPagePointer;
				if (decoderName.length() > 0) {
					decoder_IsEntryPhysicalPagePointer = 
						getDecoder(decoderName);
				}
				
				decoderName = pageTableNode.decoder_GetIndexOfPhysicalPageAdrsDecoder;
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPhysicalPageAdrsDecoder = 
						getDecoder(decoderName);
				}
				
				listOfDecoders_PhysicalPageAdrsDecoders = new ArrayList<RegisterDecoder>();
				getListOfDecodersFromXml(listOfDecoders_PhysicalPageAdrsDecoders,
						"PhysicalPagePointer/DecoderList_PhysicalPageAdrsDecoder", 
						pageTableNode.listOfDecoders_PhysicalPageAdrsDecoders );
				
				decoderName = pageTableNode.decoder_GetIndexOfPhysicalPageSizeDecoder;
				if (decoderName.length() > 0) {
					decoder_GetIndexOfPhysicalPageSizeDecoder  = 
						getDecoder(decoderName);
				}
				
				listOfDecoders_PhysicalPageSizeDecoders = new ArrayList<RegisterDecoder>(); 
				getListOfDecodersFromXml(listOfDecoders_PhysicalPageSizeDecoders,
								"PhysicalPagePointer/DecoderList_PhysicalPageSizeDecoder", 
								pageTableNode.listOfDecoders_PhysicalPageSizeDecoders );

				this.isTableAdrsAParentPageTableEntry = 
					pageTableNode.isTableAdrsAParentPageTableEntry;
				
				this.setIsTableAdrsFixed( pageTableNode.tableAdrs_IsFixed );
				if ( this.isTableAdrsFixed() ) {
					this.tableAdrs = pageTableNode.tableAdrs_FixedValue;
					this.decoder_TableAdrs = null;
				}
				else {
					this.tableAdrs = 0;
					decoder_TableAdrs = getRegDecoder(
							pageTableNode.decoder_TableAdrs, 
							listOfRegHandlers);
				}

				this.isLogicalStartAdrsFixed = 
					pageTableNode.isLogicalStartAdrsFixed;
				this.logicalStartAdrs = 
					pageTableNode.logicalStartAdrs;
				this.isLogicalStartAdrsFromParentPte = 
					pageTableNode.isLogicalStartAdrsFromParentPte;
				this.decoder_LogicalStartAdrsRegister = 
					getRegDecoder(
							pageTableNode.decoder_LogicalStartAdrsRegister,
							listOfRegHandlers);
				
				decoderName = pageTableNode.decoder_GetNumSubPages;
				if (decoderName.length() > 0) {
					decoder_GetNumSubPages = getDecoder(decoderName);
				}		

				listOfDecoders_GetSubPageAccessPermission = new ArrayList<RegisterDecoder>();
				getListOfDecodersFromXml(
						this.getListOfDecoders_GetSubPageAccessPermission(),
						"PhysicalPagePointer/DecoderList_GetSubPageAccessPermission", 
						pageTableNode.listOfDecoders_GetSubPageAccessPermission);
				
				decoderName = pageTableNode.decoder_GetDomainId;
				if (decoderName.length() > 0) {
					decoder_GetDomainId = 
						getDecoder(decoderName);
				}
				
				this.setStatus( EnumFactoryObjectStates.CREATED );
				
				this.listOfAttributeLists = new ArrayList<ArrayList>();
				
				decoderName = pageTableNode.decoder_GetListOfAttributeListsIndex;
				if (decoderName.length() > 0) {
					decoder_GetListOfAttributeListsIndex = 
						getDecoder(decoderName);
					
					getListOfDecoderLists(
							this.listOfAttributeLists,
							"PhysicalPagePointer/Attributes",
							pageTableNode.listOfAttributeLists);
				}
				
				if( MptvTrace.IsTraceInfoEnabled ) {
					MptvTrace.logInfo(
							"MptvPageTableHdlr " + name + " created. ", 
							"MptvPageTableHdlr XML Constructor", 
							null);
				}				
			}			
		}
		catch (Exception ex) {
			if( MemoryServerTrace.IsTraceErrorsEnabled ) {
			    MemoryServerTrace.logException(
					"Error attempting to read MMU information from Memory Server XML file " 
					+ this.memoryServer.targetHdlr.info.getXmlDeviceDescriptionFileName(), 
						"MMUPageTableViewerForm.CcsMmuHandler xml constructor", 
		  			ex, 
					this.memoryServer.targetHdlr.info);
			}
		}
	}
	
	/**
	 * Copy constructor used when an L2 page table needs to be created
	 *
	 * @param id the unique identifier of this page table handler
	 * @param instanceToCopyFrom the page table hdlr object that will be used
	 * as a prototype for the new instance
	 * @param domainIdForThisPageTable the domain id of the page table
	 * @param pageTableAdrs the address of the page table
	 * @param parentPteHdlr the page table entry handler that owns the page table
	 */
	public MptvPageTableHdlr(long id, 
	    MptvPageTableHdlr instanceToCopyFrom,
	    long domainIdForThisPageTable, 
	    long pageTableAdrs,
		MptvPageTableEntryHdlr parentPteHdlr ) {
		
		this.id = id;
		listOfPteHdlrs = 
			new MptvListOfPageTableEntryHdlrs( this );
		listOfPageTableHdlrs = new ArrayList<MptvPageTableHdlr>();
		
		this.parentPteHdlr = parentPteHdlr;
		this.id = id;
		
		this.onMasterPageTableReadCompleteEvent = 
			new MptvMasterPageTableReadCompleteEvent( this );
		
		config(instanceToCopyFrom, parentPteHdlr);
		
		//	Set parameters that identify this page table instance.
		//	These parameters either were not defined for the 
		//	instanceToCopyFrom object,	or the return object will be
		//	different from the copy object.  
		this.domainIdForThisPageTable = domainIdForThisPageTable;
		// The table address and domain id are set after config, because config copies the
		// prototype's address and would otherwise overwrite them.
		this.tableAdrs = pageTableAdrs;

		this.setStatus( EnumFactoryObjectStates.CREATED );
		
		if( MptvTrace.IsTraceInfoEnabled ) {
			MptvTrace.logInfo(
					"MptvPageTableHdlr " + name + " created. ", 
					"MptvPageTableHdlr Copy Constructor", 
					null);
		}
	}
	
	/**
	 * This operation configures an L2 page table handler for use on the next page table read
	 * @param hdlrToCopy the page table handler that contains info to configure the new object
	 * @param domainIdForThisPageTable the domain id of the page table being configured
	 * @param pageTableAdrs the address of the page table being configured
	 * @param parentPteHdlr the page table entry handler that owns the page table being configured
	 */
	public void config(MptvPageTableHdlr hdlrToCopy, 
	    long domainIdForThisPageTable, 
	    long pageTableAdrs,
		MptvPageTableEntryHdlr parentPteHdlr )
	{
		config(hdlrToCopy, parentPteHdlr);
		//	Set parameters that identify this page table instance.
		//	These parameters either were not defined for the 
		//	instanceToCopyFrom object,	or the return object will be
		//	different from the copy object.  
		this.domainIdForThisPageTable = domainIdForThisPageTable;
		// The address is stored after config for the same reason.
		this.tableAdrs = pageTableAdrs;
		
		if( this.onMasterPageTableReadCompleteEvent == null ) {
			this.onMasterPageTableReadCompleteEvent = 
				new MptvMasterPageTableReadCompleteEvent( this );
		}
		
		// The status becomes CONFIGURED here, which is one of the two conditions
		// isMasterPageTableHdlr checks.
		setStatus(EnumFactoryObjectStates.CONFIGURED);
	}
	
	public boolean isPageTableReadComplete() {
		return this.isPageTableReadComplete;
	}
	private boolean isPageTableReadComplete = false;

	/**
	 * This operation configures a page table handler object
	 * @param hdlrToCopy the page table handler that contains info to configure the new object
	 * @param parentPteHdlr the page table entry handler that owns the page table being configured
	 */
	private void config(MptvPageTableHdlr hdlrToCopy,
			MptvPageTableEntryHdlr parentPteHdlr) 
	{
		// Existing entry handlers are released before the list is cleared, so reconfiguring a
		// recycled handler returns them to their factory.
		this.parentPteHdlr = parentPteHdlr;
		
		this.mmuHdlr = hdlrToCopy.getMmuHdlr();
		
		this.memoryServer = hdlrToCopy.getMemoryServer();

		//	Set up default memory Request Parameters
		if( this.memRequestParameters != null &&
				this.memRequestParameters.getClientConfigOptions() != null )
		{
			this.memRequestParameters.getClientConfigOptions().release();
		}
		this.memRequestParameters = 
				new MemoryRequestParameters(
						this.memoryPageNumber, 
						EnumDspValueType.DSP_LONG, 
						(short) 0, 
						EnumStringFormatStyle.C_STYLE_HEX, 
						0, 
						memoryServer.getClientConfigOptions(), 
						null);
		this.memRequestParameters.setMemoryView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW);

		for( MptvPageTableEntryHdlr pteHdlr : getListOfPteHdlrs() ) {
			pteHdlr.release();
		}
		this.listOfPteHdlrs.clear();

		//	Reference to Memory Server's List of Register Handlers
		this.listOfRegHandlers = 
			hdlrToCopy.getListOfRegHandlers();
		
		//	Reference to Memory Server's List of Decoders
		this.listOfDecoders = listOfRegHandlers.getListOfDecoders();

		this.name = hdlrToCopy.getName();
		
		this.level = hdlrToCopy.getLevel();
		
		this.numEntries = hdlrToCopy.getNumEntries();
		
		this.numMausPerEntry = hdlrToCopy.getNumMausPerEntry();
		
		this.numMausEachPteRepresents = hdlrToCopy.getNumMausEachPteRepresents();
		
		this.decoder_IsEntryFaultPage = hdlrToCopy.getDecoder_IsEntryFaultPage();

		this.decoder_IsEntryPageTablePointer = hdlrToCopy.getDecoder_IsEntryPageTablePointer();

		this.decoder_GetPageTablePointer = hdlrToCopy.getDecoder_GetPageTablePointer();

		this.decoder_GetIndexOfPageTableHandler = hdlrToCopy.getDecoder_GetIndexOfPageTableHandler();

		this.decoder_IsEntryPhysicalPagePointer = hdlrToCopy.getDecoder_IsEntryPhysicalPagePointer();
		
		this.decoder_GetIndexOfPhysicalPageAdrsDecoder = hdlrToCopy.getDecoder_GetIndexOfPhysicalPageAdrsDecoder();
		
		this.decoder_GetNumSubPages = hdlrToCopy.getDecoder_GetNumSubPages();
		
		this.decoder_GetDomainId = hdlrToCopy.getDecoder_GetDomainId();
		
		this.getListOfPageTableHdlrs().clear();
		// Child handlers are shared by reference with the prototype, not copied, so flushing
		// either handler releases the same objects.
		for( MptvPageTableHdlr pgTblHdlr : hdlrToCopy.getListOfPageTableHdlrs() ) {
			this.getListOfPageTableHdlrs().add( pgTblHdlr );
		}

		//	Copy references to all PageAdrsDecoder items in 
		//	the copy object to the list of such items in this object
		this.listOfDecoders_PhysicalPageAdrsDecoders = new ArrayList<RegisterDecoder>();
		for( RegisterDecoder decoder : 
			hdlrToCopy.getListOfDecoders_PhysicalPageAdrsDecoders() ) {
			this.listOfDecoders_PhysicalPageAdrsDecoders.add(decoder);
		}

		this.decoder_GetIndexOfPhysicalPageSizeDecoder = hdlrToCopy.getDecoder_GetIndexOfPhysicalPageSizeDecoder();
		
		//	Copy references to all PageSizeDecoder items in 
		//	the copy object to the list of such items in this object
		this.listOfDecoders_PhysicalPageSizeDecoders = new ArrayList<RegisterDecoder>();
		for( RegisterDecoder decoder : 
			hdlrToCopy.getListOfDecoders_PhysicalPageSizeDecoders() ) {
			this.listOfDecoders_PhysicalPageSizeDecoders.add(decoder);
		}
		
		//	Copy references to all GetSubPageAccessPermission items in 
		//	the copy object to the list of such items in this object
		this.listOfDecoders_GetSubPageAccessPermission = new ArrayList<RegisterDecoder>();
		for( RegisterDecoder decoder : 
			hdlrToCopy.getListOfDecoders_GetSubPageAccessPermission() ) {
			this.listOfDecoders_GetSubPageAccessPermission.add(decoder);
		}
		
		this.decoder_GetListOfAttributeListsIndex = 
			hdlrToCopy.getDecoder_GetListOfAttributeListsIndex();
		//	Copy references to all Attribute attrList items in 
		//	the copy object to the list of such items in this object
		this.listOfAttributeLists = new ArrayList<ArrayList>();
		{
			ArrayList listOfAttributes = null; 
			// Each attribute list is copied into a new list, so this handler's outer and inner
			// lists are independent of the prototype, though the decoders inside them are shared.
			for( ArrayList<RegisterDecoder> list : 
				hdlrToCopy.getListOfAttributeLists() ) {
				
				listOfAttributes = new ArrayList<RegisterDecoder>();
				listOfAttributeLists.add(listOfAttributes);
				
				for( RegisterDecoder attrDecoder: 
					list ) {

					listOfAttributes.add(attrDecoder);
				}			
			}
		}
		
		this.isTableAdrsFixed = hdlrToCopy.isTableAdrsFixed();
		this.tableAdrs = hdlrToCopy.getTableAdrs();
		this.isTableAdrsAParentPageTableEntry = hdlrToCopy.isTableAdrsAParentPageTableEntry();
		this.decoder_TableAdrs = hdlrToCopy.decoder_TableAdrs;

		this.isLogicalStartAdrsFixed = hdlrToCopy.isLogicalStartAdrsFixed();
		this.logicalStartAdrs = hdlrToCopy.getLogicalStartAdrs();
		this.isLogicalStartAdrsFromParentPte = hdlrToCopy.isLogicalStartAdrsFromParentPte;
		this.decoder_LogicalStartAdrsRegister = hdlrToCopy.getDecoder_LogicalStartAdrsRegister();
		
		if( this.onMasterPageTableReadCompleteEvent == null ) {
			this.onMasterPageTableReadCompleteEvent = 
				new MptvMasterPageTableReadCompleteEvent( this );
		}
		
		if (MptvTrace.IsTraceVerboseEnabled) {
			MptvTrace.logVerbose(
				"MptvPageTableHdlr " + this.name + " configured. ", 
				"MptvPageTableHdlr.config", 
				null);
		}
	}

	/**
	 * Name of this page table
	 */
	public String getName() {
		return this.name;
	}
	private String name = "";

	/**
	 * Reference to MemoryServer that owns this page table handler object
	 */
	public MemoryServer getMemoryServer() {
		return this.memoryServer;
	}
	private MemoryServer memoryServer = null;

	/**
	 * Reference to Memory Server's List of RegisterHandlers
	 */
	public RegisterList getListOfRegHandlers() {
		return this.listOfRegHandlers;
	}
	private RegisterList listOfRegHandlers = null;
	
	/**
	 * Reference to Memory Server's List of register decoders
	 */
	public ArrayList<RegisterDecoder> getListOfDecoders() {
		return this.listOfDecoders;
	}
	public void setListOfDecoders(ArrayList<RegisterDecoder> value) {
		this.listOfDecoders = value;
	}
	private ArrayList<RegisterDecoder> listOfDecoders = null;
	

	/**
	 * Reference to this object Mmu Handler
	 */
	public MptvMmuHdlr getMmuHdlr() {
		return this.mmuHdlr;
	}
	public void setMmuHdlr( MptvMmuHdlr value ) {
		this.mmuHdlr = value;
	}
	private MptvMmuHdlr mmuHdlr = null;

	/**
	 * Reference to the Page Table Entry Handler that owns this page table
	 */
	public MptvPageTableEntryHdlr getParentPteHdlr() {
		return this.parentPteHdlr;
	}

	/**
	 * Reference to the Page Table Entry Handler that owns this 
	 * page table handler if it is an L2 page table. If it is
	 * a Master Page table, this reference is null
	 */
	private MptvPageTableEntryHdlr parentPteHdlr = null;

	/**
	 * @return True if this MptvPageTableHdlr object has no parent
	 * page table entry and is configured, false if not.
	 */
	public boolean isMasterPageTableHdlr() {
		// A table counts as master only when it has no parent entry and has been configured
		// through the public config method.
		boolean result = false;
		if ((this.parentPteHdlr == null) &&
				(this.status == EnumFactoryObjectStates.CONFIGURED)) {
			result = true;
		}
		return result;
	}

	/**
	 * @return the listOfPteHdlrs
	 */
	public MptvListOfPageTableEntryHdlrs getListOfPteHdlrs() {
		return this.listOfPteHdlrs;
	}
	private MptvListOfPageTableEntryHdlrs listOfPteHdlrs = null;

	/**
	 * @return the listOfPageTableHdlrs
	 */
	public ArrayList<MptvPageTableHdlr> getListOfPageTableHdlrs() {
		return this.listOfPageTableHdlrs;
	}
	private ArrayList<MptvPageTableHdlr> listOfPageTableHdlrs = null;

	public IMemoryRequestParameters getMemRequestParameters() {
		return this.memRequestParameters;
	}
	private IMemoryRequestParameters memRequestParameters = null;

	public short getMemoryPageNumber() {
		return this.memoryPageNumber;
	}
	public void setMemoryPageNumber(short value) {
		this.memoryPageNumber = value;
	}
	private short memoryPageNumber = 0;

	/**
	 * The following properties are loaded from the xml 
	 * configuration info. These identify a 
	 * particular type of page table and describe its layout,
	 * and how particular values are read from it.
	 */
	public int getLevel() {
		return this.level;
	}
	private int level = 0;

	public long getNumEntries() {
		return this.numEntries;
	}
	private long numEntries = 0;

	public int getNumMausPerEntry() {
		return this.numMausPerEntry;
	}
	private int numMausPerEntry = 4;

	public long getNumMausEachPteRepresents() {
		return this.numMausEachPteRepresents;
	}
	public void setNumMausEachPteRepresents(long value) {
		this.numMausEachPteRepresents = value;
	}
	private long numMausEachPteRepresents = 1024;

	public RegisterDecoder getDecoder_IsEntryFaultPage() {
		return this.decoder_IsEntryFaultPage;
	}
	private RegisterDecoder decoder_IsEntryFaultPage = null;

	public RegisterDecoder getDecoder_IsEntryPageTablePointer() {
		return this.decoder_IsEntryPageTablePointer;
	}
	private RegisterDecoder decoder_IsEntryPageTablePointer = null;

	public RegisterDecoder getDecoder_IsEntryPhysicalPagePointer() {
		return this.decoder_IsEntryPhysicalPagePointer;
	}
	private RegisterDecoder decoder_IsEntryPhysicalPagePointer = null;

	public RegisterDecoder getDecoder_GetIndexOfPageTableHandler() {
		return this.decoder_GetIndexOfPageTableHandler;
	}
	private RegisterDecoder decoder_GetIndexOfPageTableHandler = null;

	public RegisterDecoder getDecoder_GetIndexOfPhysicalPageAdrsDecoder() {
		return this.decoder_GetIndexOfPhysicalPageAdrsDecoder;
	}
	private RegisterDecoder decoder_GetIndexOfPhysicalPageAdrsDecoder = null;

	public RegisterDecoder getDecoder_GetIndexOfPhysicalPageSizeDecoder() {
		return this.decoder_GetIndexOfPhysicalPageSizeDecoder;
	}
	private RegisterDecoder decoder_GetIndexOfPhysicalPageSizeDecoder = null;

	public RegisterDecoder getDecoder_GetPageTablePointer() {
		return this.decoder_GetPageTablePointer;
	}
	private RegisterDecoder decoder_GetPageTablePointer = null;

	public ArrayList<RegisterDecoder> getListOfDecoders_PhysicalPageAdrsDecoders() {
		return this.listOfDecoders_PhysicalPageAdrsDecoders;
	}
	private ArrayList<RegisterDecoder> listOfDecoders_PhysicalPageAdrsDecoders = null;

	public ArrayList<RegisterDecoder> getListOfDecoders_PhysicalPageSizeDecoders() {
		return this.listOfDecoders_PhysicalPageSizeDecoders;
	}
	private ArrayList<RegisterDecoder> listOfDecoders_PhysicalPageSizeDecoders = null;

	/**
	 * A fixed address, or one supplied by a parent entry, returns the stored value. Otherwise the
	 * register decoder is read on every call, falling back to the stored value when there is no
	 * decoder.
	 */
	public long getTableAdrs() {
		long result = this.tableAdrs;
		if (!this.isTableAdrsAParentPageTableEntry) {
			if (!this.isTableAdrsFixed) {
				if (this.getDecoder_TableAdrs() != null) {
					result = this.getDecoder_TableAdrs().decode();
				}
			}
		}
		return result;
	}
	private long tableAdrs = 0;

	public boolean isTableAdrsFixed() {
		return this.isTableAdrsFixed;
	}
	public void setIsTableAdrsFixed(boolean value) {
		this.isTableAdrsFixed = value;
	}
	private boolean isTableAdrsFixed = false;
	
	public boolean isTableAdrsAParentPageTableEntry() {
		return this.isTableAdrsAParentPageTableEntry;
	}
	private boolean isTableAdrsAParentPageTableEntry = false;
	
	public RegisterDecoder getDecoder_TableAdrs() {
		return this.decoder_TableAdrs;
	}
	private RegisterDecoder decoder_TableAdrs = null;

	public long getDomainIdForThisPageTable() {
		return this.domainIdForThisPageTable;
	}
	public void setDomainIdForThisPageTable(long value) {
		this.domainIdForThisPageTable = value;
	}
	private long domainIdForThisPageTable = 0;

	/**
	 * The start address comes from three sources in priority order: the fixed value, then the
	 * parent entry's start when configured and a parent exists, then the register decoder, which
	 * yields 0 when the decoder is null.
	 */
	public long getLogicalStartAdrs() {
		long result = 0;
		if (this.isLogicalStartAdrsFixed) {
			result = this.logicalStartAdrs;
		}
		else if ( isLogicalStartAdrsFromParentPte() && parentPteHdlr != null) {
			result = parentPteHdlr.getLogicalStartAdrs();
		}
		else {
			result = getLongProperty(false, 0, decoder_LogicalStartAdrsRegister);
		}
		return result;
	}
	public void setLogicalStartAdrs(long value) {
		this.logicalStartAdrs = value;
	}
	private long logicalStartAdrs = 0;

	public boolean isLogicalStartAdrsFixed() {
		return this.isLogicalStartAdrsFixed;
	}
	private boolean isLogicalStartAdrsFixed = false;

	public boolean isLogicalStartAdrsFromParentPte() {
		return this.isLogicalStartAdrsFromParentPte;
	}
	private boolean isLogicalStartAdrsFromParentPte = false;

	public RegisterDecoder getDecoder_LogicalStartAdrsRegister() {
		return this.decoder_LogicalStartAdrsRegister;
	}
	private RegisterDecoder decoder_LogicalStartAdrsRegister = null;

	public RegisterDecoder getDecoder_GetNumSubPages() {
		return this.decoder_GetNumSubPages;
	}
	private RegisterDecoder decoder_GetNumSubPages = null;

	public ArrayList<RegisterDecoder> getListOfDecoders_GetSubPageAccessPermission() {
		return this.listOfDecoders_GetSubPageAccessPermission;
	}
	private ArrayList<RegisterDecoder> listOfDecoders_GetSubPageAccessPermission = null;
	
	/**
	 * @return the decoder_GetListOfAttributeListsIndex
	 */
	public RegisterDecoder getDecoder_GetListOfAttributeListsIndex() {
		return this.decoder_GetListOfAttributeListsIndex;
	}
	private RegisterDecoder decoder_GetListOfAttributeListsIndex = null;

	/**
	 * @return the listOfAttributeLists
	 */
	public ArrayList<ArrayList> getListOfAttributeLists() {
		return this.listOfAttributeLists;
	}
	private ArrayList<ArrayList> listOfAttributeLists = null;

	public RegisterDecoder getDecoder_GetDomainId() {
		return this.decoder_GetDomainId;
	}
	private RegisterDecoder decoder_GetDomainId = null;

	/**
	 * Release any objects contained within this PageTableHandler:
	 * flushes the page table entry handlers and releases all
	 * child page table handlers.
	 */
	public void flush() {
		this.isPageTableReadComplete = false;
		
		this.getListOfPteHdlrs().flush();
		
		//	If this object is a master page table, it will 
		//	contain objects for the L2 page tables referred to
		//	by entries in this master page table. Release these.
		MptvPageTableHdlr pgTblHdlr = null;
		// Each child table is released before it is removed. The loop removes from the front until
		// the list is empty.
		while( this.getListOfPageTableHdlrs().size() > 0 ) 
		{
			pgTblHdlr = this.getListOfPageTableHdlrs().get(0);
			pgTblHdlr.release();
			this.getListOfPageTableHdlrs().remove(0);
			pgTblHdlr = null;
		}
	}
	
	/**
	 * Validates all L2 page table pointers found in the
	 * page table entries of this page table
	 */
	public void validatePageTableEntries() {
		long startAdrsOfL2PageTable = 0;
		long endAdrsOfL2PageTable = 0;
		int templateIndex = 0;
		MptvPageTableHdlr templateHdlr = null;
		boolean isValid = false;
		int numL2PageTablePtrs = 0;
		int numValidL2PageTablePtrs = 0;
		
		for( int index = 0; index < this.getListOfPteHdlrs().size(); )
		{
			MptvPageTableEntryHdlr pteHdlr = this.getListOfPteHdlrs().get( index++ );
			if( pteHdlr != null ) {
				if( pteHdlr.isPageTablePointer() &&
						this.getDecoder_GetIndexOfPageTableHandler() != null ) {
					//	L2 Page Table Pointer found
					++numL2PageTablePtrs;
					
					//	Get the L2 page table's address, template index
					startAdrsOfL2PageTable = 
							pteHdlr.getPageTablePointerValue() & 0xFFFFFFFFL;
					// The decoded entry data selects which MMU template describes the L2 table's
					// size. The index is not range-checked before get is called.
					templateIndex = 
							(int) this.getDecoder_GetIndexOfPageTableHandler().decode(
									pteHdlr.getPageTableEntryData());
					
					//	Get the L2 page table handler template 
					templateHdlr = 
							this.mmuHdlr.getListOfPageTableHdlrTemplates().get( 
									templateIndex );
					
					//	Validate the L2 page table address
					//	(based on its size, etc from its template)
					endAdrsOfL2PageTable = 
							startAdrsOfL2PageTable + 
							(templateHdlr.getNumEntries() * 
									templateHdlr.getNumMausPerEntry())
								- 1;
					
					// A table that runs past the page's highest address is invalid without
					// querying readability.
					if( endAdrsOfL2PageTable > 
							this.memoryServer.targetHdlr.getInfo().getMaxAdrsInMemoryPage(this.memoryPageNumber ) ) {
						isValid = false;
					}
					else {
						isValid = this.memoryServer.isAdrsRangeReadable(
								this.memoryPageNumber, 
								startAdrsOfL2PageTable, 
								endAdrsOfL2PageTable);
					}
					if (isValid) {
						++numValidL2PageTablePtrs;
					}
					pteHdlr.setIsPageTablePointerValid( isValid );
				}
				else {
					pteHdlr.setIsPageTablePointerValid(false);  
				}
				pteHdlr = null;
			}
		}
		if( MptvTrace.IsTraceInfoEnabled ) {
		    MptvTrace.logInfo( 
		    	"Master Page Table Id=" + Long.toString(id) + ": " +
		    	Long.toString( numL2PageTablePtrs ) +
		    	" L2 page table pointers found, " +
		    	Long.toString( numValidL2PageTablePtrs ) + 
		    	" valid.", 
		    	"MptvPageTableHdlr.validatePageTableEntries",
		    	this.mmuHdlr.getTarget().info);
		    }
	}
	
	/**
	 * Returns the page table adrs of the Page Table Entry
	 * for a specific virtual address
	 * @param virtualMemoryAdrs the virtual address being 
	 * calculated from the page table entry adrs
	 * @return the page table entry adrs for the virtual address
	 * located on the parameterized virtual address  
	 */
	public long getPageTableEntryAdrs(long virtualMemoryAdrs)
	{	
		// This computes the entry index for the address, scaled to the entry's byte offset. For
		// example, start 0, 1024 MAUs per entry, 4 MAUs per entry and address 0x2400 give index 9,
		// so the entry address is tableAdrs + 36. Addresses below the logical start give a
		// negative index.
		long index = (virtualMemoryAdrs - this.getLogicalStartAdrs()) 
				/ this.getNumMausEachPteRepresents();
		return this.getTableAdrs() + (index * this.getNumMausPerEntry());
	}
	
	/**
	 * Find and return a reference to 
	 * the decoder with the corresponding name
	 * @param decoderName the name of the decoder to be retrieved
	 * @return the reference to the decoder corresponding to
	 * the parameterized decoder name. null if not found
	 */
	public RegisterDecoder getDecoder( String decoderName ) {
		// Returns the first decoder whose name matches exactly, or null when none matches.
		// listOfDecoders must be set before this is called.
		RegisterDecoder result = null;
		for( RegisterDecoder decoder : this.listOfDecoders ) {
			if( decoder.getName().equals(decoderName)){
				result = decoder;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns either a fixed value or information decoded 
	 * from a register and a decoder
	 * @param isFixed true if fixed value is being retrieved, false if decoder is used 
	 * @param fixedValue the fixed value
	 * @param decoder the decoder used to decode a value from a register
	 * @return either fixedValue or the value decoded from register using decoder
	 */
	public long getLongProperty(
			boolean isFixed,
			long fixedValue, 
			RegisterDecoder decoder) {
		long result = fixedValue;
		// The fixed value is returned when isFixed is true or the decoder is null.
		if( !isFixed && decoder != null ) {
			result = decoder.decode();
		}
		return result;
	}
	
	/**
	 * Reads a list of decoders from the XML file
	 * @param decoderList the list to be populated
	 * @param strXPath the XPath location where the decoder list resides
	 * @param node the element from which we want to read the decoder list
	 * @return true if the list was found and populated; false if the list was not found
	 */
	public boolean getListOfDecodersFromXml(
			ArrayList<RegisterDecoder> decoderList,
			String strXPath,
			XmlElement node) 
	{
		String strDecoderName = "";
		RegisterDecoder decoder = null;
		
		//	Look up each named decoder and add it to the list
		MyXPathNodeIterator nodeIterator = null;
		boolean found = false;
		try {
			// Only names that resolve to a known decoder are added. Unknown names are skipped
			// silently.
			nodeIterator = node.select( strXPath + "/DecoderName", true);
			while (nodeIterator.moveNext()) {
				strDecoderName = nodeIterator.getCurrent().getValue();
				decoder = this.getDecoder(strDecoderName);
				if (decoder != null) {
					decoderList.add( decoder );
					found = true;
				}
				decoder = null;
			}
			nodeIterator = null;
		}
		catch (Exception e) {
			MptvTrace.logException(
				"Failure reading xml list of decoders for MmuPageTableHandler (" +
				strXPath + ") : " + e.getMessage(), 
					"MptvPageTableHdlr.getListOfDecodersFromXml",
						e, 
						null);
		}
		return found;
	}
	
	/**
	 * Reads a list of decoders from the XML file
	 * @param decoderList the list to be populated
	 * @param strXPath the XPath location where the decoder list resides
	 * @param decoderNames the list of decoder names we want to read from the decoder list
	 * @return true if the list was found and populated; false if the list was not found
	 */
	public boolean getListOfDecodersFromXml(
			ArrayList<RegisterDecoder> decoderList,
			String strXPath,
			ArrayList<String> decoderNames) 
	{
		String strDecoderName = "";
		RegisterDecoder decoder = null;
		
		//	Look up each named decoder and add it to the list
		boolean found = false;
		// A null name list logs an error and adds nothing.
		if (decoderNames != null) {
			for (int i = 0; i < decoderNames.size(); i++) {
				strDecoderName = decoderNames.get(i);
				decoder = this.getDecoder(strDecoderName);
				if (decoder != null) {
					decoderList.add( decoder );
					found = true;
				}
				decoder = null;
			}
		}
		else {
			MptvTrace.logError(
					"Failure reading xml list of decoders for MmuPageTableHandler (" +
							strXPath + ")", 
						"MptvPageTableHdlr.getListOfDecodersFromXml",
							null);
		}
		return found;
	}

	/**
	 * Reads a list of decoder lists from the XML file
	 * @param list the list of decoder lists to be populated
	 * @param strXPath the XPath location where the list of decoder lists resides
	 * @param listName the name of the list
	 * @param node the element from which we want to read the decoder list
	 * @return true if the list was found and populated; false if the list was not found
	 */
	public boolean getListOfDecoderLists(
			ArrayList<ArrayList> list,
			String strXPath,
			String listName,
			XmlElement node) 
	{
		MyXPathNodeIterator nodeIterator = null;
		MyXPathNodeIterator nestedNodeIterator = null;
		String strDecoderName = "";
		RegisterDecoder decoder = null;
		
		boolean found = false;
		ArrayList<RegisterDecoder> decoderList = null;
		try {
			nodeIterator = node.select( strXPath + "/" + listName, true);
			while (nodeIterator.moveNext()) {
				// An inner list is created lazily, on the first name that resolves, so groups with
				// no known decoders add no empty list. found reflects only the last group.
				found = false;
				nestedNodeIterator = nodeIterator.getCurrent().select("DecoderName", true);
				while (nestedNodeIterator.moveNext()) {
					strDecoderName = nestedNodeIterator.getCurrent().getValue();
					decoder = this.getDecoder(strDecoderName);
					if (decoder != null) {
						if (!found) {
							decoderList = new ArrayList<RegisterDecoder>();
							list.add(decoderList);
							found = true;
						}
						decoderList.add(decoder);
					}
					decoder = null;
				}
				decoderList = null;
				nestedNodeIterator = null;
			}
			nodeIterator = null;
		}
		catch (Exception e) {
			MptvTrace.logException(
				"Failure reading xml list of decoders for MmuPageTableHandler (" +
				strXPath + ") : " + e.getMessage(), 
					"MptvPageTableHdlr.getListOfDecoderLists",
						e, 
						null);
		}
		return found;
	}
	
	/**
	 * Reads a list of decoder lists from the XML file
	 * @param list the list of decoder lists to be populated
	 * @param strXPath the XPath location where the list of decoder lists resides
	 * @param decoderLists a list of decoder lists from which we will extract specific decoders
	 * @return true if the list was found and populated; false if the list was not found
	 */
	public boolean getListOfDecoderLists(
			ArrayList<ArrayList> list,
			String strXPath,
			ArrayList<ArrayList> decoderLists) 
	{
		String strDecoderName = "";
		RegisterDecoder decoder = null;
		
		boolean found = false;
		ArrayList<RegisterDecoder> decoderList = null;
		if (decoderLists != null) {
			// This mirrors the XML overload: one inner list per group that has at least one
			// resolvable name, and found reflects only the last group.
			for (int i = 0; i < decoderLists.size(); i++) {
				found = false;
				ArrayList<String> decoderNames = decoderLists.get(i);
				for (int j = 0; j < decoderNames.size(); j++) {
					strDecoderName = decoderNames.get(j);
					decoder = this.getDecoder(strDecoderName);
					if (decoder != null) {
						if (!found) {
							decoderList = new ArrayList<RegisterDecoder>();
							list.add(decoderList);
							found = true;
						}
						decoderList.add(decoder);
					}
					decoder = null;
				}
				decoderList = null;
			}
		}
		else {
			MptvTrace.logError(
					"Failure reading xml list of decoders for MmuPageTableHandler (" +
							strXPath + ")", 
						"MptvPageTableHdlr.getListOfDecoderLists",
							null);
		}
		return found;
	}

	/**
	 * This always returns 1, whether or not the request was accepted. A rejected request is only
	 * logged, and isPageTableReadComplete stays false.
	 */
	public int requestPageTableRead() {
		int result = 1;
		//	Read the Page Table
		long tableStartAdrs = getTableAdrs();
		// The read length is entries times MAUs per entry, for example 4096 * 4 = 16384, narrowed
		// to int for the request.
		long numMausToRead = (getNumEntries() * getNumMausPerEntry());
		long[] requestId = new long[1];
		String[] strErrorInfo = {""};
		EnumMemoryRequestErrorCodes errCode = EnumMemoryRequestErrorCodes.OK;
		
		this.isPageTableReadComplete = false;
		
		errCode = memoryServer.requestTargetMemoryRead(
				this, 
				tableStartAdrs, 
				(int) numMausToRead, 
				memRequestParameters, 
				this, 
				mmuHdlr, 
				requestId, 
				strErrorInfo);
		if ( errCode != EnumMemoryRequestErrorCodes.OK) {

			MptvTrace.logError(
					"request Target Memory Read for 0x" +
							Long.toHexString(tableStartAdrs) + 
							" returned " + errCode.toString(),
					"MptvPageTableHdlr.requestPageTableRead",
					null);
		}
		
		return result;
	}

	
	/**
	 * This function receives a memory request complete event when memory
	 * has been read from target.
	 * @param memoryRequestDescriptor descriptor for the completed memory request
	 * @param requestStartAdrs the start address of the request
	 * @param requestLengthInMAUs the length of the request in MAUs
	 */
	public void onMemoryRequestCompleteHandler(
			MemoryRequestDescriptor memoryRequestDescriptor,
			long requestStartAdrs, 
			long requestLengthInMAUs)
	{
		MemoryRequestDescriptor req = memoryRequestDescriptor;
		onPageTableReadComplete(req);
	}
	
	public void onCExpressionEvaluationCompleteHandler(
			CExprRequestDescriptor cExprEvalRequestDescriptor)
	{
	}

	/**
	 * Called once the memory of this page table has been read 
	 * from the target. Creates a page table entry handler for 
	 * each entry read and raises the read complete event.
	 * @param req descriptor for the memory read request 
	 */
	public void onPageTableReadComplete(MemoryRequestDescriptor req)
	{	
	    // The remaining-table counter is decremented only while it is positive, so extra
	    // completions cannot drive it below zero.
	    if (this.mmuHdlr.getNumPageTablesLeftToRead() > 0) {
	        this.mmuHdlr.setNumPageTablesLeftToRead(
	    	    this.mmuHdlr.getNumPageTablesLeftToRead() - 1);
	    }
	    this.mmuHdlr.setProgressBarCurrentValue(
	    	this.mmuHdlr.getProgressBarCurrentValue() + 1);

		MptvPageTableEntryHdlr pteHdlr = null;
		MptvPteDisplayHdlr pteDisplayHdlr = null;
    	// Not used by the read loop.
    	long[] ls = new long[1];

	    EnumMemoryServerErrorCodes[] errorCode = new EnumMemoryServerErrorCodes[1];
	    errorCode[0] = EnumMemoryServerErrorCodes.REQUESTED_ACTION_FAILED;
	    
	    // Entries from a previous read are dropped with clear, not released, before the list is
	    // rebuilt.
	    getListOfPteHdlrs().clear();
	    
		//	Load the page table entry handlers with 
		//	the properties returned from the page table read
		boolean ok = true;
		boolean wasPageTablePointerFound = false;
		long pgTblEntryData = 0;
		long pteAdrs = this.getTableAdrs();
		// This is the last MAU of the table, inclusive. For example, 4096 entries of 4 MAUs each
		// starting at 0x1000 end at 0x1000 + 0x4000 - 1 = 0x4FFF.
		long maxPteAdrs = (pteAdrs + (this.getNumMausPerEntry() * 
		        this.getNumEntries()) - 1);
		// If the completed request ends before the last byte of the table, the walk is clamped to
		// the request end, so entries past it are never created.
		if( maxPteAdrs > req.getEndAdrs() ) { 
			if (MptvTrace.IsTraceWarningsEnabled) {
				MptvTrace.logWarning(
					"requested memory region does not cover entire page table", 
					"MptvPageTableHdlr.OnPageTableReadComplete", 
					this.mmuHdlr.getTarget().info);
	    	}
			maxPteAdrs = req.getEndAdrs();
		}
		
    	boolean isMasterPageTable = !this.isTableAdrsAParentPageTableEntry();

    	//	Work DspValue object reused for every address
    	//	read in the loop below
    	IDspValue dspAdrs = null;
    	IDspMemory memObj = null;
    	
	    IDspUser refDspUser = 
	    	this.mmuHdlr.getMemoryServer().targetHdlr.getDspUser();
		if (refDspUser != null) {
			// Create a new work data value object 
			// for use in our read request loop. This allows 
			// us to recycle the object vs. recreating it
	    	dspAdrs = refDspUser.createDspValue( 
				EnumDspValueType.DSP_FAR_POINTER.getInt(), 0 );
			// A zero-sized far pointer value means the target has no far pointers, so a plain
			// pointer value is used instead.
			if (dspAdrs.sizeOf() == 0) {
   	    		dspAdrs = refDspUser.createDspValue( 
   	    				EnumDspValueType.DSP_POINTER.getInt(), 
   	    				0 );
			}
			if( req.getMemoryUpdateInfo() != null ) {
				memObj = (IDspMemory) req.getMemoryUpdateInfo().getDspMemoryObj();
			}
			errorCode[0] = EnumMemoryServerErrorCodes.OK;
	    }
	    
		MemoryRWHandler memRWHandler = 
			this.memoryServer.getMemoryRWHandlerForPage( this.memoryPageNumber );
		memRWHandler.config( req );

		//	The physical memory view cache is stored 
    	//	in element 0 of the view list
		AdrsMap viewCache = this.memoryServer.getMemoryViewListForPage(
				EnumMemoryViews.PHYSICAL_MEMORY_VIEW, 
				this.memoryPageNumber).getCache( 0 );
		
		//	Get AdrsRegion item in the cache 
		//	containing the desired address range to be read
		AdrsRegion memAdrsRegion = 
			(AdrsRegion) (Object) viewCache.findAdrsRegionContainingAdrs( pteAdrs );

    	EnumGtiMemResult[] memResult = new EnumGtiMemResult[1];
    	memResult[0] = EnumGtiMemResult.MEM_ACCESS_OK;
    	
    	// The loop walks entry addresses from the table start up to maxPteAdrs, clamped to the end
    	// of the read. It stops at the first entry whose data could not be read, so the list holds
    	// only the entries before that failure.
    	while( ok && (pteAdrs <= maxPteAdrs) ) {
    		
			//	Read the page table entry data
			if( refDspUser != null && memObj != null && !memObj.isDisposed() ) {
		    	// The address is narrowed to int before it is assigned, so only its low 32 bits
		    	// reach the DSP value.
		    	dspAdrs.assignLong( (int) pteAdrs  );
				pgTblEntryData = memObj.getMemByAddr(dspAdrs);
			}
			else {
				if (MptvTrace.IsTraceInfoEnabled) {
					if( refDspUser != null && memObj != null && memObj.isDisposed() ) {
						MptvTrace.logInfo("memObj.isDisposed = true, calling memoryServer.readMemory_Data", 
											"MptvPageTableHdlr.onPageTableReadComplete", 
											this.getMemoryServer().getTargetHdlr().getInfo()); 
					}    			
				}
	    		
				// The cache region is looked up once, for the table start only, and is reused for
				// every entry in the walk.
				if( memAdrsRegion != null && dspAdrs != null ) {
			    	dspAdrs.assignLong( (int) pteAdrs  );
					pgTblEntryData = memAdrsRegion.getDspMemoryObj().getMemByAddr(dspAdrs);
				}
				else {
					// If there is no DSP user, errorCode stays REQUESTED_ACTION_FAILED. In that
					// case the first iteration stops the loop before any entry is created.
					errorCode[0] =
							EnumMemoryServerErrorCodes.REQUESTED_MEMORY_NOT_IN_MEMORY_SERVER_CACHE;
				}
	    	}
	    	
    		if( errorCode[0] != EnumMemoryServerErrorCodes.OK ) {
    			// A read failure on a child table marks the parent entry's pointer invalid, both
    			// in the entry and in its display handler, and counts one read error. A failure on
    			// a master table only stops the loop.
    			if( this.parentPteHdlr != null ) {
    				//	Set IsPageTablePointer Invalid 
    				//	for the page table entry handler
    				this.parentPteHdlr.setIsPageTablePointerValid(false);
    				this.parentPteHdlr.getPteDisplayHdlr().setIsPageTablePointerValid(false);
    				this.mmuHdlr.incrementNumReadErrors();
    			}
    			ok = false;
    		}
    		else {
	    		pteHdlr = 
        			this.mmuHdlr.getPteHdlrFactory().createPageTableEntryHdlr( this );
	       		pteHdlr.config( this, pgTblEntryData, pteAdrs);
	    	
		    	this.getListOfPteHdlrs().add( pteHdlr );
		    	
		    	if( pteHdlr.isPageTablePointer() ) {
		    		wasPageTablePointerFound = true;
		    	}
		    	
		    	int numSubPagesToDisplay = 1;
		    	boolean isSubPageDisplay = false;
		    	if( pteHdlr.isPhysicalPagePointer() && 
		    			!pteHdlr.areAllSubPageAccessPermissionsTheSame() ) {
		    		numSubPagesToDisplay =
		    				pteHdlr.getNumSubPagesInFrame();
		    		isSubPageDisplay = true;
		    	}
		    	// Display handlers are created only when isMasterPageTableHdlr is false, that is,
		    	// when there is a parent entry or the status is not CONFIGURED. A physical page
		    	// whose sub-page permissions differ gets one display handler per sub-page.
		    	if( !isMasterPageTableHdlr() ) {
		    		for( int subPageIndex = 0; 
		    				subPageIndex < numSubPagesToDisplay; 
		    				++subPageIndex ) {
				    	pteDisplayHdlr = 
				    			(MptvPteDisplayHdlr)this.mmuHdlr.getPteDisplayHdlrFactory().createInstance();
				    	pteDisplayHdlr.config( 
				    			pteHdlr, 
				    			EnumSortOptions.VIRTUAL_START_ADRS, 
				    			true,
				    			isSubPageDisplay,
				    			subPageIndex);
				    	this.mmuHdlr.getListOfPteDisplayHdlrs().add( pteDisplayHdlr );
		    		}
		    	}
		    	
		    	//	Skip the entries covered by a frame larger than
		    	//	what a single page table entry represents
		    	if( pteHdlr.isPhysicalPagePointer() && 
		    			pteHdlr.getNumMausInFrame() > this.getNumMausEachPteRepresents() )
		    	{
		    		// A frame larger than one entry's span occupies several consecutive entries,
		    		// so the cursor skips them all. For example, with 4 MAUs per entry, 1024 MAUs
		    		// per entry and a 65536 MAU frame, it advances 4 * 65536 / 1024 = 256 MAUs,
		    		// which is 64 entries. The multiplication happens before the division, so the
		    		// step is exact only when the frame size is a multiple of the entry span.
		    		pteAdrs += (this.getNumMausPerEntry() *
		    				pteHdlr.getNumMausInFrame() / 
		    				this.getNumMausEachPteRepresents());
		    	}
		    	else {
			    	pteAdrs += this.getNumMausPerEntry(); 
		    	}
    		}
    		pteHdlr = null;
    		pteDisplayHdlr = null;
	    }
    	
    	// L2 pointers are validated only after all entries exist, because validation iterates the
    	// full entry list.
    	if (wasPageTablePointerFound) {
    		
    		//	If any L2 pointers were found on this 
    		//	entry read, validate them
    		validatePageTableEntries();

    	}
		
		if ( (dspAdrs != null) &&
				!dspAdrs.isDisposed() ) 
	    {
			dspAdrs.dispose();
		}

		req.getTimeStamp().completed();
		if (MptvTrace.IsTraceInfoEnabled) {
			MptvTrace.logInfo( 
				"PageTableRead complete [id=" +
				Long.toString( this.id ) + "].  Page Table Adrs=0x" +
	    		Long.toHexString( this.getTableAdrs() ) + 
	    		", address following table = 0x" +
	    		Long.toHexString( pteAdrs ) +
	    		", isMaster=" + Boolean.toString( isMasterPageTable ) +
				", listOfPteHdlrs.size() = " + 
				Long.toString( this.getListOfPteHdlrs().size() ) + 
				", num page tables left to read = " +
				Integer.toString( this.mmuHdlr.getNumPageTablesLeftToRead() ),
	    		"MMUPageTableViewer.MptvPageTableHdlr.OnPageTableReadComplete",
				this.mmuHdlr.getTarget().info);
		}
		
    	// The complete flag is set, and the event raised, only after the entry list, the
    	// validation and the disposal of the work value are all done.
    	this.isPageTableReadComplete = true;
    	if( this.onMasterPageTableReadCompleteEvent != null ) {
    		this.onMasterPageTableReadCompleteEvent.raise(this);
    	}
	}
	
	public MptvMasterPageTableReadCompleteEvent onMasterPageTableReadCompleteEvent = null;

	/**
	 * Unique identifier assigned to each MptvPageTableHdlr object
	 */
	public long getId() {
		return this.id;
	}
	public void setId(long value) {
		this.id = value;
	}
	private long id = 0;

	public EnumFactoryObjectStates getStatus() {
		return this.status;
	}
	public void setStatus( EnumFactoryObjectStates value ) {
		this.status = value;
	}
	private EnumFactoryObjectStates status = EnumFactoryObjectStates.CREATED;

	/**
	 * Release all reference properties of this page table 
	 * handler object and return it to the factory freelist.
	 */
	public void release() {
		// flush runs here and again inside reset. A second flush finds empty lists.
		flush();
		reset();
		onReleased(EventArgs.Empty);
	}

	/**
	 * Release all reference properties of this page table 
	 * handler object.
	 */
	public void reset() {
		// Decoder lists are cleared in place, not replaced, so any lists shared by reference are
		// emptied too.
		flush();
		this.memoryServer = null;
		this.parentPteHdlr = null;
		this.mmuHdlr = null;
		this.getListOfDecoders_PhysicalPageAdrsDecoders().clear();
		this.getListOfDecoders_PhysicalPageSizeDecoders().clear();
		this.getListOfPageTableHdlrs().clear();
		
		this.listOfRegHandlers = null;
		this.listOfDecoders = null;
		this.status = EnumFactoryObjectStates.RELEASED;
		this.isPageTableReadComplete = false;
	}

	/**
	 * This operation is called when the page table
	 * handler object is released
	 */
	public void onReleased(EventArgs e) {
		if( this.factoryObj != null ) {
			this.factoryObj.onRelease( this );
		}
	}

	public EnumFactoryObjectStates getState() {
		return this.state;
	}
	public void setState( EnumFactoryObjectStates value ) {
		this.state = value;
	}
	private EnumFactoryObjectStates state = EnumFactoryObjectStates.CREATED;

	/**
	 * @return the factory object id
	 */
	public String getFactoryObjectId() {
		return this.factoryObjectId;
	}
	public void setFactoryObjectId(String value) {
		this.factoryObjectId = value;
	}
	private String factoryObjectId = "";

	/**
	 * @return the factory
	 */
	public IRecyclingFactory getFactory() {
		return this.factoryObj;
	}
	@Override
	public void setFactory(IRecyclingFactory value) {
		this.factoryObj = value;
	}
	private IRecyclingFactory factoryObj = null;

	/**
	 * @return the factoryObjState
	 */
	@Override
	public String getFactoryObjectStatus() {
		return this.factoryObjState.toString();
	}
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value) {
		this.factoryObjState = value;
	}
	private EnumFactoryObjectStates factoryObjState = 
		EnumFactoryObjectStates.CREATED;

	public boolean isDisposed() {
		return this.disposed;
	}
	private boolean disposed = false;

	/**
	 * Disposal happens only once. It disposes the read event and releases the client config
	 * options, then nulls them so a later config does not release them again.
	 */
	public void dispose(IRecyclingFactory factory) {
		if (!disposed) {
			if( this.onMasterPageTableReadCompleteEvent != null && 
					!this.onMasterPageTableReadCompleteEvent.isDisposed() ) {
				this.onMasterPageTableReadCompleteEvent.dispose();
			}
			this.onMasterPageTableReadCompleteEvent = null;
			
			if( this.memRequestParameters != null &&
					this.memRequestParameters.getClientConfigOptions() != null )
			{
				this.memRequestParameters.getClientConfigOptions().release();
				this.memRequestParameters.setClientConfigOptions(null);
			}
		
			disposed = true;
		}
	}
	
	/**
	 * Finds the Register Handler in the provided list corresponding to 
	 * the register name and returns the RegisterDecoder object 
	 * associated with the decoder name
	 * @param decoderInfo the register and decoder names
	 * @param listOfRegHandlers the list of register handlers to search
	 * @return the reference to the RegisterDecoder object corresponding to 
	 * the parameterized RegDecoderInfo definition
	 */
	private RegisterDecoder getRegDecoder(
			DeviceXMLReader.RegDecoderInfo decoderInfo, 
			RegisterList listOfRegHandlers) {
		RegisterDecoder result = null;
		
		// decoderInfo must not be null. If no register handler has this name, the result is null.
		String regName = decoderInfo.regName;
		RegisterHandler regHandler = listOfRegHandlers.getRegisterHandler(regName);

		if( regHandler != null ) {
			String decoderName = decoderInfo.decoderName;
			result = regHandler.getDecoder(decoderName);
		}
		return result;
	}
	
}
