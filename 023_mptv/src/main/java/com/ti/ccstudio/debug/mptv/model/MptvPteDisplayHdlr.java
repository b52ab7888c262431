/*
 * Wraps one MMU page-table entry handler as a row of a page-table grid. It turns the entry's
 * addresses, sizes, domain and permission bits into display strings, colours, tooltips and an XML
 * attribute line, and orders rows through compareTo by a chosen sort key. A row can show a whole
 * frame or one sub-page, and it can act as a summary whose length grows as following rows accepted
 * by isContinuationOf are added through addContributionsFrom. Several getters keep a value plus a
 * valid flag, and they reuse the value only while property caching is enabled. Objects are
 * recycled through a factory: config binds an entry and fills in the row, release resets it and
 * hands it back, and a recycled object must be configured again before use.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumDomainAccessControlPrivilege;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Comparable lets lists of rows be sorted with compareTo. IFactoryCreatedObject lets a recycling
 * factory hand out and take back instances.
 */
public class MptvPteDisplayHdlr implements Comparable<MptvPteDisplayHdlr>,
		IFactoryCreatedObject {

	/**
	 * Selects MptvUtils.getTIHexString or get0x8HexString in every address and data text. It also
	 * changes how many dashes a page-fault row shows.
	 */
	private boolean isTIStyleHexFormatEnabled = true;
	/**
	 * Off by default, so every cached getter below re-reads the entry on each call and leaves its
	 * valid flag false.
	 */
	private boolean isPropertyCacheingEnabled = false;

	/**
	 * In summary mode, getLengthOfSubPage returns summaryLength instead of the entry's sub-page
	 * size.
	 */
	private boolean isASummary = false;
	/**
	 * Null before config and after reset. Most getters then fall back to a default, and
	 * isPageFault reports true.
	 */
	private MptvPageTableEntryHdlr pteHdlr = null;

	/**
	 * Each isCacheValid_/cache_ pair below follows one rule: the cached value is reused only while
	 * its flag and isPropertyCacheingEnabled are both true.
	 */
	private boolean isCacheValid_PageTableHdlr = false;
	private MptvPageTableHdlr cache_PageTableHdlr = null;

	private boolean isCacheValid_IsPageTablePointer = false;
	private boolean cache_IsPageTablePointer = false;

	private boolean isCacheValid_IsPageTablePointerValid = false;
	private boolean cache_IsPageTablePointerValid = false;

	/**
	 * Starts true, but reset sets it to false, so a recycled row is hidden until config supplies a
	 * value.
	 */
	private boolean isDisplayable = true;
	/**
	 * Returned by getDisplayIndex. Nothing else in this class reads it.
	 */
	private int gridRowNumber = 0;
	/**
	 * When true, start addresses are offset by subPageIndex sub-pages, and size checks use the
	 * sub-page MAU count instead of the frame count.
	 */
	private boolean isSubPageDisplay = false;
	private int subPageIndex = 0;

	private boolean isCacheValid_ProcessId = false;
	private long cache_ProcessId = 0;

	private boolean isCacheValid_LogicalStartAdrs = false;
	private long cache_LogicalStartAdrs = 0;

	private boolean isCacheValid_PhysicalStartAdrs = false;
	private long cache_PhysicalStartAdrs = 0;

	private boolean isCacheValid_LengthOfSubPage = false;
	private long cache_LengthOfSubPage = 0;
	/**
	 * Read only in summary mode. It is seeded by setIsASummary or getLengthOfSubPage and grows
	 * through addContributionsFrom.
	 */
	private long summaryLength = 0;

	private boolean isCacheValid_L1TableAdrs = false;
	private long cache_L1TableAdrs = 0;

	private boolean isCacheValid_L2TableAdrs = false;
	private long cache_L2TableAdrs = 0;

	/**
	 * Factory-assigned identity; it appears in toString.
	 */
	private long id = -1;
	private EnumFactoryObjectStates status = EnumFactoryObjectStates.CREATED;

	/**
	 * The object begins in the CREATED state with no entry, so it must be configured before its
	 * getters return entry data.
	 */
	public MptvPteDisplayHdlr(long id) {
		this.id = id;
		setStatus(EnumFactoryObjectStates.CREATED);
		isSubPageDisplay = false;
	}

	public boolean isTIStyleHexFormatEnabled() {
		return isTIStyleHexFormatEnabled;
	}

	/**
	 * Display texts are not cached, so the new format shows on the next text call.
	 */
	public void setIsTIStyleHexFormatEnabled(boolean value) {
		isTIStyleHexFormatEnabled = value;
	}

	public boolean isPropertyCacheingEnabled() {
		return isPropertyCacheingEnabled;
	}

	/**
	 * A getter called while caching is off stores the fresh value but marks it invalid.
	 * Re-enabling caching therefore costs one more fetch before values are reused.
	 */
	public void setIsPropertyCacheingEnabled(boolean value) {
		isPropertyCacheingEnabled = value;
	}

	/**
	 * Turning summary mode on seeds summaryLength from getLengthOfSubPage, which now takes the
	 * summary branch. That branch keeps a non-zero summaryLength and otherwise fetches the entry's
	 * sub-page size. Turning it off discards the accumulated length. Call this before
	 * addContributionsFrom, since a later false would zero the sum.
	 */
	public void setIsASummary(boolean value) {
		isASummary = value;
		if (isASummary == true) {
			summaryLength = getLengthOfSubPage();
		} else {
			summaryLength = 0;
		}
	}

	public boolean isASummary() {
		return isASummary;
	}

	public MptvPageTableEntryHdlr getPageTableEntryHdlr() {
		return pteHdlr;
	}

	/**
	 * Returns the page table that owns the entry. With no entry and no valid cache, it returns
	 * whatever was cached last; config sets that to null.
	 */
	public MptvPageTableHdlr getPageTableHdlr() {

		MptvPageTableHdlr result = cache_PageTableHdlr;
		if ((isCacheValid_PageTableHdlr == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_PageTableHdlr = isPropertyCacheingEnabled();
				// Setting the flag to the caching switch means the fetched value is kept valid
				// only when caching is on.
				result = pteHdlr.getPageTableHdlrThatOwnsThisPte();
				cache_PageTableHdlr = result;
			}
		}
		return result;
	}

	/**
	 * Same cache rule as getPageTableHdlr. With no entry it returns the last cached flag.
	 */
	public boolean isPageTablePointer() {

		boolean result = cache_IsPageTablePointer;
		if ((isCacheValid_IsPageTablePointer == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_IsPageTablePointer = isPropertyCacheingEnabled();
				result = pteHdlr.isPageTablePointer();
				cache_IsPageTablePointer = result;
			}
		}
		return result;
	}

	/**
	 * Same cache rule. The cached value can also be written by setIsPageTablePointerValid.
	 */
	public boolean isPageTablePointerValid() {

		boolean result = cache_IsPageTablePointerValid;
		if ((isCacheValid_IsPageTablePointerValid == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_IsPageTablePointerValid = isPropertyCacheingEnabled();
				result = pteHdlr.isPageTablePointerValid();
				cache_IsPageTablePointerValid = result;
			}
		}
		return result;
	}

	/**
	 * Writes through to the entry and refreshes the cache together, so later reads agree with the
	 * entry. Without an entry this is a no-op.
	 */
	public void setIsPageTablePointerValid(boolean value) {
		if (pteHdlr != null) {
			pteHdlr.setIsPageTablePointerValid(value);
			cache_IsPageTablePointerValid = value;
			isCacheValid_IsPageTablePointerValid = isPropertyCacheingEnabled();
		}
	}

	/**
	 * A row with no entry counts as valid. Otherwise it is invalid only when the relevant size,
	 * sub-page or frame depending on isSubPageDisplay, is zero MAUs.
	 */
	public boolean isPageSizeValid() {
		boolean result = true;
		long sizeInMAUs = 0;
		if (pteHdlr != null) {
			if (isSubPageDisplay) {
				sizeInMAUs = pteHdlr.getNumMausInSubPage();
			} else {
				sizeInMAUs = pteHdlr.getNumMausInFrame();
			}
			if (sizeInMAUs == 0) {
				result = false;
			}
		}
		return result;
	}

	public boolean isDisplayable() {
		return isDisplayable;
	}

	public void setIsDisplayable(boolean value) {
		isDisplayable = value;
	}

	/**
	 * Uses one SWT system colour normally and a different one for page-fault rows.
	 * Display.getDefault() ties this to the SWT display thread.
	 */
	public Color getForeColor() {
		Color result;
		// SWT system colour ids
		result = Display.getDefault().getSystemColor(24);
		if (isPageFault() == true) {
			result = Display.getDefault().getSystemColor(22);
		}
		return result;
	}

	/**
	 * Mirrors the page-fault test used for the foreground colour.
	 */
	public boolean isGreyText() {
		return isPageFault();
	}

	/**
	 * Bold marks the same two error conditions that getDisplayText_ErrorInfo reports: a table
	 * pointer that is not valid, and a zero page size.
	 */
	public boolean isBoldText() {
		boolean result = false;
		if (isPageTablePointer() == true) {
			if (isPageTablePointerValid() == false) {
				result = true;
			}
		}
		if (isPageSizeValid() == false) {
			result = true;
		}
		return result;
	}

	/**
	 * When both errors apply, the page-size message replaces the table-pointer text instead of
	 * adding to it. The entry data is appended in every case, so a row with no error still returns
	 * the data line.
	 */
	public String getDisplayText_ErrorInfo() {
		String result = "";
		if (isPageTablePointer() == true) {
			if (isPageTablePointerValid() == false) {
				result = getDisplayText_EntryType() + ".\n";
			}
		}
		if (isPageSizeValid() == false) {
			// getDisplayText_Size returns "Invalid" here, so the message reads "Invalid page size
			// (Invalid)." for a non-summary row.
			result = "Invalid page size (" + getDisplayText_Size() + ").\n";
		}
		result += " Page Table Entry data = " + getDisplayText_PteData();
		return result;
	}

	public boolean isL1PageTableEntry() {
		boolean result = false;
		if (pteHdlr != null) {
			result = pteHdlr.isL1PageTableEntry();
		}
		return result;
	}

	public boolean isL2PageTableEntry() {
		boolean result = false;
		if (pteHdlr != null) {
			result = pteHdlr.isL2PageTableEntry();
		}
		return result;
	}

	/**
	 * A row with no entry is treated as a page fault. That makes unconfigured rows render greyed
	 * and sort with the faults.
	 */
	public boolean isPageFault() {
		boolean result = true;
		if (pteHdlr != null) {
			result = pteHdlr.isPageFault();
		}
		return result;
	}

	/**
	 * For example, an L2 entry with L1 index 3 and L2 index 17 gives "3 : 17". An L1 entry has an
	 * empty L2 index, so its header is just "3".
	 */
	public String getGridRowHeader() {
		String result = getDisplayText_L1TableIndex();
		String L2TableIndex = getDisplayText_L2TableIndex();
		if (L2TableIndex.length() > 0) {
			result += (" : " + L2TableIndex);
		}
		return result;
	}

	/**
	 * The L2 line is added only for L2 entries, matching the empty L2 index that L1 entries
	 * produce.
	 */
	public String getTooltipForGridRowHeader() {
		String result = " Level 1 (Master) Page Table Index: "
				+ getDisplayText_L1TableIndex();
		if (isL2PageTableEntry()) {
			result += ("\n Level 2 Page Table Index: " + getDisplayText_L2TableIndex());
		}
		return result;
	}

	/**
	 * The grid row number set by setGridRowNumber, not a value derived from the entry.
	 */
	public int getDisplayIndex() {
		return gridRowNumber;
	}

	public void setGridRowNumber(int value) {
		gridRowNumber = value;
	}

	public boolean isSubPageDisplay() {
		return isSubPageDisplay;
	}

	public void setIsSubPageDisplay(boolean value) {
		isSubPageDisplay = value;
	}

	public int getSubPageIndex() {
		return subPageIndex;
	}

	public void setSubPageIndex(int value) {
		subPageIndex = value;
	}

	/**
	 * Same cache rule as the other getters. With no entry and no valid cache, it returns the last
	 * cached id, which config sets to 0.
	 */
	public long getProcessId() {

		long result = cache_ProcessId;
		if ((isCacheValid_ProcessId == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_ProcessId = isPropertyCacheingEnabled();
				result = pteHdlr.getProcessId();
				cache_ProcessId = result;
			}
		}
		return result;
	}

	/**
	 * In sub-page display, the start moves by subPageIndex whole sub-pages. With an entry start of
	 * 0x10000, 0x400 MAUs per sub-page and index 2, the result is 0x10800. While caching is on,
	 * the cached start already includes this offset, so changing subPageIndex afterwards does not
	 * shift it until the flag is cleared.
	 */
	public long getLogicalStartAdrs() {

		long result = cache_LogicalStartAdrs;
		if ((isCacheValid_LogicalStartAdrs == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_LogicalStartAdrs = isPropertyCacheingEnabled();
				result = pteHdlr.getLogicalStartAdrs();
				if (isSubPageDisplay() == true) {
					result += (subPageIndex * pteHdlr.getNumMausInSubPage());
				}
				cache_LogicalStartAdrs = result;
			}
		}
		return result;
	}

	/**
	 * Inclusive end: start 0x10800 with length 0x400 gives 0x10BFF. For a summary, the length is
	 * summaryLength, so the end covers every merged row. A length of 0 gives start - 1.
	 */
	public long getLogicalEndAdrs() {

		return getLogicalStartAdrs() + getLengthOfSubPage() - 1;
	}

	/**
	 * Follows the same caching and sub-page offset steps as getLogicalStartAdrs, using the entry's
	 * physical start.
	 */
	public long getPhysicalStartAdrs() {

		long result = cache_PhysicalStartAdrs;
		if ((isCacheValid_PhysicalStartAdrs == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_PhysicalStartAdrs = isPropertyCacheingEnabled();
				result = pteHdlr.getPhysicalStartAdrs();
				if (isSubPageDisplay() == true) {
					// Like the logical offset above, this offset uses the size of one sub-page.
					result += (subPageIndex * pteHdlr.getNumMausInSubPage());
				}
				cache_PhysicalStartAdrs = result;
			}
		}
		return result;
	}

	/**
	 * Inclusive physical end, built from the same length as getLogicalEndAdrs.
	 */
	public long getPhysicalEndAdrs() {

		return getPhysicalStartAdrs() + getLengthOfSubPage() - 1;
	}

	/**
	 * The non-summary path returns the entry's sub-page MAU count whether or not isSubPageDisplay
	 * is set. Unlike the other cached getters, it yields 0 when there is no entry and the cache is
	 * not valid.
	 */
	public long getLengthOfSubPage() {

		long result = cache_LengthOfSubPage;
		if (isASummary == false) {
			if ((isCacheValid_LengthOfSubPage == false)
					|| (isPropertyCacheingEnabled == false)) {
				result = 0;
				if (pteHdlr != null) {
					isCacheValid_LengthOfSubPage = isPropertyCacheingEnabled();
					result = pteHdlr.getNumMausInSubPage();
					cache_LengthOfSubPage = result;
				}
			}
		} else {
			// A summary still at zero takes one sub-page as its length. Without an entry it logs
			// an error and reports 0.
			if (summaryLength == 0) {
				if (pteHdlr != null) {
					summaryLength = pteHdlr.getNumMausInSubPage();
				} else {
					String msg = "SummaryPteDisplayHdlr: null pteHdlr found for LogicalStartAdrs = " +
								getDisplayText_LogicalStartAdrs();
					MptvTrace.logError(msg, "MptvPteDisplayHdlr.getLengthOfSubPage()", null);
				}
			}
			result = summaryLength;
		}
		return result;
	}

	/**
	 * The local pteHdlr holds the same reference as the field. The cache rule matches the other
	 * getters.
	 */
	public long getL1TableAdrs() {

		long result = cache_L1TableAdrs;
		MptvPageTableEntryHdlr pteHdlr = getPageTableEntryHdlr();
		if ((isCacheValid_L1TableAdrs == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_L1TableAdrs = isPropertyCacheingEnabled();
				result = pteHdlr.getPageTableEntryAdrs_L1();
				cache_L1TableAdrs = result;
			}
		}
		return result;
	}

	/**
	 * Same pattern as getL1TableAdrs, using the entry's L2 table address.
	 */
	public long getL2TableAdrs() {

		long result = cache_L2TableAdrs;
		MptvPageTableEntryHdlr pteHdlr = getPageTableEntryHdlr();
		if ((isCacheValid_L2TableAdrs == false)
				|| (isPropertyCacheingEnabled == false)) {
			if (pteHdlr != null) {
				isCacheValid_L2TableAdrs = isPropertyCacheingEnabled();
				result = pteHdlr.getPageTableEntryAdrs_L2();
				cache_L2TableAdrs = result;
			}
		}
		return result;
	}

	/**
	 * pteHdlr must be non-null, since it is called to register this row. That registration is what
	 * lets an L2 row reach its parent's row in getDisplayText_L1TableIndex. The cached values are
	 * zeroed here, but their valid flags are not. Those are cleared by reset, so a recycled row
	 * relies on release or reset having run before config.
	 */
	public void config(MptvPageTableEntryHdlr pteHdlr, EnumSortOptions sortBy,
			boolean isDisplayable, boolean isSubPageDisplay, int subPageIndex) {

		this.sortBy = sortBy;
		this.isDisplayable = isDisplayable;
		this.pteHdlr = pteHdlr;
		pteHdlr.setPteDisplayHdlr(this);
		this.subPageIndex = subPageIndex;
		this.isSubPageDisplay = isSubPageDisplay;
		this.setStatus(EnumFactoryObjectStates.CONFIGURED);

		cache_IsPageTablePointer = false;
		cache_LengthOfSubPage = 0;
		cache_LogicalStartAdrs = 0;
		cache_PageTableHdlr = null;
		cache_PhysicalStartAdrs = 0;
		cache_ProcessId = 0;
		cache_L1TableAdrs = 0;
		cache_L2TableAdrs = 0;
	}

	/**
	 * Shares the source's entry without registering this row with it. Summary state, caching and
	 * format flags are not copied, so they keep this object's own values.
	 */
	public void config(MptvPteDisplayHdlr copyFromHdlr) {

		this.sortBy = copyFromHdlr.getSortBy();
		this.isDisplayable = copyFromHdlr.isDisplayable();
		this.pteHdlr = copyFromHdlr.getPageTableEntryHdlr();
		this.subPageIndex = copyFromHdlr.getSubPageIndex();
		this.isSubPageDisplay = copyFromHdlr.isSubPageDisplay();
		this.setStatus(EnumFactoryObjectStates.CONFIGURED);

		cache_IsPageTablePointer = false;
		cache_LengthOfSubPage = 0;
		cache_LogicalStartAdrs = 0;
		cache_PageTableHdlr = null;
		cache_PhysicalStartAdrs = 0;
		cache_ProcessId = 0;
		cache_L1TableAdrs = 0;
		cache_L2TableAdrs = 0;
	}

	/**
	 * Two page faults always continue each other, whatever their addresses. A non-fault row
	 * continues a summary only if process, domain, permission text and attributes match, and both
	 * its logical and physical starts begin right after the summary. For example, a summary at
	 * 0x1000 that has grown to length 0x2000 accepts a row starting at 0x3000.
	 */
	public boolean isContinuationOf(MptvPteDisplayHdlr summaryHdlr) {

		boolean result = false;
		if (isPageFault() == true) {
			result = summaryHdlr.isPageFault();
		} else {
			if ((getProcessId() == summaryHdlr.getProcessId()) &&
					(getDisplayText_DomainId().compareTo(summaryHdlr.getDisplayText_DomainId()) == 0) &&
					(getLogicalStartAdrs() == summaryHdlr.getLogicalStartAdrs() + summaryHdlr.getLengthOfSubPage()) &&
					(getPhysicalStartAdrs() == summaryHdlr.getPhysicalStartAdrs() + summaryHdlr.getLengthOfSubPage()) &&
					(getDisplayText_AccessPermission().compareTo(summaryHdlr.getDisplayText_AccessPermission()) == 0) &&
					(getDisplayText_Attributes().compareTo(summaryHdlr.getDisplayText_Attributes()) == 0)
			) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Grows summaryLength by the other row's length. Only summary-mode rows read summaryLength, so
	 * call setIsASummary(true) on this row first.
	 */
	public void addContributionsFrom(MptvPteDisplayHdlr hdlr) {
		summaryLength += hdlr.getLengthOfSubPage();
	}

	/**
	 * Both bounds are inclusive. With start 0x1000 and length 0x1000, address 0x1FFF is inside and
	 * 0x2000 is not.
	 */
	public boolean isVirtualAdrsInPage(long adrs) {
		boolean result = false;
		if ((adrs >= getLogicalStartAdrs()) &&
			(adrs <= getLogicalEndAdrs())
		) {
			result = true;
		}
		return result;
	}

	/****************************************************************************************************
	 * Display Text methods.
	 ****************************************************************************************************/

	public String getDisplayText_PageTableName() {
		// Empty when the row has no owning table, for example before config.
		String result = "";
		MptvPageTableHdlr ptHdlr = getPageTableHdlr();
		if (ptHdlr != null) {
			result = ptHdlr.getName();
		}
		return result;
	}

	public String getDisplayText_ProcessId() {
		String result = " ";
		// The initial blank is always replaced. With no entry, this shows the cached or zero
		// process id.
		result = String.valueOf(getProcessId());
		return result;
	}

	/**
	 * Built from getLogicalStartAdrs, so it includes the sub-page offset and honours the cache.
	 */
	public String getDisplayText_LogicalStartAdrs() {
		String result = " ";
		if (isTIStyleHexFormatEnabled == true) {
			result = MptvUtils.getTIHexString(getLogicalStartAdrs());
		} else {
			result = MptvUtils.get0x8HexString(getLogicalStartAdrs());
		}
		return result;
	}

	public String getDisplayText_LogicalEndAdrs() {
		String result = " ";
		if (isTIStyleHexFormatEnabled == true) {
			result = MptvUtils.getTIHexString(getLogicalEndAdrs());
		} else {
			result = MptvUtils.get0x8HexString(getLogicalEndAdrs());
		}
		return result;
	}

	/**
	 * Page faults show dashes instead of an address, with two more when the TI hex style is off.
	 * Table pointers show "... " because their target is a table, not a page.
	 */
	public String getDisplayText_PhysicalStartAdrs() {
		String result = " ";
		if (isPageFault()) {
			result = "--------";
			if (!isTIStyleHexFormatEnabled) {
				result += "--";
			}
		} else {
			if (isPageTablePointer()) {
				result = "... ";
			} else {
				if (isTIStyleHexFormatEnabled == true) {
					result = MptvUtils.getTIHexString(getPhysicalStartAdrs());
				} else {
					result = MptvUtils.get0x8HexString(getPhysicalStartAdrs());
				}
			}
		}
		return result;
	}

	/**
	 * Page-fault dashes are two characters longer here than in the start column.
	 */
	public String getDisplayText_PhysicalEndAdrs() {

		String result = " ";
		if (isPageFault()) {
			result = "----------";
			if (!isTIStyleHexFormatEnabled) {
				result += "--";
			}
		} else {
			if (isPageTablePointer()) {
				result = "... ";
			} else {
				if (isTIStyleHexFormatEnabled == true) {
					result = MptvUtils.getTIHexString(getPhysicalEndAdrs());
				} else {
					result = MptvUtils.get0x8HexString(getPhysicalEndAdrs());
				}
			}
		}
		return result;
	}

	/**
	 * With no entry the result stays " ", even for a summary.
	 */
	public String getDisplayText_Size() {

		String result = " ";
		long sizeInMAUs = 0;
		long numKBytes = 0;
		long numMBytes = 0;
		long kbyteRemainder = 0;
		if (pteHdlr != null) {
			if (isASummary) {
				// Shifting by 10 and by 20 gives whole KB and whole MB of summaryLength. Below 1
				// MB only KB are shown, for example 8192 gives "8 KB".
				numKBytes = summaryLength >> 10;
				numMBytes = summaryLength >> 20;
				
				// Use summaryLength for k, M if > 1M.
				if (numMBytes == 0) {
					result = String.valueOf(numKBytes) + " KB";
				} else {
					result = String.valueOf(numMBytes);
					// The KB left over within the last MB is printed after the dot, padded to
					// three digits. For example, 1,572,864 gives 1 MB with 512 KB over, shown as
					// "1.512 MB". 1,053,696 gives 1 MB and 5 KB, shown as "1.005 MB".
					kbyteRemainder = numKBytes & (long) 0x3FF;
					if (kbyteRemainder > 0) {
						
						// Pad the remainder with leading zeros to at least three digits.
						String decimalPart = String.valueOf(kbyteRemainder);
						while (decimalPart.length() < 3) {
							decimalPart = "0" + decimalPart;
						}
						result += "." + decimalPart;
					}
					result += " MB";
				}
			} else {
				if (pteHdlr != null) {
					// The size source matches isPageSizeValid, so "Invalid" here coincides with a
					// bold row.
					if (isSubPageDisplay == true) {
						sizeInMAUs = pteHdlr.getNumMausInSubPage();
					} else {
						sizeInMAUs = pteHdlr.getNumMausInFrame();
					}
				}
				if (sizeInMAUs == 0) {
					result = "Invalid";
				} else {
					// Sizes are truncated to whole units: 1,572,864 MAUs shows "1 MB", 4096 shows
					// "4 KB", and 512 shows "0 KB".
					numKBytes = sizeInMAUs >> 10;
					numMBytes = sizeInMAUs >> 20;
					if (numMBytes > 0) {
						result = String.valueOf(numMBytes) + " MB";
					} else {
						result = String.valueOf(numKBytes) + " KB";
					}
				}
			}
		}
		return result;
	}

	public String getDisplayText_DomainId() {

		// "0" is the fallback when there is no entry. isContinuationOf compares this text between
		// rows.
		String result = "0";
		if (pteHdlr != null) {
			result = String.valueOf(pteHdlr.getDomainId());
		}
		return result;
	}

	/**
	 * The label comes from the MMU's access privilege for the entry's domain, not from the entry
	 * alone. An enum value without a case here leaves the result empty.
	 */
	public String getDisplayText_AccessPermission() {
		String result = "";

		if ((pteHdlr != null) && (getPageTableHdlr() != null)) {
			MptvMmuHdlr mmuHdlr = getPageTableHdlr().getMmuHdlr();
			EnumDomainAccessControlPrivilege domainAP = mmuHdlr.getAccessPrivilegeForDomain((int) pteHdlr.getDomainId());
			switch (domainAP) {
				case NO_ACCESS:
					result = "NoAccess";
					break;

				case CLIENT:
					if (pteHdlr != null) {
						// For client domains, the entry's access-permission bits for this row's
						// sub-page are shown in decimal, for example "Client: 3".
						result = "Client: " + Long.toString(pteHdlr.getSubPageAccessPermissionStatus(getSubPageIndex()));
					}
					break;

				case RESERVED:
					result = "Reserved";
					break;

				case MANAGER:
					result = "Manager";
					break;
			}
		}
		return result;
	}

	/**
	 * Extends the access-permission text with the domain number and, for client domains, the
	 * permission bits in hex. The sub-page number appears only when the MMU handler reports ARMv5.
	 */
	public String getTooltipText_AccessPermission() {
		String result = "";

		result = "  Domain Access Privileges for Domain " +
			Integer.toString((int) pteHdlr.getDomainId())
			+ " = ";

		if ((pteHdlr != null) && (getPageTableHdlr() != null)) {
			MptvMmuHdlr mmuHdlr = getPageTableHdlr().getMmuHdlr();
			EnumDomainAccessControlPrivilege domainAP = mmuHdlr.getAccessPrivilegeForDomain((int) pteHdlr.getDomainId());
			switch (domainAP) {
				case NO_ACCESS:
					result += "NoAccess";
					break;

				case CLIENT:
					boolean isARMv5 = false;
					result += "Client";
					if (getPageTableHdlr() != null) {
						isARMv5 = getPageTableHdlr().getMmuHdlr().isMMU_ARMv5();
					}
					if (pteHdlr != null) {
						result += ",\n  Page Table Entry Access Permission bitfield ";
						if (isARMv5) {
							result += ("for sub-page " + Integer.toString(getSubPageIndex()));
						}
						result += (" = 0x" + Long.toHexString(pteHdlr
								.getSubPageAccessPermissionStatus(getSubPageIndex())));
					}
					break;

				case RESERVED:
					result += "Reserved";
					break;

				case MANAGER:
					result += "Manager";
					break;
			}
		}
		return result;
	}

	/**
	 * Non-client domains always show "--". Client domains map the sub-page permission field to a
	 * user label, and values outside 0 to 3 leave the result empty.
	 */
	public String getDisplayText_UserAccessPermissions() {

		String result = "";

		if (getPageTableHdlr() != null) {
			MptvMmuHdlr mmuHdlr = getPageTableHdlr().getMmuHdlr();
			if ((mmuHdlr != null) && (pteHdlr != null)) {
				EnumDomainAccessControlPrivilege domainAP = mmuHdlr.getAccessPrivilegeForDomain((int) pteHdlr.getDomainId());

				if (domainAP == EnumDomainAccessControlPrivilege.CLIENT) {
					// Read-only mode is taken from the MMU of the entry's owning table. It only
					// changes the label for field value 0.
					boolean isRomMode = pteHdlr.getPageTableHdlrThatOwnsThisPte().getMmuHdlr().isReadOnlyAccessEnabled();
					int ap = 0;
					if (pteHdlr != null) {
						ap = (int) pteHdlr.getSubPageAccessPermissionStatus(getSubPageIndex());
					}

					switch (ap) {
					case 0: // 0b00:
						result = "--"; // No access
						if (isRomMode) {
							result = "R"; // System Read Mode
						}
						break;
	
					case 1: // 0b01:
						result = "--"; // No access
						break;
	
					case 2: // 0b10:
						result = "R"; // Read only
						break;
	
					case 3: // 0b11:
						result = "RW"; // Read/Write
						break;
					}
				} else {
					result = "--";
				}
			}
		}
		return result;
	}

	/**
	 * For client domains, field value 0 depends on two MMU switches and every non-zero value shows
	 * "RW". Manager domains show "RW", and other domains show "--".
	 */
	public String getDisplayText_SystemAccessPermissions() {

		String result = "";

		if (getPageTableHdlr() != null) {
			MptvMmuHdlr mmuHdlr = getPageTableHdlr().getMmuHdlr();
			if ((mmuHdlr != null) && (pteHdlr != null)) {
				EnumDomainAccessControlPrivilege domainAP = mmuHdlr.getAccessPrivilegeForDomain((int) pteHdlr.getDomainId());

				if (domainAP == EnumDomainAccessControlPrivilege.CLIENT) {

					boolean isSystemMode = mmuHdlr.isSystemReadAccessEnabled();
					boolean isRomMode = mmuHdlr.isReadOnlyAccessEnabled();

					int ap = 0;
					if (pteHdlr != null) {
						ap = (int) pteHdlr
								.getSubPageAccessPermissionStatus(getSubPageIndex());
					}

					switch (ap) {
					case 0: // 0b00:
						result = "--"; // No access

						// The order matters: with exactly one switch set the result is "R", and
						// with both set the later check overrides it to "??".
						if (isRomMode || isSystemMode) {
							result = "R"; // Read only is enabled
						}

						if (isRomMode && isSystemMode) {
							result = "??"; // UNKNOWN
						}
						break;

					default:
						result = "RW"; // Priv has Read/Write
						break;

					}
				} else {
					if (domainAP == EnumDomainAccessControlPrivilege.MANAGER) {
						result = "RW"; // Priv has Read/Write
					} else {
						result = "--"; // No access
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads the entry directly, not through getL1TableAdrs, so this text ignores the cache. With
	 * no entry it is empty.
	 */
	public String getDisplayText_L1TableAdrs() {
		String result = "";
		if (pteHdlr != null) {
			if (isTIStyleHexFormatEnabled == true) {
				result = MptvUtils.getTIHexString(pteHdlr.getPageTableEntryAdrs_L1());
			} else {
				result = MptvUtils.get0x8HexString(pteHdlr.getPageTableEntryAdrs_L1());
			}
		}
		return result;
	}

	public String getDisplayText_L2TableAdrs() {
		// L1 entries keep this dash placeholder because they have no L2 table address.
		String result = "----------";
		if ((pteHdlr != null) && (!pteHdlr.isL1PageTableEntry())) {
			if (isTIStyleHexFormatEnabled == true) {
				result = MptvUtils.getTIHexString(pteHdlr.getPageTableEntryAdrs_L2());
			} else {
				result = MptvUtils.get0x8HexString(pteHdlr.getPageTableEntryAdrs_L2());
			}
		}
		return result;
	}

	/**
	 * The index is the entry's offset from the owning table's base divided by the entry size. For
	 * example, a table at 0x4000, an entry at 0x4010 and 4 MAUs per entry give index 4.
	 */
	public String getDisplayText_L1TableIndex() {
		String result = "";

		long offset = 0;
		int pageTablePteIndex = 0;
		if (getPageTableHdlr() != null) {
			if (pteHdlr != null) {
				if (pteHdlr.isL1PageTableEntry()) {
					offset = pteHdlr.getPageTableEntryAdrs_L1()
							- getPageTableHdlr().getTableAdrs();
				} else {
					offset = pteHdlr.getPageTableEntryAdrs_L2()
							- getPageTableHdlr().getTableAdrs();
				}
				pageTablePteIndex = (int) (offset / getPageTableHdlr()
						.getNumMausPerEntry());

				if (pteHdlr.isL1PageTableEntry()) {
					result = String.valueOf(pageTablePteIndex);
				} else {
					// An L2 entry takes its L1 index from the header of the row that displays its
					// parent entry, which config registered. That header already includes the
					// parent's own index chain. Without a registered parent row the text stays
					// empty.
					if ((getPageTableHdlr().getParentPteHdlr() != null) &&
							(getPageTableHdlr().getParentPteHdlr().getPteDisplayHdlr() != null)) {
						result = getPageTableHdlr().getParentPteHdlr().getPteDisplayHdlr().getGridRowHeader();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Empty for L1 entries, which keeps getGridRowHeader to a single number for them. For L2
	 * entries it is the offset within the owning L2 table divided by the entry size.
	 */
	public String getDisplayText_L2TableIndex() {
		String result = "";
		if ((pteHdlr != null) && (!pteHdlr.isL1PageTableEntry())) {

			long offset = 0;
			int pageTablePteIndex = 0;
			MptvPageTableHdlr ptHdlr = getPageTableHdlr();
			if (ptHdlr != null) {
				if (pteHdlr != null) {
					if (pteHdlr.isL1PageTableEntry()) {
						offset = pteHdlr.getPageTableEntryAdrs_L1() - ptHdlr.getTableAdrs();
					} else {
						offset = pteHdlr.getPageTableEntryAdrs_L2() - ptHdlr.getTableAdrs();
					}
					pageTablePteIndex = (int) (offset / ptHdlr.getNumMausPerEntry());
					result = String.valueOf(pageTablePteIndex);
				}
			}
		}
		return result;
	}

	/**
	 * Produces the same text as getDisplayText_PageTableName. TABLE_TYPE sorting compares this
	 * string.
	 */
	public String getDisplayText_TableType() {
		String result = "";
		if (getPageTableHdlr() != null) {
			result = getPageTableHdlr().getName();
		}
		return result;
	}

	public String getDisplayText_Attributes() {
		String result = "";
		// Compared verbatim in isContinuationOf and in ATTRIBUTES sorting.
		if (pteHdlr != null) {
			result = pteHdlr.getAttributes();
		}
		return result;
	}

	public String getDisplayText_PteData() {
		long data = 0;
		if (pteHdlr != null) {
			// The mask keeps only the low 32 bits, so a long 0xFFFFFFFF80000000 is shown as
			// 0x80000000.
			data = pteHdlr.getPageTableEntryData() & 0xFFFFFFFFL;
		}
		String result = "";

		if (isTIStyleHexFormatEnabled == true) {
			result = MptvUtils.getTIHexString(data);
		} else {
			result = MptvUtils.get0x8HexString(data);
		}
		return result;
	}

	/**
	 * Checks run in a fixed order: page fault, then valid or bad table pointer, then physical
	 * page. An entry that is none of these keeps "Page Fault".
	 */
	public String getDisplayText_EntryType() {
		
		String result = "Page Fault";
		String pteAdrs = "";
		long adrs = 0;
		if (isPageFault() == false) {
			if (isPageTablePointer()) {
				if (isPageTablePointerValid()) {
					result = "Table Adrs";
				} else {
					if (pteHdlr != null) {
						adrs = pteHdlr.getPageTablePointerValue();
					}
					// The bad pointer is always printed in 0x style, whatever the hex-format
					// setting.
					pteAdrs = MptvUtils.get0x8HexString(adrs);
					result = "Bad Table Address (" + pteAdrs + " points to Unreadable Memory)";
				}
			} else {
				if ((pteHdlr != null) && (pteHdlr.isPhysicalPagePointer())) {
					result = "Physical Adrs";
					// When the sub-pages' permissions differ, the row is labelled with its own
					// sub-page number instead of "Physical Adrs".
					if (!pteHdlr.areAllSubPageAccessPermissionsTheSame()) {
						result = "SubPage " + String.valueOf(subPageIndex);
					}
				} else {
					if ((pteHdlr == null) && (MptvTrace.IsTraceErrorsEnabled)) {
						MptvTrace.logError("pteHdlr == null", "MptvPteDisplayHdlr.getDisplayText_EntryType", null);
					 }
				}
			}
		}
		return result;
	}

	public String getDisplayText_IsPageFault() {
		String result = "-";
		if (isPageFault() == true) {
			result = "Page Fault";
		}
		return result;
	}

	/****************************************************************************************************
	 * getXmlAttributeString gets a string in XML format for the current page.
	 ****************************************************************************************************/
	public String getXmlAttributeString() {

		// Every attribute comes from a display-text getter, so the line follows the current hex
		// style, sub-page and summary settings. The line is emitted as one self-closing element.
		String xmlResult = "";

		xmlResult = "<PageTableEntry" + " ProcessID=\"" + getDisplayText_ProcessId()
			+ "\"" + " LogicalAdrs=\"" + getDisplayText_LogicalStartAdrs() + "\""
			+ " PhysicalAdrs=\"" + getDisplayText_PhysicalStartAdrs() + "\""
			+ " Size=\"" + getDisplayText_Size() + "\"" + " DomainID=\""
			+ getDisplayText_DomainId() + "\"" + " AccessPermission=\""
			+ getDisplayText_AccessPermission() + "\"" + " UserPermissions=\""
			+ getDisplayText_UserAccessPermissions() + "\"" + " SystemPermissions=\""
			+ getDisplayText_SystemAccessPermissions() + "\"" + " Attributes=\""
			+ getDisplayText_Attributes() + "\"" + " SubPageIndex=\""
			+ String.valueOf(getSubPageIndex()) + "\"" + " TableType=\""
			+ getDisplayText_TableType() + "\"" + " EntryType=\""
			+ getDisplayText_EntryType() + "\"" + " L1TableAdrs=\""
			+ getDisplayText_L1TableAdrs() + "\"" + " L2TableAdrs=\""
			+ getDisplayText_L2TableAdrs() + "\"" + " PageTableEntryData=\""
			+ getDisplayText_PteData() + "\"";

		xmlResult += " />";
		return xmlResult;
	}

	/****************************************************************************************************
	 * IFactoryCreatedObject implementation method.
	 ****************************************************************************************************/

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public EnumFactoryObjectStates getStatus() {
		return status;
	}

	public void setStatus(EnumFactoryObjectStates value) {
		status = value;
	}

	/**
	 * Reset runs before the factory is told, so the object is already RELEASED with no entry when
	 * the factory gets it back. Without a factory, the object is only reset.
	 */
	public void release() {
		this.reset();
		if (factoryObj != null) {
			factoryObj.onRelease(this); // Return this object for recycling.
		}
	}

	/**
	 * Clears validity flags, not cached values. The sort key, sort direction, format and caching
	 * flags, subPageIndex and gridRowNumber carry over to the next use unless config or a setter
	 * replaces them.
	 */
	public void reset() {
		isCacheValid_IsPageTablePointer = false;
		isCacheValid_IsPageTablePointerValid = false;
		isCacheValid_LengthOfSubPage = false;
		isCacheValid_LogicalStartAdrs = false;
		isCacheValid_PageTableHdlr = false;
		isCacheValid_PhysicalStartAdrs = false;
		isCacheValid_ProcessId = false;
		isCacheValid_L1TableAdrs = false;
		isCacheValid_L2TableAdrs = false;
		isSubPageDisplay = false;
		isASummary = false;
		isDisplayable = false;
		summaryLength = 0;
		pteHdlr = null;
		status = EnumFactoryObjectStates.RELEASED;
	}

	/****************************************************************************************************
	 * Compare To functions for sorting.
	 ****************************************************************************************************/

	private EnumSortOptions sortBy = EnumSortOptions.VIRTUAL_START_ADRS;

	public EnumSortOptions getSortBy() {
		return sortBy;
	}

	/**
	 * compareTo switches on the left-hand row's key only, so every row in a list being sorted
	 * needs the same value for the order to be consistent.
	 */
	public void setSortBy(EnumSortOptions value) {
		sortBy = value;
	}

	@Override
	public String toString() {

		// Shows only the id and factory status.
		return "Id " + id + ": status = " + getStatus().toString();
	}

	/**
	 * Returns exactly -1, 0 or 1. Casting a long difference to int would break: 0 versus
	 * 0x100000000 would come out as 0.
	 */
	private int compareLong(long l1, long l2) {

		int result = 0;
		if (l1 < l2) {
			result = -1;
		}

		if (l1 > l2) {
			result = 1;
		}
		return result;
	}

	/**
	 * Orders lexicographically by UTF-16 code unit. For the permission labels this gives "--"
	 * before "??" before "R" before "RW".
	 */
	private int compareString(String s1, String s2) {
		
		return s1.compareTo(s2);
	}

	/**
	 * Applied at the end of compareTo by negating the result, so it reverses every key and
	 * tie-breaker together.
	 */
	private boolean isSortDescending = false;

	public void setIsSortDescending(boolean value) {
		isSortDescending = value;
	}

	public boolean isSortDescending() {
		return isSortDescending;
	}
	
	/**
	 * Each case compares a primary key and then falls through tie-breakers, each consulted only
	 * while result is still 0. The process-id step runs only when this row has an entry.
	 */
	@Override
	public int compareTo(MptvPteDisplayHdlr other) {
		int result = 0;
		int compareToProcessIdResult = 0;

		MptvPteDisplayHdlr pteDisplayHdlr = other;
		// Looked up once, and used to guard the final domain comparison in most cases.
		MptvPageTableHdlr ptHdlr = getPageTableHdlr();

		try {

			switch (sortBy) {

			// Compares permission labels as strings, for example "Client: 3" before "Manager"
			// before "NoAccess".
			case ACCESS_PERMISSION:
				result = compareString(
						getDisplayText_AccessPermission(),
						pteDisplayHdlr.getDisplayText_AccessPermission());
				if ((result == 0) && (pteHdlr != null)) {
					result = compareLong(pteHdlr.getProcessId(),
							pteDisplayHdlr.getProcessId());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(),
									pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex,
												pteDisplayHdlr.getSubPageIndex());
										if (result == 0) {
											if (ptHdlr != null) {
												result = compareLong(
														ptHdlr.getDomainIdForThisPageTable(),
														pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// Uses the user-permission labels, ordered as compareString shows, and then the usual
			// tie-breakers.
			case USER_PERMISSION:
				result = compareString(
					getDisplayText_UserAccessPermissions(),
					pteDisplayHdlr.getDisplayText_UserAccessPermissions());
				if (result == 0) {
					if (pteHdlr != null) {
						result = compareLong(pteHdlr.getProcessId(),
								pteDisplayHdlr.getProcessId());
					}
					if (result == 0) {
						result = compareLong(getLogicalStartAdrs(),
								pteDisplayHdlr.getLogicalStartAdrs());
						if (result == 0) {
							result = compareLong(getPhysicalStartAdrs(),
									pteDisplayHdlr.getPhysicalStartAdrs());
							if (result == 0) {
								result = compareLong(getL1TableAdrs(),
										pteDisplayHdlr.getL1TableAdrs());
								if (result == 0) {
									result = compareLong(getL2TableAdrs(),
											pteDisplayHdlr.getL2TableAdrs());
									if (result == 0) {
										result = compareLong(getLengthOfSubPage(),
												pteDisplayHdlr.getLengthOfSubPage());
										if (result == 0) {
											result = compareLong(subPageIndex,
													pteDisplayHdlr
															.getSubPageIndex());
											if (result == 0) {
												if (ptHdlr != null) {
													result = compareLong(
															ptHdlr.getDomainIdForThisPageTable(),
															pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// The tie-breakers after the logical start are separate ifs instead of nested ones.
			// Each still acts only while result is 0, so the order is the same.
			case SYSTEM_PERMISSION:
				result = compareString(
						getDisplayText_SystemAccessPermissions(),
						pteDisplayHdlr.getDisplayText_SystemAccessPermissions());
				if ((result == 0) && (pteHdlr != null)) {
					result = compareLong(pteHdlr.getProcessId(),
							pteDisplayHdlr.getProcessId());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
					}
					if (result == 0) {
						result = compareLong(getL1TableAdrs(),
								pteDisplayHdlr.getL1TableAdrs());
					}
					if (result == 0) {
						result = compareLong(getL2TableAdrs(),
								pteDisplayHdlr.getL2TableAdrs());
					}
					if (result == 0) {
						result = compareLong(getLengthOfSubPage(),
								pteDisplayHdlr.getLengthOfSubPage());
					}
					if (result == 0) {
						result = compareLong(subPageIndex,
								pteDisplayHdlr.getSubPageIndex());
					}
					if (result == 0) {
						if (ptHdlr != null) {
							result = compareLong(
									ptHdlr.getDomainIdForThisPageTable(),
									pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
						}
					}
				}
				break;

			// Attribute strings are compared verbatim, followed by the same tie-breakers as the
			// permission sorts.
			case ATTRIBUTES:
				result = compareString(
					getDisplayText_Attributes(),
					pteDisplayHdlr.getDisplayText_Attributes());
				if ((result == 0) && (pteHdlr != null)) {
					result = compareLong(pteHdlr.getProcessId(),
							pteDisplayHdlr.getProcessId());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(),
									pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex,
												pteDisplayHdlr.getSubPageIndex());
										if (result == 0) {
											if (ptHdlr != null) {
												result = compareLong(
														getPageTableHdlr()
																.getDomainIdForThisPageTable(),
														pteDisplayHdlr
																.getPageTableHdlr()
																.getDomainIdForThisPageTable());
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			case TABLE_TYPE:
				result = compareString(
						getDisplayText_TableType(),
						pteDisplayHdlr.getDisplayText_TableType());
				if (result == 0) {
					// This step leaves result as it was, so for this key the process id is
					// compared only near the end, after the sub-page index.
					result = compareToProcessIdResult;
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(),
									pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex,
												pteDisplayHdlr.getSubPageIndex());
										if (result == 0) {
											if (pteHdlr != null) {
												result = compareLong(pteHdlr.getProcessId(),
														pteDisplayHdlr.getProcessId());
											}
											if (result == 0) {
												if (ptHdlr != null) {
													result = compareLong(
															ptHdlr.getDomainIdForThisPageTable(),
															pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// Labels sort alphabetically: "Bad Table Address..." before "Page Fault" before
			// "Physical Adrs" before "SubPage n" before "Table Adrs".
			case ENTRY_TYPE:
				result = compareString(
						getDisplayText_EntryType(),
						pteDisplayHdlr.getDisplayText_EntryType());
				if ((result == 0) && (pteHdlr != null)) {
					result = compareLong(pteHdlr.getProcessId(),
							pteDisplayHdlr.getProcessId());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(),
									pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex, pteDisplayHdlr.getSubPageIndex());
										if (result == 0) {
											if (ptHdlr != null) {
												result = compareLong(
														ptHdlr.getDomainIdForThisPageTable(),
														pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// After the L1 and L2 table addresses, the rows are ordered by process, then logical
			// and physical start.
			case L1_TABLE_ADRS:
				result = compareLong(getL1TableAdrs(),
						pteDisplayHdlr.getL1TableAdrs());
				if (result == 0) {
					result = compareLong(getL2TableAdrs(),
							pteDisplayHdlr.getL2TableAdrs());
				}
				if (result == 0) {
					if (pteHdlr != null) {
						result = compareLong(pteHdlr.getProcessId(),
								pteDisplayHdlr.getProcessId());
					}
					if (result == 0) {
						result = compareLong(getLogicalStartAdrs(),
								pteDisplayHdlr.getLogicalStartAdrs());
						if (result == 0) {
							result = compareLong(getPhysicalStartAdrs(),
									pteDisplayHdlr.getPhysicalStartAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex,
												pteDisplayHdlr.getSubPageIndex());
										if (result == 0) {
											if (ptHdlr != null) {
												result = compareLong(ptHdlr
														.getDomainIdForThisPageTable(),
														pteDisplayHdlr
																.getPageTableHdlr()
																.getDomainIdForThisPageTable());
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// The L2 address comes first and the L1 address breaks ties. The process id is
			// compared only after the sub-page index.
			case L2_TABLE_ADRS:
				result = compareLong(getL2TableAdrs(),
						pteDisplayHdlr.getL2TableAdrs());
				if (result == 0) {
					result = compareLong(getL1TableAdrs(),
							pteDisplayHdlr.getL1TableAdrs());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getLengthOfSubPage(),
									pteDisplayHdlr.getLengthOfSubPage());
							if (result == 0) {
								result = compareLong(subPageIndex, pteDisplayHdlr.getSubPageIndex());
								if (result == 0) {
									if (pteHdlr != null) {
										result = compareLong(pteHdlr.getProcessId(), pteDisplayHdlr.getProcessId());
									}
									if (result == 0) {
										if (ptHdlr != null) {
											result = compareLong(
												ptHdlr.getDomainIdForThisPageTable(),
												pteDisplayHdlr.getPageTableHdlr()
														.getDomainIdForThisPageTable());
										}
									}
								}
							}
						}
					}
				}
				break;

			case DOMAIN_ID:
				// A row with an entry sorts after a row without one, and the reverse gives -1.
				if ((pteHdlr != null) && (pteDisplayHdlr.getPageTableEntryHdlr() == null)) {
					result = 1;
				} else if ((pteHdlr == null) && (pteDisplayHdlr.getPageTableEntryHdlr() != null)) {
					result = -1;
				} else {
					result = compareLong(pteHdlr.getDomainId(), pteDisplayHdlr.getPageTableEntryHdlr().getDomainId());
				}
				if ((result == 0) && (pteHdlr != null)) {
					result = compareLong(pteHdlr.getProcessId(), pteDisplayHdlr.getProcessId());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(), pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(), pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(), pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(), pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(), pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex, pteDisplayHdlr.getSubPageIndex());
									}
								}
							}
						}
					}
				}
				break;

			// Uses getLengthOfSubPage, so a summary row sorts by its merged length. A row sorts by
			// the sub-page size even when it shows a whole frame.
			case PAGE_SIZE:
				result = compareLong(
						getLengthOfSubPage(),
						pteDisplayHdlr.getLengthOfSubPage());
				if (result == 0) {
					if (pteHdlr != null) {
						result = compareLong(pteHdlr.getProcessId(),
								pteDisplayHdlr.getProcessId());
					}
					if (result == 0) {
						result = compareLong(getLogicalStartAdrs(),
								pteDisplayHdlr.getLogicalStartAdrs());
						if (result == 0) {
							result = compareLong(getPhysicalStartAdrs(),
									pteDisplayHdlr.getPhysicalStartAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(subPageIndex,
											pteDisplayHdlr.getSubPageIndex());
									if (result == 0) {
										if (getPageTableHdlr() != null) {
											result = compareLong(
													ptHdlr.getDomainIdForThisPageTable(),
													pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
										}
									}
								}
							}
						}
					}
				}
				break;

			// The end column sorts the same as the start column.
			case PHYSICAL_END_ADRS:
			case PHYSICAL_START_ADRS:
				boolean badL2Ptr = false;
				boolean otherHdlrBadL2Ptr = false;
				if (isPageTablePointer() && !isPageTablePointerValid()) {
					badL2Ptr = true;
				}
				if (pteDisplayHdlr.isPageTablePointer() && !pteDisplayHdlr.isPageTablePointerValid()) {
					otherHdlrBadL2Ptr = true;
				}
				
				// Page faults and entries with an invalid table pointer are placed last.
				if (!isPageFault() && pteDisplayHdlr.isPageFault()) {
					result = -1; // This hdlr before other hdlr.
				} else if (isPageFault() && !pteDisplayHdlr.isPageFault()) {
					result = 1; // Other hdlr before this hdlr.
				} else if (!badL2Ptr && otherHdlrBadL2Ptr) {
					result = -1; // This hdlr before other hdlr.
				} else if (badL2Ptr && !otherHdlrBadL2Ptr) {
					result = 1; // Other hdlr before this hdlr.
				} else if (isPageFault() && pteDisplayHdlr.isPageFault()) {
					result = 0;
				} else {
					result = compareLong(getPhysicalStartAdrs(), pteDisplayHdlr.getPhysicalStartAdrs());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(), pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getL1TableAdrs(), pteDisplayHdlr.getL1TableAdrs());
						if (result == 0) {
							result = compareLong(getL2TableAdrs(), pteDisplayHdlr.getL2TableAdrs());
							if (result == 0) {
								result = compareLong(getLengthOfSubPage(), pteDisplayHdlr.getLengthOfSubPage());
								if (result == 0) {
									result = compareLong(subPageIndex, pteDisplayHdlr.getSubPageIndex());
									if (result == 0) {
										if (pteHdlr != null) {
											result = compareLong(pteHdlr.getProcessId(), pteDisplayHdlr.getProcessId());
										}
										if (result == 0) {
											if (ptHdlr != null) {
												result = compareLong(
													ptHdlr.getDomainIdForThisPageTable(),
													pteDisplayHdlr.getPageTableHdlr()
															.getDomainIdForThisPageTable());
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			// The default sort. Process and table domain break ties before the physical address,
			// so rows with the same virtual start stay grouped by process.
			case VIRTUAL_START_ADRS:
				result = compareLong(getLogicalStartAdrs(),
						pteDisplayHdlr.getLogicalStartAdrs());
				if (result == 0) {
					if (pteHdlr != null) {
						result = compareLong(pteHdlr.getProcessId(),
								pteDisplayHdlr.getProcessId());
					}
					if (result == 0) {
						if ((ptHdlr != null) && (pteDisplayHdlr.getPageTableHdlr() != null)) {
							result = compareLong(
									ptHdlr.getDomainIdForThisPageTable(),
									pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
						}
						if (result == 0) {
							result = compareLong(getPhysicalStartAdrs(),
									pteDisplayHdlr.getPhysicalStartAdrs());
							if (result == 0) {
								result = compareLong(getL1TableAdrs(),
										pteDisplayHdlr.getL1TableAdrs());
								if (result == 0) {
									result = compareLong(getL2TableAdrs(),
											pteDisplayHdlr.getL2TableAdrs());
									if (result == 0) {
										result = compareLong(getLengthOfSubPage(),
												pteDisplayHdlr.getLengthOfSubPage());
										if (result == 0) {
											result = compareLong(subPageIndex,
													pteDisplayHdlr.getSubPageIndex());
										}
									}
								}
							}
						}
					}
				}
				break;

			default: // NONE, PROCESS_ID, VIRTUAL_END_ADRS
				// Process id leads here, then the table domain, then the logical start.
				if (pteHdlr != null) {
					result = compareLong(pteHdlr.getProcessId(),
							pteDisplayHdlr.getProcessId());
				}
				if ((result == 0) && (ptHdlr != null) && (pteDisplayHdlr.getPageTableHdlr() != null)) {
					result = compareLong(
							ptHdlr.getDomainIdForThisPageTable(),
							pteDisplayHdlr.getPageTableHdlr().getDomainIdForThisPageTable());
				}
				if (result == 0) {
					result = compareLong(getLogicalStartAdrs(),
							pteDisplayHdlr.getLogicalStartAdrs());
					if (result == 0) {
						result = compareLong(getPhysicalStartAdrs(),
								pteDisplayHdlr.getPhysicalStartAdrs());
						if (result == 0) {
							result = compareLong(getL1TableAdrs(),
									pteDisplayHdlr.getL1TableAdrs());
							if (result == 0) {
								result = compareLong(getL2TableAdrs(),
										pteDisplayHdlr.getL2TableAdrs());
								if (result == 0) {
									result = compareLong(getLengthOfSubPage(),
											pteDisplayHdlr.getLengthOfSubPage());
									if (result == 0) {
										result = compareLong(subPageIndex,
												pteDisplayHdlr.getSubPageIndex());
									}
								}
							}
						}
					}
				}
				break;
			}

		} catch (Exception ex) {
			MptvTrace.logException(
				"Exception when sorting MMU Page Table.  SortBy = " + sortBy,
				"MptvPteDisplayHdlr.compareTo",
				ex,
				null);
		}
		// Descending order simply negates the result, so ties stay 0.
		if (isSortDescending) {
			result = result * -1;
		}
		return result;
	}

	/**
	 * Set by the factory through setFactory. release returns the object here when it is non-null.
	 */
	private IRecyclingFactory factoryObj = null;
	/**
	 * A separate string id kept for the factory, distinct from the numeric id.
	 */
	private String factoryObjId = "-1";
	/**
	 * Factory-side state, kept apart from status, which config and reset change.
	 */
	private EnumFactoryObjectStates factoryObjState = EnumFactoryObjectStates.CREATED;
	private boolean disposed = false;

	public IRecyclingFactory getFactory() {
		return factoryObj;
	}

	@Override
	public void setFactory(IRecyclingFactory value) {
		factoryObj = value;
	}

	public String getFactoryObjectId() {
		return factoryObjId;
	}

	public void setFactoryObjectId(String value) {
		factoryObjId = value;
	}

	/**
	 * Reports the factory-side state, not the CONFIGURED or RELEASED status.
	 */
	@Override
	public String getFactoryObjectStatus() {
		return factoryObjState.toString();
	}

	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value) {
		factoryObjState = value;
	}

	/**
	 * Nothing in this class sets disposed, so this reports false.
	 */
	public boolean isDisposed() {
		return disposed;
	}

	public void dispose(IRecyclingFactory factory) {
	}

}
