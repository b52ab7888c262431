package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.util.UInt32;

import java.util.ArrayList;

/**
 * 
 * This class is a handler for a single Memory Management Unit (MMU) Page Table
 * Entry
 * 
 * This class is used to access/configure/present a Memory Management Unit (MMU)
 * page table entry
 * 
 * A page table (or directory) entry is used to store a physical address that
 * corresponds to a page in memory that is to be protected or managed in some
 * way.
 * 
 * 
 */
public class MptvPageTableEntryHdlr implements IFactoryCreatedObject, Comparable<MptvPageTableEntryHdlr>

{
	private RegisterDecoder physicalPageAdrsDecoder = null; // decoder that gets
															// the physical
															// page frame address
	private RegisterDecoder physicalPageSizeDecoder = null; // decoder that gets
															// the physical
															// page frame size

	private MptvPageTableHdlr pageTableHdlrThatOwnsThisPte = null;

	private MptvPteDisplayHdlr pteDisplayHdlr = null; // handler used for
														// displaying page table
														// entry info
	private int displayIndexNumber = 0;

	private static boolean useFakePageTableEntryData = false; // when true,
																// getPageTableEntryData
																// returns
																// generated
																// test data
	public static long FAKE_PAGE_TABLE_ENTRY_DATA = 0x500022; // fake page table
																// data

	private long pageTableEntryData = 0;

	private long pageTableEntryAdrs_L1 = 0; // address of the L1 entry
	private long pageTableEntryAdrs_L2 = 0; // address of the L2 entry
	private long domainId = 0;
	private long indexIntoPageTable = 0;
	private boolean isPageTablePointerValid = false;

	private MptvPageTableHdlr hdlrForPageTablePointedToByThisPte;
	private EnumSortOptions sortBy = EnumSortOptions.VIRTUAL_START_ADRS;

	private long physicalStartAdrs = 0;

	private long logicalStartAdrs = 0;
	private long id = 0;

	private EnumFactoryObjectStates factoryObjState = EnumFactoryObjectStates.CREATED;
	private String factoryObjectId = "";
	private IRecyclingFactory factoryObj = null;

	private boolean disposed = false;

	/**
	 * 
	 * Construct the MptvPageTableEntryHdlr object
	 * 
	 * @param pageTableHdlrThatOwnsThisPte
	 *            The Page Table Handler that owns this Pte
	 * 
	 * @param id
	 *            Used by the GUI to display objects...
	 */
	public MptvPageTableEntryHdlr(MptvPageTableHdlr pageTableHdlrThatOwnsThisPte, long id)
	{
		hdlrForPageTablePointedToByThisPte = null;

		// A null owner is logged but still accepted; most getters then fall back to defaults.
		if (pageTableHdlrThatOwnsThisPte == null)
		{
			// must always have a Page Table Handler that owns this Page Table
			// Entry Handler
			MptvTrace.logError(
					"Attempting to create an MptvPageTableEntryHdlr with pageTableHdlrThatOwnsThisPte == null.  id = "
							+ String.valueOf(id),
					"MptvPageTableEntryHdlr constructor", null);
		}

		this.pageTableHdlrThatOwnsThisPte = pageTableHdlrThatOwnsThisPte;

		this.id = id;
	}

	/**
	 * 
	 * Determine if the pageTableEntry is an L1 page table entry
	 * 
	 * @return true if the pageTableEntry is an L1 page table entry
	 */
	public boolean isL1PageTableEntry()
	{
		// is an L1 Page Table Entry unless the owning table's address comes
		// from a parent page table entry
		boolean result = true;
		// An entry is L1 unless its table's address comes from a parent entry; with no owning
		// table it counts as L1.
		if (pageTableHdlrThatOwnsThisPte != null && (pageTableHdlrThatOwnsThisPte.isTableAdrsAParentPageTableEntry()))
		{
			result = false;
		}
		return result;

	}

	/**
	 * 
	 * Determine if the pageTableEntry is an L2 page table entry
	 * 
	 * @return true if the pageTableEntry is an L2 page table entry
	 */
	public boolean isL2PageTableEntry()
	{
		boolean result = false;
		if (pageTableHdlrThatOwnsThisPte != null && (pageTableHdlrThatOwnsThisPte.isTableAdrsAParentPageTableEntry()))
		{
			result = true;
		}
		return result;
	}

	/**
	 * 
	 * Configure the MptvPageTableEntryHdlr
	 * 
	 * @param pageTableHdlrThatOwnsThisPte
	 *            Page Table Handler that owns this Pte
	 * 
	 * @param pageTableEntryDataValue
	 *            The data value in the page table entry that specifies the page
	 *            frame corresponding to this page table entry, and the way in
	 *            which the table entry is used/protected
	 * 
	 * @param pageTableEntryAdrsValue
	 *            Address where the data value is stored
	 */
	public void config(MptvPageTableHdlr pageTableHdlrThatOwnsThisPte, long pageTableEntryDataValue,
			long pageTableEntryAdrsValue)
	{
		// Truncate to unsigned 32 bit value...must do this manually because
		// there is no uint32 data type in Java
		long pageTableEntryAdrs;
		long pageTableEntryData;

		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(pageTableEntryAdrsValue);
		pageTableEntryAdrs = uint32.getValue();

		// Truncate to unsigned 32 bit value
		uint32.setValue(pageTableEntryDataValue);
		pageTableEntryData = uint32.getValue();

		this.pageTableHdlrThatOwnsThisPte = pageTableHdlrThatOwnsThisPte;

		// Set the table address
		if (isL1PageTableEntry())
		{
			// pageTableEntryAdrs_L1 holds the adrs of this Pte
			pageTableEntryAdrs_L1 = pageTableEntryAdrs;
			pageTableEntryAdrs_L2 = 0x0;
		}
		else
		{
			// this must be an L2 table
			pageTableEntryAdrs_L2 = pageTableEntryAdrs;
			if (this.getPageTableHdlrThatOwnsThisPte() != null)
			{
				if (pageTableHdlrThatOwnsThisPte.getParentPteHdlr() != null)
				{
					// There is a pointer to the L1 table that pointed to
					// this L2 table....so we are OK
					pageTableEntryAdrs_L1 = pageTableHdlrThatOwnsThisPte.getParentPteHdlr()
							.getPageTableEntryAdrs_L1();
				}
				else
				{

					if (MptvTrace.IsTraceErrorsEnabled)
					{
						// there wasn't an L1 page table pointing to this L2
						// table
						MptvTrace.logError(
								"this.IsL1PageTableEntry == false, but pageTableHdlrThatOwnsThisPte.ParentPteHdlr == null[GridRowNumber = "
										+ Integer.toString(this.getDisplayIndexNumber()) + ", Logical Address = 0x"
										+ Long.toHexString(this.getLogicalStartAdrs()) + ", Id = " + this.getId() + "]",
								"MptvPageTableEntryHdlr.config", null);
					}

				} // else
			} // if(PageTableHdlrThatOwnsThisPte != null)
		} // else

		if (this.getPageTableHdlrThatOwnsThisPte() != null)
		{
			// calculate the index of this entry within its page table

			setIndexIntoPageTable((pageTableEntryAdrs - (this.pageTableHdlrThatOwnsThisPte.getTableAdrs()))
					/ (pageTableHdlrThatOwnsThisPte.getNumMausPerEntry()));
		}

		// Store the page table entry data
		// Holds all attributes and the physical adrs...all decoders used to
		// interpret
		// fields in the pageTableEntryData can use this value
		setPageTableEntryData(pageTableEntryData);

		if (this.getPageTableHdlrThatOwnsThisPte() == null)
		{
			MptvTrace.logError("Attempting to configure MptvPageTableEntryHdlr with PageTableHdlrThatOwnsThisPte == null",
					"MptvPageTableEntryHdlr.config", null);
		}

		return;
	}

