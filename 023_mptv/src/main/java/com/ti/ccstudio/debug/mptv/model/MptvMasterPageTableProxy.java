package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.mptv.util.MptvUtils;

import java.util.ArrayList;

/**
 * This class presents the page table entries of the enabled master page table
 * controllers of an {@link MptvMmuHdlr} as a single page table.
 */
public class MptvMasterPageTableProxy extends MptvPageTableHdlr {
	private ArrayList<MptvL1PageTableController> listOfMasterPageTableControllers = null;

	/**
	 * Constructor
	 * 
	 * @param _mmuHdlr
	 *            Object that owns this object.
	 * @param _id
	 *            ID for the page table handler.
	 * @param _pageTableNode
	 *            Memory presentation xml file element.
	 */
	public MptvMasterPageTableProxy(MptvMmuHdlr _mmuHdlr, long _id, XmlElement _pageTableNode) {
		super(_mmuHdlr, _id, _pageTableNode);

		// The proxy has its own list, but it only borrows entries owned by the controllers' master
		// page tables. That is why it is cleared without releasing them.
		listOfPteHdlrs = new MptvListOfPageTableEntryHdlrs(this);

		setListOfDecoders(_mmuHdlr.getListOfRegHandlers().getListOfDecoders());

		initMasterPageTableControllers();
	}

	/**
	 * Constructor
	 * 
	 * @param _mmuHdlr
	 *            Object that owns this object.
	 * @param _id
	 *            ID for the page table handler.
	 * @param _pageTableNode
	 *            Page table info item from the device XML.
	 */
	public MptvMasterPageTableProxy(MptvMmuHdlr _mmuHdlr, long _id,
			DeviceXMLReader.MemoryPageTableInfoItem _pageTableNode) {
		super(_mmuHdlr, _id, _pageTableNode);

		listOfPteHdlrs = new MptvListOfPageTableEntryHdlrs(this);

		setListOfDecoders(_mmuHdlr.getListOfRegHandlers().getListOfDecoders());

		initMasterPageTableControllers();
	}

	/**
	 * Initializes the Master page table controllers. <br>
	 */
	public void initMasterPageTableControllers() {

		// ttbrIndex pairs each enabled controller, in list order, with a TTBR value from the
		// driver. It only advances for enabled controllers that have a base-address register.
		int ttbrIndex = 0;

		for (MptvL1PageTableController iMptvL1PageTableController : getMmuHdlr()
				.getListOfMasterPageTableControllers()) {

			if (iMptvL1PageTableController.isEnabled()) {
				iMptvL1PageTableController.init();

				// Get the Master Page table base address
				if (iMptvL1PageTableController.getMasterPageTableHdlr().getDecoder_TableAdrs() != null) {

					RegisterHandler regHdlrTranslationTableBaseAdrs = iMptvL1PageTableController
							.getMasterPageTableHdlr().getDecoder_TableAdrs().getOwner();

					String regHdlrName = "null";

					if (regHdlrTranslationTableBaseAdrs != null) {
						regHdlrName = regHdlrTranslationTableBaseAdrs.getSymbolName();

						if (getMemoryServer().getMmuHandler().isDriverMmuAware()) {
							// there could be multiple TTBR registers
							if (getMmuHdlr().getListOfMasterPageTableControllers().size() == getMemoryServer()
									.getMmuHandler().getNumTTBRregs()) {
								regHdlrTranslationTableBaseAdrs
										.setContextSaveValue(getMemoryServer().getMmuHandler().getTTBRreg(ttbrIndex));
							}
							// don't read the register if it can be retrieved from the driver
							regHdlrTranslationTableBaseAdrs.setContextValid(true);

							++ttbrIndex;
						}

						// This is reached only when the driver does not know the MMU, so the
						// register is read from the target.
						if (!regHdlrTranslationTableBaseAdrs.isContextValid()) {
							regHdlrTranslationTableBaseAdrs.requestRegisterRead();
						}
					}

					if (MemoryServerTrace.IsTraceInfoEnabled == true) {
						// If trace is on and the register name is empty, the register's address is
						// logged instead.
						if (regHdlrName.length() == 0) {
							regHdlrName = MptvUtils.get0x8HexString(regHdlrTranslationTableBaseAdrs.getAdrs());
						}

						MemoryServerTrace.logInfo(
								"MptvL1PageTableController (" + iMptvL1PageTableController.getName() + ") : TTBR = "
										+ regHdlrName + ", [ttbrIndex = " + ttbrIndex + "]",
								"MptvMasterPageTableHandler.readMasterPageTableControllersFromXmlFile", getTargetInfo());
					}
				}
			}

		}
	}

