/*
 * Turns a core's MemoryManagementUnit element into a MemoryManagementInfoItem with one
 * MemoryPageTableInfoItem per PageTable child. Each setting is read by a path relative to its
 * element and falls back to a default, mostly "" or 0, when absent. getInstance keeps one reader
 * per file path, and each reader caches its result per core path, so a core's MMU is read at most
 * once per reader. Decoder lists are gathered by names, flags are kept as text by flag, and
 * register/decoder pairs are read by RegDecoderInfo.read.
 */
package com.ti.ccstudio.debug.memoryserver.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the MMU description of a core (its &lt;MemoryManagementUnit&gt; element) from a
 * device description once, into plain items. One reader per file.
 */
public class DeviceXMLReader {

	/**
	 * Readers keyed by file path, shared by all callers and guarded by the class lock that
	 * getInstance holds.
	 */
	private static final Map<String, DeviceXMLReader> instances = new HashMap<String, DeviceXMLReader>();

	/**
	 * Results keyed by core path, null included, so a core without an MMU is not searched again.
	 */
	private final Map<String, MemoryManagementInfoItem> items = new HashMap<String, MemoryManagementInfoItem>();

	private DeviceXMLReader() {
	}

	/**
	 * Returns the same reader for an equal path string and makes one on the first request. Paths
	 * that differ only in spelling, such as a relative and an absolute form, get separate readers.
	 */
	public static synchronized DeviceXMLReader getInstance(String xmlPath) {
		DeviceXMLReader reader = instances.get(xmlPath);
		if (reader == null) {
			reader = new DeviceXMLReader();
			instances.put(xmlPath, reader);
		}
		return reader;
	}

	/** A bit field named by its register and decoder. */
	public static class RegDecoderInfo {
		public String regName = ""; //$NON-NLS-1$
		public String decoderName = ""; //$NON-NLS-1$