	/**
	 * 
	 * Gets the PageTableHdlrThatOwnsThisPte property
	 * 
	 * @return The Page Table Handler that owns this Pte
	 */

	public MptvPageTableHdlr getPageTableHdlrThatOwnsThisPte()
	{
		return pageTableHdlrThatOwnsThisPte;
	}

	/**
	 * 
	 * Sets the PageTableHdlrThatOwnsThisPte property
	 * 
	 * @param value
	 *            The Page Table Handler that owns this Pte
	 */
	public void setPageTableHdlrThatOwnsThisPte(MptvPageTableHdlr value)
	{
		pageTableHdlrThatOwnsThisPte = value;
	}

	/**
	 * 
	 * Gets the PteDisplayHdlr property
	 * 
	 * @return Handler used for displaying page table entry info
	 */
	public MptvPteDisplayHdlr getPteDisplayHdlr()
	{
		return pteDisplayHdlr;
	}

	/**
	 * 
	 * Sets the PteDisplayHdlr property
	 * 
	 * @param value
	 *            Handler used for displaying page table entry info
	 */
	public void setPteDisplayHdlr(MptvPteDisplayHdlr value)
	{
		pteDisplayHdlr = value;
	}

	/**
	 * 
	 * Get the DisplayIndexNumber -- the index number of this object for display
	 * in an index column; never negative
	 * 
	 * @return The DisplayIndexNumber property
	 */
	public int getDisplayIndexNumber()
	{
		// Clamps again on read so the display index is never negative, even if the field was set
		// another way.
		if (displayIndexNumber < 0)
		{
			displayIndexNumber = 0;
		}
		return displayIndexNumber;
	}

	/**
	 * 
	 * Sets the DisplayIndexNumber property -- the index number of this object
	 * for display in an index column; negative values are stored as 0
	 * 
	 * @param value
	 *            The index number of this object for display in an index column
	 */
	public void setDisplayIndexNumber(int value)
	{
		displayIndexNumber = value;
		if (displayIndexNumber < 0)
		{
			displayIndexNumber = 0;
		}
	}

	/**
	 * 
	 * Get the UseFakePageTableEntryData property
	 * 
	 * @return If true, use the fake page table entry data. If false, use real
	 *         data
	 */
	public static boolean useFakePageTableEntryData()
	{
		return useFakePageTableEntryData;
	}

	/**
	 * 
	 * Sets the UseFakePageTableEntryData property
	 * 
	 * @param value
	 *            If true, use the fake page table entry data. If false, use
	 *            real data
	 */
	public static void setUseFakePageTableEntryData(boolean value)
	{
		if (value)
		{
			useFakePageTableEntryData = true;
		}
		else
		{
			useFakePageTableEntryData = false;
		}
	}

	/**
	 * 
	 * Gets the PageTableEntryData property
	 * 
	 * @return Value read from the table entry, or generated data if
	 *         UseFakePageTableEntryData is set
	 */
	public long getPageTableEntryData()
	{
		long pageTableNumber;
		long pageTableAdrs;

		long result = pageTableEntryData;
		// Fake data is good for creating many simple Page tables for testing
		if (useFakePageTableEntryData())
		{
			if (this.isL1PageTableEntry())
			{
				// create a fake L1 table entry, one page table per 1MB of
				// logical address space

				pageTableNumber = this.getLogicalStartAdrs() >> 20;

				pageTableAdrs = (pageTableNumber << 14);

				// Cycles through four entry patterns by the low two bits of the index, so
				// consecutive entries get different types.
				switch ((int) indexIntoPageTable & 3)
				{
				case 0:
					result = 0x0;
					break;

				case 1:
					result = pageTableAdrs | ((1 << 7) | 1);
					break;

				case 2:
					result = FAKE_PAGE_TABLE_ENTRY_DATA;
					break;

				case 3:
					result = pageTableAdrs | ((1 << 6) | 3);
					break;
				}
			}
			else
			{
				// create fake L2 table entries

				switch ((int) indexIntoPageTable & 3)
				{
				case 0:
					result = 0x0;
					break;

				case 1:
					// Fake L2 data is built from this entry's own L2 address shifted left by 10,
					// with the low bits picking the type.
					result = (pageTableEntryAdrs_L2 << 10) | ((1 << 7) | 1);
					break;

				case 2:
					result = (pageTableEntryAdrs_L2 << 10) | ((1 << 5) | 2);
					break;

				case 3:
					result = (pageTableEntryAdrs_L2 << 10) | ((1 << 6) | 3);
					break;
				}

				// A table named exactly "Fine" gets 0xF in bits 20..23; any other table gets 3 in
				// bits 22..23.
				if ((this.getPageTableHdlrThatOwnsThisPte() != null)
						&& (this.getPageTableHdlrThatOwnsThisPte()).getName().equals("Fine"))
					result = result | (0xF << 20);
				else
					result = result | (3 << 22);
			}
		}

		return result;
	}