	/**
	 * Gets the list of master page table controllers held by this object.
	 */
	public ArrayList<MptvL1PageTableController> getListOfMasterPageTableControllers() {
		return listOfMasterPageTableControllers;
	}

	/**
	 * Gets the {@link ITargetDeviceInfo} object for this MPTV instance.
	 * 
	 * @return {@link ITargetDeviceInfo} object for this instance.
	 */
	private ITargetDeviceInfo getTargetInfo() {
		ITargetDeviceInfo result = null;
		if (getMmuHdlr() != null) {
			if (getMmuHdlr().getTarget() != null) {
				result = getMmuHdlr().getTarget().info;
			}
		}
		return result;
	}

	/**
	 * Requests a page table read from the master page table handler of every
	 * enabled master page table controller.
	 * 
	 * @return sum of the results of the individual page table read requests.
	 */
	@Override
	public int requestPageTableRead() {
		int result = 0;

		// A new read makes the merged list stale, so the next getListOfPteHdlrs call rebuilds it.
		hasListOfPteHdlrsBeenInitialized = false;

		for (MptvL1PageTableController iMasterPageTableController : getMmuHdlr()
				.getListOfMasterPageTableControllers()) {
			if (iMasterPageTableController.isEnabled()) {
				result += iMasterPageTableController.getMasterPageTableHdlr().requestPageTableRead();
			}
		}

		return result;
	}

	/**
	 * Gets a reference to the list of page table entries hdlrs that this
	 * master page table proxy represents.<br>
	 * 
	 * @return the list of page table entry hdlrs or an zero length list.
	 * 
	 */
	@Override
	public MptvListOfPageTableEntryHdlrs getListOfPteHdlrs() {

		// The list is also rebuilt when it is empty, so an empty result is retried on every call.
		if (!hasListOfPteHdlrsBeenInitialized || listOfPteHdlrs.size() == 0) {

			// i is not reset per controller. Each enabled controller continues from the index
			// where the previous one stopped in its own master table, so the controllers together
			// cover consecutive ranges of entries.
			int i = 0;
			boolean pteValidated = true;

			// signal any running build to cancel, then wait for the lock
			isCancelGetListOfPteHdlrs = true;
			synchronized (this) {
				isCancelGetListOfPteHdlrs = false;

				listOfPteHdlrs.clearListWithoutReleasingHandlers();

				for (MptvL1PageTableController iMptvL1PageTableController : getMmuHdlr()
						.getListOfMasterPageTableControllers()) {

					if (iMptvL1PageTableController.isEnabled()) {

						MptvPageTableHdlr masterPgTblHdlr = iMptvL1PageTableController.getMasterPageTableHdlr();

						// stop at the first entry beyond the max address
						// mapped by this controller
						long maxAdrs = iMptvL1PageTableController.getMaxVirtualAdrs();
						pteValidated = true;
						while (i < masterPgTblHdlr.getListOfPteHdlrs().size() && pteValidated
								&& !isCancelGetListOfPteHdlrs) {
							// copy the next page table entry to this list
							MptvPageTableEntryHdlr pteHdlr = masterPgTblHdlr.getListOfPteHdlrs().get(i);
							// A null entry or one past the controller's maximum virtual address
							// ends this controller's share. The next enabled controller starts at
							// this same i.
							if (pteHdlr == null || pteHdlr.getLogicalStartAdrs() > maxAdrs) {
								pteValidated = false;
							}

							else {
								listOfPteHdlrs.add(pteHdlr);
								i++;
							}
						}
					}
				}

				if (isCancelGetListOfPteHdlrs) {
					// A cancelled build discards its partial list and wakes one thread waiting on
					// this object. The borrowed entries stay owned by the master tables.
					listOfPteHdlrs.clearListWithoutReleasingHandlers();
					this.notify();
				} else {
					hasListOfPteHdlrsBeenInitialized = true;
				}
			}
		}

		return listOfPteHdlrs;
	}

	private MptvListOfPageTableEntryHdlrs listOfPteHdlrs = null;

	private volatile boolean isCancelGetListOfPteHdlrs = false;
	private volatile boolean hasListOfPteHdlrsBeenInitialized = false;

}