		/**
		 * Reads path/RegName and path/DecoderName under node; each one that is missing stays "".
		 */
		private static RegDecoderInfo read(XmlHelper h, XmlElement node, String path) {
			RegDecoderInfo info = new RegDecoderInfo();
			info.regName = h.getString(node, path + "/RegName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
			info.decoderName = h.getString(node, path + "/DecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
			return info;
		}
	}

	/** How the master page table is chosen and bounded. */
	public static class MasterPageTableInfo {
		public String name = ""; //$NON-NLS-1$
		public boolean isAlwaysEnabled = true;
		public RegDecoderInfo decoder_isEnabled;
		public boolean isPageTableIndexFixed;
		public int fixedPageTableIndex;
		public RegDecoderInfo decoder_PageTableIndex;
		public boolean isMaxVirtualAdrsAlwaysEnabled;
		public boolean isMaxVirtualAdrsAlwaysDisabled;
		public RegDecoderInfo decoder_isMaxVirtualAdrsEnabled;
		public boolean isMaxVirtualAdrsFixed;
		public long fixedMaxVirtualAdrs = -1;
		public RegDecoderInfo decoder_MaxVirtualAdrs;
	}

	/** One page table level: its geometry and the decoders of its entries. */
	public static class MemoryPageTableInfoItem {
		/**
		 * Set only by readPageTable, from the element's own path, and exposed read-only through
		 * getStrXmlPathToNode.
		 */
		private String strXmlPathToNode = ""; //$NON-NLS-1$
		public String name = ""; //$NON-NLS-1$
		public int level;
		public long numEntries;
		/**
		 * -1 marks an absent NumMAUsPerEntry; readPageTable passes the same default.
		 */
		public int numMausPerEntry = -1;
		/**
		 * Read from the NumMAUsPerPageFrame element; -1 when that element is absent.
		 */
		public long numMausEachPteRepresents = -1;
		public String decoder_IsEntryFaultPage = ""; //$NON-NLS-1$
		public String decoder_IsEntryPageTablePointer = ""; //$NON-NLS-1$
		public String decoder_GetPageTablePointer = ""; //$NON-NLS-1$
		public String decoder_GetIndexOfPageTableHandler = ""; //$NON-NLS-1$
		public String decoder_IsEntryPhysicalPagePointer = ""; //$NON-NLS-1$
		public String decoder_GetIndexOfPhysicalPageAdrsDecoder = ""; //$NON-NLS-1$
		public ArrayList<String> listOfDecoders_PhysicalPageAdrsDecoders = new ArrayList<String>();
		public String decoder_GetIndexOfPhysicalPageSizeDecoder = ""; //$NON-NLS-1$
		public ArrayList<String> listOfDecoders_PhysicalPageSizeDecoders = new ArrayList<String>();
		public boolean isTableAdrsAParentPageTableEntry;
		public boolean tableAdrs_IsFixed;
		public long tableAdrs_FixedValue;
		public RegDecoderInfo decoder_TableAdrs;
		public boolean isLogicalStartAdrsFixed;
		public long logicalStartAdrs;
		public boolean isLogicalStartAdrsFromParentPte;
		public RegDecoderInfo decoder_LogicalStartAdrsRegister;
		public String decoder_GetNumSubPages = ""; //$NON-NLS-1$
		public ArrayList<String> listOfDecoders_GetSubPageAccessPermission = new ArrayList<String>();
		public String decoder_GetDomainId = ""; //$NON-NLS-1$
		public String decoder_GetListOfAttributeListsIndex = ""; //$NON-NLS-1$
		/**
		 * One inner list per DecoderList_GetAttributes element, in document order, each holding
		 * that element's DecoderName values as strings.
		 */
		@SuppressWarnings("rawtypes")
		public ArrayList<ArrayList> listOfAttributeLists = new ArrayList<ArrayList>();

		public String getStrXmlPathToNode() {
			return strXmlPathToNode;
		}
	}

	/** The MMU of a core. Flags are kept as text ("true"/"false", "" when absent). */
	public static class MemoryManagementInfoItem {
		/**
		 * Every field keeps its initial value until read fills it from the XML.
		 */
		public String strAttributesToolTip = ""; //$NON-NLS-1$
		public boolean areAllMmuVersionConfigsSupported = true;
		public String mmuVersionConfigRegName = ""; //$NON-NLS-1$
		public String mmuConfigNotSupportedDecoderName = ""; //$NON-NLS-1$
		public String mmuVersionStringDecoderName = ""; //$NON-NLS-1$
		public String canBeDisabled = ""; //$NON-NLS-1$
		public String mmuEnableRegName = ""; //$NON-NLS-1$
		public String mmuEnableDecoderName = ""; //$NON-NLS-1$
		public String isSystemReadAccessSupported = ""; //$NON-NLS-1$
		public String systemReadAccessRegName = ""; //$NON-NLS-1$
		public String systemReadAccessDecoderName = ""; //$NON-NLS-1$
		public String isReadOnlyAccessSupported = ""; //$NON-NLS-1$
		public String ReadOnlyAccessRegName = ""; //$NON-NLS-1$
		public String ReadOnlyAccessDecoderName = ""; //$NON-NLS-1$
		public String isDomainAccessPermissionSupported = ""; //$NON-NLS-1$
		public String DomainAccessPermissionRegName = ""; //$NON-NLS-1$
		public int numDomains;
		public ArrayList<String> listOfDecodersForDomainAP = new ArrayList<String>();
		public String isProcessIdSupported = ""; //$NON-NLS-1$
		public String isProcessIdDecodedFromLogicalAdrs = ""; //$NON-NLS-1$
		public String processIdSupported_decoderName = ""; //$NON-NLS-1$
		public ArrayList<MemoryPageTableInfoItem> pageTableInfoItems = new ArrayList<MemoryPageTableInfoItem>();
	}

	/**
	 * @return the MMU of the core at corePath, or null when the description has none
	 */
	public synchronized MemoryManagementInfoItem getMemoryManagementInfoItem(XmlDeviceInfoHandler xmlHdlr,
			String corePath) {
		// containsKey is used rather than a null check because a cached null means the core was
		// already looked up and has no MMU. The first lookup for a core path fixes the answer:
		// later calls get it back whatever handler they pass, and a null stored because the
		// handler or its navigator was missing is kept too.
		if (items.containsKey(corePath)) {
			return items.get(corePath);
		}
		MemoryManagementInfoItem item = null;
		if (xmlHdlr != null && xmlHdlr.getXpathNav() != null) {
			// Only the first MemoryManagementUnit under the core path is read; moveToFirst gives
			// null when there is none.
			XmlElement mmu = xmlHdlr.getXpathNav().select(corePath + "/MemoryManagementUnit").moveToFirst(); //$NON-NLS-1$
			if (mmu != null) {
				item = read(mmu);
			}
		}
		items.put(corePath, item);
		return item;
	}

	/**
	 * Collects the text of each element matching path under node, in order; the list is empty when
	 * nothing matches.
	 */
	private static ArrayList<String> names(XmlElement node, String path) {
		ArrayList<String> result = new ArrayList<String>();
		MyXPathNodeIterator it = node.select(path, true);
		for (XmlElement e = it.moveToFirst(); e != null; e = it.next()) {
			result.add(e.getValue());
		}
		return result;
	}

	/**
	 * Keeps the flag as its text, "" when absent, so absent, "true" and "false" stay three
	 * distinct cases instead of being folded into a boolean.
	 */
	private static String flag(XmlHelper h, XmlElement node, String path) {
		return h.getString(node, path, "", 0); //$NON-NLS-1$
	}

	private static MemoryManagementInfoItem read(XmlElement m) {
		XmlHelper h = new XmlHelper();
		MemoryManagementInfoItem i = new MemoryManagementInfoItem();
		i.strAttributesToolTip = h.getString(m, "Attributes/ToolTip", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		// This setting is read as a boolean and defaults to true, unlike the text flags.
		i.areAllMmuVersionConfigsSupported = h.getBoolean(m, "MmuVersionConfig/AreAllVersionConfigsSupported", true, 0); //$NON-NLS-1$
		i.mmuVersionConfigRegName = h.getString(m, "MmuVersionConfig/ConfigReg", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.mmuConfigNotSupportedDecoderName = h.getString(m, "MmuVersionConfig/NotSupportedDecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.mmuVersionStringDecoderName = h.getString(m, "MmuVersionConfig/VersionStringDecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.canBeDisabled = flag(h, m, "Control/CanBeDisabled"); //$NON-NLS-1$
		i.mmuEnableRegName = h.getString(m, "Control/ConfigReg", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.mmuEnableDecoderName = h.getString(m, "Control/DecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.isSystemReadAccessSupported = flag(h, m, "SystemReadAccess/IsSupported"); //$NON-NLS-1$
		i.systemReadAccessRegName = h.getString(m, "SystemReadAccess/ConfigReg", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.systemReadAccessDecoderName = h.getString(m, "SystemReadAccess/DecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.isReadOnlyAccessSupported = flag(h, m, "ReadOnlyAccess/IsSupported"); //$NON-NLS-1$
		i.ReadOnlyAccessRegName = h.getString(m, "ReadOnlyAccess/ConfigReg", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.ReadOnlyAccessDecoderName = h.getString(m, "ReadOnlyAccess/DecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		i.isDomainAccessPermissionSupported = flag(h, m, "DomainAccessPermissions/IsSupported"); //$NON-NLS-1$
		i.DomainAccessPermissionRegName = h.getString(m, "DomainAccessPermissions/ConfigReg", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		// 0 when NumDomains is absent.
		i.numDomains = h.getInt(m, "DomainAccessPermissions/NumDomains", 0, 0); //$NON-NLS-1$
		i.listOfDecodersForDomainAP = names(m, "DomainAccessPermissions/RegDecoder"); //$NON-NLS-1$
		i.isProcessIdSupported = flag(h, m, "ProcessId/IsSupported"); //$NON-NLS-1$
		i.isProcessIdDecodedFromLogicalAdrs = flag(h, m, "ProcessId/IsDecodedFromLogicalAdrs"); //$NON-NLS-1$
		i.processIdSupported_decoderName = h.getString(m, "ProcessId/DecoderName", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		// Page table items keep the document order of the PageTable children, whatever their Level
		// values.
		MyXPathNodeIterator tables = m.select("PageTable", true); //$NON-NLS-1$
		for (XmlElement t = tables.moveToFirst(); t != null; t = tables.next()) {
			i.pageTableInfoItems.add(readPageTable(h, t));
		}
		return i;
	}

	/**
	 * Fills one page table item from element t. A missing setting gets the default passed to the
	 * helper: "" for decoder names, 0 for Level, NumEntries and the fixed addresses, false for the
	 * booleans, -1 for the two sizes, and an empty list for decoder lists.
	 */
	private static MemoryPageTableInfoItem readPageTable(XmlHelper h, XmlElement t) {
		MemoryPageTableInfoItem p = new MemoryPageTableInfoItem();
		p.strXmlPathToNode = t.getStrXmlPathToNode();
		p.name = h.getString(t, "Name", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.level = h.getInt(t, "Level", 0, 0); //$NON-NLS-1$
		p.numEntries = h.getLong(t, "NumEntries", 0, 0); //$NON-NLS-1$
		p.numMausPerEntry = h.getInt(t, "NumMAUsPerEntry", -1, 0); //$NON-NLS-1$
		p.numMausEachPteRepresents = h.getLong(t, "NumMAUsPerPageFrame", -1, 0); //$NON-NLS-1$
		p.decoder_IsEntryFaultPage = h.getString(t, "Decoder_IsEntryFaultPage", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_IsEntryPageTablePointer = h.getString(t, "Decoder_IsEntryPageTablePointer", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_GetPageTablePointer = h.getString(t, "PageTablePointer/Decoder_GetPageTablePointer", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_GetIndexOfPageTableHandler = h.getString(t, "PageTablePointer/Decoder_GetIndexOfPageTableHandler", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_IsEntryPhysicalPagePointer = h.getString(t, "Decoder_IsEntryPhysicalPagePointer", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_GetIndexOfPhysicalPageAdrsDecoder = h.getString(t, "PhysicalPagePointer/Decoder_GetIndexOfPhysicalPageAdrsDecoder", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.listOfDecoders_PhysicalPageAdrsDecoders = names(t, "PhysicalPagePointer/DecoderList_PhysicalPageAdrsDecoder/DecoderName"); //$NON-NLS-1$
		p.decoder_GetIndexOfPhysicalPageSizeDecoder = h.getString(t, "PhysicalPagePointer/Decoder_GetIndexOfPhysicalPageSizeDecoder", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.listOfDecoders_PhysicalPageSizeDecoders = names(t, "PhysicalPagePointer/DecoderList_PhysicalPageSizeDecoder/DecoderName"); //$NON-NLS-1$
		// The table address can come from a parent entry, a fixed value or the register and
		// decoder pair read below, and all three are read regardless. A FixedValue of 0 and an
		// absent one therefore look alike, so tableAdrs_IsFixed must be checked first.
		p.isTableAdrsAParentPageTableEntry = h.getBoolean(t, "TableAdrs/IsAParentPageTableEntry", false, 0); //$NON-NLS-1$
		p.tableAdrs_IsFixed = h.getBoolean(t, "TableAdrs/IsFixed", false, 0); //$NON-NLS-1$
		p.tableAdrs_FixedValue = h.getLong(t, "TableAdrs/FixedValue", 0, 0); //$NON-NLS-1$
		// The pair is read from TableAdrs/RegName and TableAdrs/DecoderName.
		p.decoder_TableAdrs = RegDecoderInfo.read(h, t, "TableAdrs"); //$NON-NLS-1$
		p.isLogicalStartAdrsFixed = h.getBoolean(t, "LogicalStartAdrs/IsFixed", false, 0); //$NON-NLS-1$
		// As with the table address, an absent FixedValue reads as 0, and isLogicalStartAdrsFixed
		// tells whether it applies.
		p.logicalStartAdrs = h.getLong(t, "LogicalStartAdrs/FixedValue", 0, 0); //$NON-NLS-1$
		p.isLogicalStartAdrsFromParentPte = h.getBoolean(t, "LogicalStartAdrs/IsAParentPageTableEntry", false, 0); //$NON-NLS-1$
		p.decoder_LogicalStartAdrsRegister = RegDecoderInfo.read(h, t, "LogicalStartAdrs"); //$NON-NLS-1$
		p.decoder_GetNumSubPages = h.getString(t, "PhysicalPagePointer/Decoder_GetNumSubPages", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.listOfDecoders_GetSubPageAccessPermission = names(t, "PhysicalPagePointer/DecoderList_GetSubPageAccessPermission/DecoderName"); //$NON-NLS-1$
		p.decoder_GetDomainId = h.getString(t, "PhysicalPagePointer/Decoder_GetDomainId", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		p.decoder_GetListOfAttributeListsIndex = h.getString(t, "PhysicalPagePointer/Attributes/Decoder_GetListOfAttributeListsIndex", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
		// Each DecoderList_GetAttributes element becomes its own inner list, so the grouping of
		// decoder names in the XML is kept.
		MyXPathNodeIterator lists = t.select("PhysicalPagePointer/Attributes/DecoderList_GetAttributes", true); //$NON-NLS-1$
		for (XmlElement l = lists.moveToFirst(); l != null; l = lists.next()) {
			p.listOfAttributeLists.add(names(l, "DecoderName")); //$NON-NLS-1$
		}
		return p;
	}
}