	/**
	 * 
	 * Sets the PageTableEntryData property
	 * 
	 * @param value
	 *            Value read from the table entry
	 */
	public void setPageTableEntryData(long value)
	{

		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		pageTableEntryData = uint32.getValue();

		if (this.pageTableHdlrThatOwnsThisPte != null)
		{
			try
			{
				// we now have the data read from the table entry...update the
				// decoders
				// Get the physicalPageFrame address decoder
				int index = (int) pageTableHdlrThatOwnsThisPte.getDecoder_GetIndexOfPhysicalPageAdrsDecoder()
						.decode(this.getPageTableEntryData());
				// An out-of-range index is logged and the first decoder is used instead; with an
				// empty list the decoder becomes null, and the address getters then return 0.
				if ((index >= 0)
						&& (index < (pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageAdrsDecoders().size())))
				{
					this.physicalPageAdrsDecoder = pageTableHdlrThatOwnsThisPte
							.getListOfDecoders_PhysicalPageAdrsDecoders().get(index); // can
					// be
					// null
				}
				else
				{
					// xml file is incorrect!
					MptvTrace.logError(
							"Incorrect Page table xml file for " + this.getPageTableHdlrThatOwnsThisPte().getName()
									+ " table: index = " + Long.toString(index) + ", PhysicalPageAdrsDecoders.size() = "
									+ Integer.toString(
											pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageAdrsDecoders().size()),
							"MptvPageTableEntryHdlr.set_PageTableEntryData", null);

					// fall back to the first decoder in the list, if there is
					// one
					if (pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageAdrsDecoders().size() > 0)
					{
						this.physicalPageAdrsDecoder = pageTableHdlrThatOwnsThisPte
								.getListOfDecoders_PhysicalPageAdrsDecoders().get(0); // can
						// be
						// null
					}
					else
					{
						this.physicalPageAdrsDecoder = null;
					}
				}

				// Same selection as above, here for the decoder that gives the frame size in MAUs.
				index = (int) pageTableHdlrThatOwnsThisPte.getDecoder_GetIndexOfPhysicalPageSizeDecoder()
						.decode(this.getPageTableEntryData());

				if ((index >= 0)
						&& (index < (pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageSizeDecoders().size())))
				{
					this.physicalPageSizeDecoder = pageTableHdlrThatOwnsThisPte
							.getListOfDecoders_PhysicalPageSizeDecoders().get(index); // can
					// be
					// null
				}
				else
				{
					// xml file is incorrect!
					MptvTrace.logError(
							"Incorrect Page table xml file for " + this.getPageTableHdlrThatOwnsThisPte().getName()
									+ " table: index = " + Long.toString(index) + ", PhysicalPageSizeDecoders.size() = "
									+ Integer.toString(
											pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageSizeDecoders().size()),
							"MptvPageTableEntryHdlr.set_PageTableEntryData", null);

					// fall back to the first decoder in the list, if there is
					// one
					if (pageTableHdlrThatOwnsThisPte.getListOfDecoders_PhysicalPageSizeDecoders().size() > 0)
					{
						this.physicalPageSizeDecoder = pageTableHdlrThatOwnsThisPte
								.getListOfDecoders_PhysicalPageSizeDecoders().get(0); // can
						// be
						// null
					}
					else
					{
						this.physicalPageSizeDecoder = null;
					}

				}
			}
			catch (Exception ex)
			{
				MptvTrace.logException("invalid decoder specified: " + ex.getMessage(),
						"MptvPageTableEntryHdlr.set_PageTableEntryData", ex, null);
			}
		}

		return;
	}

	/**
	 * 
	 * Get the IsDisplayable property - indicates if this page table entry
	 * should be displayed, or if it points to another page table, rather than
	 * managing a physical page
	 * 
	 * @return If true,this page table entry should be displayed. If false, the
	 *         entry is a pointer to another page table
	 */
	public boolean isDisplayable()
	{
		boolean result = !(this.isPageTablePointer());

		return result;
	}

	/**
	 * 
	 * Get the PageTableEntryAdrs_L1 property
	 * 
	 * @return Address of the L1 entry that stores the pageTableEntryData. This
	 *         value is used for sorting
	 */
	public long getPageTableEntryAdrs_L1()
	{
		return pageTableEntryAdrs_L1;
	}

	/**
	 * 
	 * Sets the PageTableEntryAdrs_L1 property
	 * 
	 * @param value
	 *            Address of the L1 entry that stores the pageTableEntryData.
	 *            This value is used for sorting
	 */
	public void setPageTableEntryAdrs_L1(long value)
	{
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		pageTableEntryAdrs_L1 = uint32.getValue();
	}

	/**
	 * 
	 * Get the PageTableEntryAdrs_L2 property
	 * 
	 * @return Address of the L2 entry that stores the pageTableEntryData. This
	 *         value is used for sorting
	 */
	public long getPageTableEntryAdrs_L2()
	{
		return pageTableEntryAdrs_L2;
	}

	/**
	 * 
	 * Sets the PageTableEntryAdrs_L2 property
	 * 
	 * @param value
	 *            Address of the L2 entry that stores the pageTableEntryData.
	 *            This value is used for sorting
	 */
	public void setPageTableEntryAdrs_L2(long value)
	{
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		pageTableEntryAdrs_L2 = uint32.getValue();
	}

	/**
	 * 
	 * Get the DomainID property
	 * 
	 * @return The DomainID property
	 */
	public long getDomainId()
	{
		// The stored domain is returned only when there is no owning table; otherwise the table's
		// domain is used, and a domain field decoded from the entry data overrides that.
		long result = domainId;

		if (this.pageTableHdlrThatOwnsThisPte != null)
		{
			result = this.pageTableHdlrThatOwnsThisPte.getDomainIdForThisPageTable();

			// there is a DOMAIN_ID field in the entry data
			if ((pageTableHdlrThatOwnsThisPte.getDecoder_GetDomainId() != null))
			{
				result = pageTableHdlrThatOwnsThisPte.getDecoder_GetDomainId().decode(this.getPageTableEntryData());
			}
		}

		return result;
	}

	/**
	 * 
	 * Sets the DomainID property
	 * 
	 * @param value
	 *            DomainID property
	 */
	public void setDomainId(long value)
	{
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		domainId = uint32.getValue();

		if ((this.pageTableHdlrThatOwnsThisPte != null)
				&& (pageTableHdlrThatOwnsThisPte.getDecoder_GetDomainId() != null))
		{
			// Passes the stored entry data, not the new domain value, to the decoder.
			this.pageTableHdlrThatOwnsThisPte.getDecoder_GetDomainId().encode(this.pageTableEntryData, true); // writeFlag
		}

		return;
	}

	/**
	 * 
	 * Get the ProcessID property
	 * 
	 * @return The ProcessID property
	 */
	public long getProcessId()
	{
		long result = 0; // default

		if (this.pageTableHdlrThatOwnsThisPte != null)
		{
			if (this.getPageTableHdlrThatOwnsThisPte().getMmuHdlr() != null)
			{
				MptvMmuHdlr mmuHdlr = this.getPageTableHdlrThatOwnsThisPte().getMmuHdlr();

				if (mmuHdlr.isProcessIdSupported())
				{

					// Process ID comes only from the logical address; otherwise it stays 0, so
					// entries tie on this key.
					if (mmuHdlr.isProcessIdDecodedFromLogicalAdrs())
					{
						// the process ID is a field in the logical address

						long logicalAdrs = this.getLogicalStartAdrs();

						if (mmuHdlr.getLogicalAdrsDecoder_ProcessId() != null)
						{
							result = mmuHdlr.getLogicalAdrsDecoder_ProcessId().decode(logicalAdrs);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Get the IndexIntoPageTable property - table index value...0, 1, 2,...
	 * 
	 * @return index into the page table that holds this entry...table index
	 *         value...0, 1, 2,...
	 */
	public long getIndexIntoPageTable()
	{
		return indexIntoPageTable;
	}

	/**
	 * 
	 * Sets the IndexIntoPageTable property - table index value...0, 1, 2,...
	 * 
	 * @param value
	 *            index into the page table that holds this entry...table index
	 *            value...0, 1, 2,...
	 */
	public void setIndexIntoPageTable(long value)
	{
		indexIntoPageTable = value;
	}

	/**
	 * 
	 * Get the NumMausInFrame property
	 * 
	 * @return Number of MAUs in frame, including all subpages
	 */
	public long getNumMausInFrame()
	{
		long result = 0;

		if (this.getPageTableHdlrThatOwnsThisPte() != null)
		{
			result = this.getPageTableHdlrThatOwnsThisPte().getNumMausEachPteRepresents();
		}

		// The frame size decoded from the entry overrides the table-wide size only for physical
		// page pointers.
		if (this.isPhysicalPagePointer() && (physicalPageSizeDecoder != null))
		{
			result = physicalPageSizeDecoder.decode(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the NumSubPagesInFrame property - number of sub-pages in frame
	 * 
	 * @return The NumSubPagesInFrame property
	 */
	public int getNumSubPagesInFrame() // number of sub-pages in frame
	{
		// Defaults to one subpage, which covers an entry that is not a physical page pointer or a
		// table with no subpage decoder.
		int result = 1;

		if ((this.isPhysicalPagePointer()) && (this.getPageTableHdlrThatOwnsThisPte() != null))
		{
			if (this.getPageTableHdlrThatOwnsThisPte().getDecoder_GetNumSubPages() != null)
			{
				result = (int) this.getPageTableHdlrThatOwnsThisPte().getDecoder_GetNumSubPages()
						.decode(this.getPageTableEntryData());
			}
		}

		return result;
	}

	/**
	 * 
	 * Get the NumMausInSubPage property
	 * 
	 * @return The NumMausInSubPage property
	 */
	public long getNumMausInSubPage()
	{
		long result = getNumMausInFrame();

		// A subpage count of 0 leaves the full frame size in place, so this never divides by zero.
		if (getNumSubPagesInFrame() > 0)
		{
			result = result / getNumSubPagesInFrame();
		}

		return result;
	}

	/**
	 * 
	 * Get the IsPageFault property - indicates if the page table entry is a
	 * page marked "Fault"
	 * 
	 * @return If true, page table entry is a page marked "Fault" (also true
	 *         when there is no owning page table handler).
	 */
	public boolean isPageFault()
	{
		// With no owning table the entry counts as a fault, so PHYSICAL_START_ADRS sorting puts it
		// after mapped entries.
		boolean result = true;

		if (pageTableHdlrThatOwnsThisPte != null)
		{
			// Unlike the physical page pointer check, this assumes the owner always supplies a
			// fault decoder.
			result = pageTableHdlrThatOwnsThisPte.getDecoder_IsEntryFaultPage()
					.decode_Boolean(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the IsPageTablePointer property
	 * 
	 * @return If true, page table entry is pointing to another page table
	 */
	public boolean isPageTablePointer()
	{
		boolean result = false;

		if (pageTableHdlrThatOwnsThisPte != null)
		{
			// Also assumes the owner always supplies a table pointer decoder; a null one throws
			// here.
			result = pageTableHdlrThatOwnsThisPte.getDecoder_IsEntryPageTablePointer()
					.decode_Boolean(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the IsPageTablePointerValid property- indicates if a valid
	 * MptvPageTableHdlr object was found for the page table pointer
	 * 
	 * @return If true,a valid MptvPageTableHdlr object was found for the page
	 *         table pointer
	 */
	public boolean isPageTablePointerValid()
	{
		return isPageTablePointerValid;

	}

	/**
	 * 
	 * Sets the IsPageTablePointerValid property- indicates if a valid
	 * MptvPageTableHdlr object was found for the page table pointer
	 * 
	 * @param value
	 *            If true,a valid MptvPageTableHdlr object was found for the
	 *            page table pointer
	 */
	public void setIsPageTablePointerValid(boolean value)
	{
		isPageTablePointerValid = value;
	}

	/**
	 * 
	 * Get the PageTablePointerValue property
	 * 
	 * @return Address of page table pointed to by this page table entry
	 */
	public long getPageTablePointerValue()
	{
		long result = 0x0;

		if ((this.pageTableHdlrThatOwnsThisPte != null) && (this.isPageTablePointer()))
		{
			result = this.pageTableHdlrThatOwnsThisPte.getDecoder_GetPageTablePointer()
					.decode(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the HdlrForPageTablePointedToByThisPte property
	 * 
	 * @return The MptvPageTableHdlr for the pageTable pointed to by this page
	 *         table entry
	 */
	public MptvPageTableHdlr getHdlrForPageTablePointedToByThisPte()
	{
		return this.hdlrForPageTablePointedToByThisPte;
	}

	/**
	 * 
	 * Sets the HdlrForPageTablePointedToByThisPte property
	 * 
	 * @param value
	 *            The MptvPageTableHdlr for the pageTable pointed to by this page
	 *            table entry
	 */
	public void setHdlrForPageTablePointedToByThisPte(MptvPageTableHdlr value)
	{
		this.hdlrForPageTablePointedToByThisPte = value;
	}

	/**
	 * 
	 * Gets the IsPhysicalPagePointer property
	 * 
	 * @return If true, the pagetable entry is pointing to a physical page frame
	 */
	public boolean isPhysicalPagePointer()
	{
		boolean result = false;

		if ((this.pageTableHdlrThatOwnsThisPte != null)
				&& (pageTableHdlrThatOwnsThisPte.getDecoder_IsEntryPhysicalPagePointer() != null))
		{
			result = pageTableHdlrThatOwnsThisPte.getDecoder_IsEntryPhysicalPagePointer()
					.decode_Boolean(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the SortBy property - indicates which property to use for comparing
	 * this Mptv object with another
	 * 
	 * @return indicates which property to use for comparing this Mptv object
	 *         with another
	 */
	public EnumSortOptions sortBy()
	{
		return sortBy;
	}

	/**
	 * 
	 * Sets the SortBy property - used to indicate which property to use for
	 * comparing this Mptv object with another
	 * 
	 * @param value
	 *            indicates which property to use for comparing this Mptv object
	 *            with another
	 */
	public void setSortBy(EnumSortOptions value)
	{
		sortBy = value;
	}

	/**
	 * 
	 * Get the PhysicalPageFrameStartAdrs property.
	 * 
	 * @return Physical address for the start of the page frame (page of physical
	 *         memory being managed by this Pte)
	 */
	public long getPhysicalPageFrameStartAdrs()
	{
		long result = 0;

		if (this.isPhysicalPagePointer() && (physicalPageAdrsDecoder != null))
		{
			result = physicalPageAdrsDecoder.decode(this.getPageTableEntryData());
		}

		return result;
	}

	/**
	 * 
	 * Get the PhysicalPageFrameEndAdrs property
	 * 
	 * @return Physical address for the end of the page frame (page of physical
	 *         memory being managed by this Pte)
	 */
	public long getPhysicalPageFrameEndAdrs()
	{
		// End is inclusive, e.g. start 0x8000 with 0x1000 MAUs gives 0x8FFF; with a frame size of
		// 0 this gives start - 1.
		return getPhysicalPageFrameStartAdrs() + (getNumMausInFrame() - 1);
	}

	/**
	 * 
	 * Get the PhysicalSubPageStartAdrs property
	 * 
	 * @param subPageIndex
	 *            Indicates the subPageIndex wanted
	 * 
	 * @return Physical start address of the subPage with the specified index
	 */
	public long getPhysicalSubPageStartAdrs(int subPageIndex)
	{
		// Subpage physical addresses keep the same offset from the frame start as their logical
		// ones.
		long offset = this.getLogicalSubPageStartAdrs(subPageIndex) - this.getLogicalPageFrameStartAdrs();
		return this.getPhysicalPageFrameStartAdrs() + offset;
	}

	/**
	 * 
	 * Get the PhysicalSubPageEndAdrs property
	 * 
	 * @param subPageIndex
	 *            Indicates the subPageIndex wanted
	 * 
	 * @return Physical end address of the subPage with the specified index
	 */
	public long getPhysicalSubPageEndAdrs(int subPageIndex)
	{
		return getPhysicalSubPageStartAdrs(subPageIndex) + this.getNumMausInSubPage() - 1;
	}

	/**
	 * 
	 * Get the PhysicalStartAdrs property -
	 *
	 * @return Physical start address of the page that can be accessed through
	 *         this Pte
	 */
	public long getPhysicalStartAdrs()// used for sorting
	{
		long result = physicalStartAdrs;

		// A stored physical start of 0 is treated as "not set", so an entry that really maps
		// physical address 0 is recomputed here from the frame start plus the offset of this
		// entry's logical start within its frame.
		if (result == 0x0)
		{
			long offset = this.getLogicalStartAdrs() - this.getLogicalPageFrameStartAdrs();
			result = this.getPhysicalPageFrameStartAdrs() + offset;
		}

		return result;
	}

	/**
	 * 
	 * Sets the PhysicalStartAdrs property -
	 * 
	 * @param value
	 *            Physical start address of the page that can be accessed through
	 *         this Pte
	 */
	public void setPhysicalStartAdrs(long value)
	{
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		physicalStartAdrs = uint32.getValue();
	}

	/**
	 * 
	 * Get the PhysicalEndAdrs property
	 * 
	 * @return physical address following the physical address pointed to through
	 *         this Pte
	 */

	public long getPhysicalEndAdrs()
	{
		long result = 0x0;

		if (this.getPageTableHdlrThatOwnsThisPte() != null)
		{
			// Unlike the inclusive frame end, this is one past the last address of the entry, and
			// the falling back to the logical start happens only when there is no owning table.
			result = this.getPhysicalStartAdrs() + this.getPageTableHdlrThatOwnsThisPte().getNumMausPerEntry();
		}
		else
		{
			result = this.getLogicalStartAdrs();
		}

		return result;
	}

	/**
	 * 
	 * Get the LogicalStartAdrs property
	 * 
	 * @return Logical start address of the page that can be accessed through this Pte
	 */

	public long getLogicalStartAdrs()// used for sorting
	{
		long result = logicalStartAdrs;

		// A stored logical start of 0 is likewise treated as "not set" and is derived from the
		// table position, e.g. index 3 in a table starting at 0x100000 where each entry covers
		// 0x1000 MAUs gives 0x103000.
		if ((result == 0x0) && (this.getPageTableHdlrThatOwnsThisPte() != null))
		{
			// Before config() sets indexIntoPageTable, this yields the owning table's own logical
			// start.
			result = this.indexIntoPageTable * this.getPageTableHdlrThatOwnsThisPte().getNumMausEachPteRepresents()
					+ this.getPageTableHdlrThatOwnsThisPte().getLogicalStartAdrs();
		}

		return result;
	}

	/**
	 * 
	 * Sets the LogicalStartAdrs property
	 * 
	 * @param value
	 *            Logical start address of the page that can be accessed through this Pte
	 */

	public void setLogicalStartAdrs(long value)
	{
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(value);
		logicalStartAdrs = uint32.getValue();
	}

	/**
	 * 
	 * Get the LogicalEndAdrs property
	 * 
	 * @return Logical end address
	 */

	public long getLogicalEndAdrs()
	{
		long result = 0x0;
		if (this.getPageTableHdlrThatOwnsThisPte() != null)
		{
			// Also exclusive, one past the last logical address; 0 when there is no owning table.
			result = this.getLogicalStartAdrs() + (this.getPageTableHdlrThatOwnsThisPte().getNumMausPerEntry());
		}

		return result;

	}

	/**
	 * 
	 * Get the LogicalPageStartAdrs property
	 * 
	 * @return Logical page frame start address  
	 */
	public long getLogicalPageFrameStartAdrs()
	{
		// Mask works only when the frame size is a power of two, e.g. a 0x1000-MAU frame gives
		// mask ~0xFFF, so logical 0x12345 yields frame start 0x12000; a frame size of 0 gives mask
		// ~(-1) = 0, so the result is always 0.
		long mask = ~((getNumMausInFrame()) - 1);

		long result = (this.getLogicalStartAdrs() & mask);

		return result;
	}

	/**
	 * 
	 * Get the LogicalPageEndAdrs property
	 * 
	 * @return Logical page frame end address  
	 */
	public long getLogicalPageFrameEndAdrs()
	{
		long result = getLogicalPageFrameStartAdrs() + getNumMausInFrame() - 1;

		return result;
	}

	/**
	 * 
	 * Get the LogicalSubPageStartAdrs property
	 * 
	 * @param subPageIndex
	 *            The subpage index
	 * 
	 * @return Logical subpage start address  
	 */
	public long getLogicalSubPageStartAdrs(int subPageIndex)
	{
		// Measured from this entry's logical start, not from the frame start, e.g. subpage 2 of
		// 0x400-MAU subpages starting at 0x10000 begins at 0x10800.
		long result = this.getLogicalStartAdrs() + (subPageIndex * getNumMausInSubPage());

		return result;
	}

	/**
	 * 
	 * Get the LogicalSubPageEndAdrs property
	 * 
	 * @param subPageIndex
	 *            The subpage index
	 * 
	 * @return Logical subpage end address  
	 */
	public long getLogicalSubPageEndAdrs(int subPageIndex)
	{
		long result = this.getLogicalSubPageStartAdrs(subPageIndex) + getNumMausInSubPage() - 1;

		return result;
	}

	/**
	 * 
	 * Calculate the physical address associated with logicalAdrsValue
	 * 
	 * @param logicalAdrsValue
	 *            The logical address value
	 * @param physicalAdrs
	 *            receives the physical address in element 0
	 * 
	 * @return If true, the logicalAdrsValue is within the Page Frame managed by this PTE
	 */

	public boolean convertLogicalAdrsToPhysicalAdrs(long logicalAdrsValue, long[] physicalAdrs)
	{
		boolean result = false;
		// Truncate to unsigned 32 bit value
		UInt32 uint32 = new UInt32(logicalAdrsValue);
		long logicalAdrs = uint32.getValue();

		// Cleared first so the caller never sees a previous value when the result is false;
		// physicalAdrs must have at least one element.
		physicalAdrs[0] = 0x0;

		if (this.isPhysicalPagePointer())
		{
			result = true;

			// A logical address below the entry's start, or one whose physical value falls past
			// the frame end, is reported as outside the frame.
			physicalAdrs[0] = (logicalAdrs - this.getLogicalStartAdrs()) + this.getPhysicalStartAdrs();

			if ((logicalAdrs < this.getLogicalStartAdrs()) || (physicalAdrs[0] > this.getPhysicalPageFrameEndAdrs()))
			{
				// logical Address did NOT fall within the page managed by this
				// pte
				result = false;
			}

		}

		return result;

	}

	/**
	 * 
	 * Get the IndexOfPageTableHandler property - the index to use when getting the
	 * MptvPageTableHdlr for the page table pointed to by this Pte
	 * 
	 * @return The index of the page table handler pointed to by this Pte - 0 is
	 *         returned if IsPageTablePointer == false
	 */
	public int getIndexOfPageTableHandler()
	{
		int result = 0;

		if ((this.isPageTablePointer()) && (this.pageTableHdlrThatOwnsThisPte != null))
		{
			// The index is decoded only for table pointer entries; otherwise it stays 0, which is
			// also a valid index.
			result = (int) this.pageTableHdlrThatOwnsThisPte.getDecoder_GetIndexOfPageTableHandler()
					.decode(this.getPageTableEntryData());

		}

		return result;
	}// public int getIndexOfPageTableHandler()

	/**
	 * 
	 * Get the subPageAccessPermissionStatus property
	 * 
	 * @param subPageIndex
	 *            The subpage index
	 * 
	 * @return The subpage access permission status for the subpage with the
	 *         specified index
	 */
	public long getSubPageAccessPermissionStatus(int subPageIndex)
	{
		long result = 0;

		if ((this.isPhysicalPagePointer()) && (this.getPageTableHdlrThatOwnsThisPte() != null))
		{
			ArrayList<RegisterDecoder> list = this.getPageTableHdlrThatOwnsThisPte().getListOfDecoders_GetSubPageAccessPermission();

			// Index must be below both the decoder list size and the entry's own subpage count;
			// negative indexes are not screened here.
			if ((list != null) && (subPageIndex < list.size()) && (subPageIndex < this.getNumSubPagesInFrame()))
			{
				RegisterDecoder decoder = list.get(subPageIndex); // can
				// be
				// null
				result = decoder.decode(this.getPageTableEntryData());
			}

		}

		return result;
	}

	/**
	 * 
	 * Get the GetAttributes property.
	 * 
	 * @return String containing the attributes, separated by spaces
	 */
	public String getAttributes()
	{
		int index;
		ArrayList<RegisterDecoder> list;
		String attribute = "";

		String result = "";

		if ((this.isPhysicalPagePointer()) && (this.getPageTableHdlrThatOwnsThisPte() != null))
		{
			ArrayList<ArrayList> listOfLists = this.getPageTableHdlrThatOwnsThisPte().getListOfAttributeLists();

			if ((listOfLists != null)
					&& (this.getPageTableHdlrThatOwnsThisPte().getDecoder_GetListOfAttributeListsIndex() != null))
			{
				// Chooses which attribute list applies; it is decoded with no entry data, unlike
				// the other decoders in this class.
				index = (int) this.getPageTableHdlrThatOwnsThisPte().getDecoder_GetListOfAttributeListsIndex().decode();

				// A negative index is not checked here and would make get() throw.
				if (index < listOfLists.size())
				{
					list = (ArrayList<RegisterDecoder>) listOfLists.get(index); // can
					// be
					// null
					if (list != null)
					{
						for (RegisterDecoder decoder : list)
						{
							attribute = decoder.decode_String(this.getPageTableEntryData());
							// Empty attributes are skipped for spacing, so the output has single
							// spaces and no leading space.
							if ((attribute.length() > 0) && (result.length() > 0))
							{
								// add a space before each item...
								result += " ";
							}
							result = result + attribute;
						}
					} // if(list != null)
				} // if(index < listOfLists.size())
			} // if((listOfLists != null) && (this.PageTableHdlrThatOwnsThisPte.GetDecoder_GetListOfAttributeListsIndex() != null))

		} // if((this.IsPhysicalPagePointer) && (this.PageTableHdlrThatOwnsThisPte != null))

		return result;
	}

	/**
	 * 
	 * Determines if all subpage access permission states are the same or different
	 * 
	 * @return true if they 'ALL the same'
	 */
	public boolean areAllSubPageAccessPermissionsTheSame()
	{
		boolean result = true;
		long APi;
		long APj;

		// A frame with zero or one subpage is always reported as all the same.
		if (this.getNumSubPagesInFrame() > 1)
		{
			APi = 0;
			APj = 0;
			// check all subpages in this Page Frame, to determine if the access
			// permissions
			// are the same or different
			for (int i = 0; i < this.getNumSubPagesInFrame(); i++)
			{
				APi = this.getSubPageAccessPermissionStatus(i);

				// check access permissions against the rest of the subpages in
				// this frame
				for (int j = i + 1; j < this.getNumSubPagesInFrame(); j++)
				{
					APj = this.getSubPageAccessPermissionStatus(j);
					if (APi != APj)
					{
						result = false;
						break;
					}
				}

				if (result == false)
				{
					break;
				}

			}

		} // if this.getNumSubPagesInFrame() > 1

		return result;

	}

	/**
	 * 
	 * Gets the Id property.....used by GUI components
	 * 
	 * @return used by GUI components
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * 
	 * Sets the Id property
	 * 
	 * @param value
	 *            used by GUI components
	 */
	public void setId(long value)
	{
		id = value;
	}

	///////////////////////////////////////////////////////////////////////
	// MptvPageTableEntryHdlr CODE
	///////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * Clear the MptvPageTableEntryHdlr before it is recycled
	 * 
	 */
	public void reset()
	{
		// Only these fields are cleared; addresses, entry data, decoders, index, domain and sort
		// option carry over into the recycled object until config() or the setters replace them.
		this.setFactoryObjectState(EnumFactoryObjectStates.RELEASED);
		this.logicalStartAdrs = 0;
		this.physicalStartAdrs = 0;
		this.pageTableHdlrThatOwnsThisPte = null;
		this.isPageTablePointerValid = false;
		this.pteDisplayHdlr = null;
		this.hdlrForPageTablePointedToByThisPte = null;
	}

	// / <summary>
	// / reset() is called before the MptvPageTableEntryHdlr is handed back
	// / to its factory for recycling
	// / </summary>
	public void release()
	{
		// Reset comes before the factory gets the object back, so it is already marked RELEASED
		// when it is handed over.
		this.reset();

		if (factoryObj != null)
		{
			factoryObj.onRelease(this);
		}
	}

	// Compares the current instance with another object of the same type.
	// Returns less than zero if this instance is less than obj, zero if
	// equal, greater than zero if greater.

	@Override
	public int compareTo(MptvPageTableEntryHdlr obj)
	{
		// Any exception while comparing is logged and the result stays at whatever the last
		// tie-breaker reached, often 0, so the sort goes on.
		int result = 0;
		MptvPageTableEntryHdlr pteHdlr = obj;

		try
		{
			switch (sortBy)
			{
			case VIRTUAL_START_ADRS:

				// Each case compares its chosen key first and then falls through a fixed chain of
				// tie-breakers, so only entries equal on all keys compare as 0.
				result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());
				if (result == 0)
				{
					result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

					if (result == 0)
					{
						result = compareLong(this.getDomainId(), pteHdlr.getDomainId());

						if (result == 0)
						{
							result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());
								if (result == 0)
								{
									result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());
								}
							}

						}

					}
				}
				break;

			case PHYSICAL_START_ADRS:

				// a page fault entry has no physical address...entries with a
				// physical address sort before page faults
				if ((!isPageFault()) && (!pteHdlr.isPageFault()))
				{
					// if they are BOTH pageFault == false, compare physical
					// addresses
					result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());
				}
				else if ((!isPageFault()) && ((pteHdlr.isPageFault())))
				{
					result = -1; // 'this' has a physical address
				}
				else if ((isPageFault()) && (!pteHdlr.isPageFault()))
				{
					result = 1; // pteHdlr has a physical address
				}

				if (result == 0)
				{
					result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

					// try comparing logical addresses
					if (result == 0)
					{
						result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

						if (result == 0)
						{
							result = compareLong(getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());
							if (result == 0)
							{
								result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());

								if (result == 0)
								{
									result = compareLong(getDomainId(), pteHdlr.getDomainId());
								}
							}
						}
					}
				}// compare using other parameters

				break;

			case PAGE_SIZE:
				// try comparing the sub-page size
				result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());

				// try process Ids
				if (result == 0)
				{
					result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

					// try comparing logical addresses
					if (result == 0)
					{
						result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

						if (result == 0)
						{
							result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());
								if (result == 0)
								{
									result = compareLong(getDomainId(), pteHdlr.getDomainId());
								}
							}
						}
					}
				}

				break;

			case DOMAIN_ID:
				// try comparing the domain ids
				result = compareLong(getDomainId(), pteHdlr.getDomainId());

				if (result == 0)
				{
					result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

					// try comparing logical addresses
					if (result == 0)
					{
						result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

						if (result == 0)
						{
							result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());

								if (result == 0)
								{
									result = compareLong(getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());
								}
							}
						}
					}
				}
				break;

			case L1_TABLE_ADRS:
				// compare using the L1 entry address first....

				result = compareLong(this.getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());

				if (result == 0)
				{
					result = compareLong(this.getPageTableEntryAdrs_L2(), pteHdlr.getPageTableEntryAdrs_L2());

					if (result == 0)
					{
						result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

						// try comparing logical addresses
						if (result == 0)
						{
							result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

								if (result == 0)
								{
									result = compareLong(this.getDomainId(), pteHdlr.getDomainId());

									if (result == 0)
									{

										result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());
									}

								}
							}
						}
					}
				}
				break;

			case L2_TABLE_ADRS:
				// compare using the L2 entry address first....

				result = compareLong(this.getPageTableEntryAdrs_L2(), pteHdlr.getPageTableEntryAdrs_L2());
				if (result == 0)
				{
					result = compareLong(this.getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());

					if (result == 0)
					{
						result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

						// try comparing logical addresses
						if (result == 0)
						{
							result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

								if (result == 0)
								{
									result = compareLong(this.getDomainId(), pteHdlr.getDomainId());

									if (result == 0)
									{
										result = compareLong(getNumMausInSubPage(), pteHdlr.getNumMausInSubPage());
									}
								}
							}
						}
					}
				}
				break;

			default:
				result = compareLong(this.getProcessId(), pteHdlr.getProcessId());

				if (result == 0)
				{
					result = compareLong(this.getDomainId(), pteHdlr.getDomainId());

					if (result == 0)
					{
						result = compareLong(this.getLogicalStartAdrs(), pteHdlr.getLogicalStartAdrs());

						if (result == 0)
						{
							result = compareLong(getPhysicalStartAdrs(), pteHdlr.getPhysicalStartAdrs());

							if (result == 0)
							{
								result = compareLong(getPageTableEntryAdrs_L1(), pteHdlr.getPageTableEntryAdrs_L1());
							}
						}
					}
				}
				break;

			} // end switch

		}// try

		catch (Exception ex)
		{

			MptvTrace.logException("Exception while sorting Page Table Entry Handler with Logical Adrs = 0x"
					+ Long.toHexString(getLogicalStartAdrs()) + ", SortBy = " + sortBy.toString(),
					"MptvPageTableEntryHdlr.CompareTo", ex, null);
		}

		return result;

	}

	// This utility method compares long values
	// return == -1 if leftValue < rightValue
	// return == 0 if leftValue == rightValue
	// return == 1 if leftValue > rightValue
	private int compareLong(long l1, long l2)
	{
		int result = 0;

		// Compares signed longs; values truncated to unsigned 32 bits are never negative, so their
		// order holds.
		if (l1 < l2)
		{
			result = -1;
		}
		if (l1 > l2)
		{
			result = 1;
		}

		return result;
	}

	// IFactoryCreatedObject Members

	/**
	 * 
	 * Get the state of the object
	 * 
	 * @return string with the state of the object
	 */
	@Override
	public String getFactoryObjectStatus()
	{
		return factoryObjState.toString();
	}

	/**
	 * 
	 * Set the state of the object
	 * 
	 * @param value
	 *            The object state
	 */
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value)
	{
		factoryObjState = value;

	}

	/**
	 * 
	 * Get the factory Id for the object
	 * 
	 * @return The factory Id for the object
	 */
	public String getFactoryObjectId()
	{
		return factoryObjectId;
	}

	/**
	 * 
	 * Set the factory id for the object
	 * 
	 * @param value
	 *            The factory id for the object
	 */
	public void setFactoryObjectId(String value)
	{
		factoryObjectId = value;
	}

	public IRecyclingFactory getFactory()
	{
		return factoryObj;
	}

	@Override
	public void setFactory(IRecyclingFactory value)
	{
		factoryObj = value;
	}

	/**
	 * 
	 * Follows the dispose pattern....
	 * 
	 * @return If true,the object is disposed
	 */
	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * 
	 * Follows the dispose pattern....
	 * 
	 */
	public void dispose(IRecyclingFactory factory)
	{
		// Does nothing; isDisposed() therefore always returns false.
		;
	}

}// class
