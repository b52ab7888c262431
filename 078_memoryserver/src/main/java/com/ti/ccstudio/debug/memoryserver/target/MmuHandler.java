package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMmuDomainAccessPermission;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;

/**
 * The target's MMU as the device description gives it: whether it is enabled and the access
 * each domain grants. Values come from the MMU registers as last read; a register not yet read
 * is requested, and its value counts once it has arrived. Each domain has a two-bit field: 0 no
 * access, 1 client (user), 3 manager (supervisor), 2 reserved. Without an MMU description the
 * MMU counts as absent and enabled.
 */
public class MmuHandler implements IMmuHandler {

	private final DeviceXMLReader.MemoryManagementInfoItem info;
	private final RegisterList registers;

	public MmuHandler(DeviceXMLReader.MemoryManagementInfoItem info, RegisterList registers) {
		this.info = info;
		this.registers = registers;
	}

	/**
	 * @return whether the device description describes the MMU
	 */
	public boolean isDriverMmuAware() {
		return info != null;
	}

	public int getNumDomains() {
		return info == null ? 0 : info.numDomains;
	}

	public boolean isMmuEnabled() {
		if (info == null) {
			return true;
		}
		RegisterHandler reg = registers.getRegisterHandler(info.mmuEnableRegName);
		RegisterDecoder decoder = reg == null ? null : reg.getDecoder(info.mmuEnableDecoderName);
		// A missing enable register or field also counts as enabled.
		if (decoder == null) {
			return true;
		}
		// The read is only requested. This returns the value held now, which is 0 before any read
		// has arrived.
		if (!reg.isContextValid()) {
			reg.requestRegisterRead();
		}
		return decoder.decode_Boolean();
	}

	public EnumMmuDomainAccessPermission getDomainAP(int domainId) {
		// Domain ids outside the described decoders give no access rather than an exception.
		if (info == null || domainId < 0 || domainId >= info.listOfDecodersForDomainAP.size()) {
			return EnumMmuDomainAccessPermission.NO_ACCESS;
		}
		RegisterHandler reg = registers.getRegisterHandler(info.DomainAccessPermissionRegName);
		RegisterDecoder decoder = reg == null ? null : reg.getDecoder(info.listOfDecodersForDomainAP.get(domainId));
		if (decoder == null) {
			return EnumMmuDomainAccessPermission.NO_ACCESS;
		}
		if (!reg.isContextValid()) {
			reg.requestRegisterRead();
		}
		// 0, 2 (reserved) and any value the field cannot hold as 1 or 3 all give no access.
		switch ((int) decoder.decode()) {
		case 1:
			return EnumMmuDomainAccessPermission.USER_ACCESS;
		case 3:
			return EnumMmuDomainAccessPermission.SUPERVISOR_ACCESS;
		default:
			return EnumMmuDomainAccessPermission.NO_ACCESS;
		}
	}

	/**
	 * Switches the MMU on or off through its enable bit, written to the target.
	 */
	public void setIsMmuEnabled(final boolean enabled) {
		if (info == null) {
			return;
		}
		RegisterHandler reg = registers.getRegisterHandler(info.mmuEnableRegName);
		final RegisterDecoder decoder = reg == null ? null : reg.getDecoder(info.mmuEnableDecoderName);
		if (decoder == null) {
			return;
		}
		// encode merges the bit into the register's current value, so the register is read first.
		// Writing before the read would send the other bits from a stale or zero value.
		if (reg.isContextValid()) {
			decoder.encode_Boolean(enabled, true);
		} else {
			reg.requestRegisterRead(new Runnable() {
				public void run() {
					decoder.encode_Boolean(enabled, true);
				}
			});
		}
	}

	/**
	 * Reads the MMU's registers (enable, domains, translation table bases) from the target again.
	 */
	public void updateMmuStatus() {
		if (info == null) {
			return;
		}
		for (String name : getMmuRegisterNames()) {
			RegisterHandler reg = registers.getRegisterHandler(name);
			if (reg != null) {
				reg.requestRegisterRead();
			}
		}
	}

	/**
	 * Reads what the target's MMU reports: its registers.
	 */
	public void requestMmuPropertiesFromDebugServer() {
		updateMmuStatus();
	}

	/**
	 * @return the number of translation table base registers (one per master page table)
	 */
	public int getNumTTBRregs() {
		return getTTBRregNames().size();
	}

	/**
	 * @return the value of the index-th translation table base register
	 */
	public long getTTBRreg(int index) {
		java.util.List<String> names = getTTBRregNames();
		// An index outside the listed registers gives 0.
		RegisterHandler reg = index >= 0 && index < names.size() ? registers.getRegisterHandler(names.get(index)) : null;
		if (reg == null) {
			return 0;
		}
		if (!reg.isContextValid()) {
			reg.requestRegisterRead();
		}
		return reg.getValue();
	}

	private java.util.List<String> getTTBRregNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		if (info != null) {
			for (DeviceXMLReader.MemoryPageTableInfoItem table : info.pageTableInfoItems) {
				// Only table bases held in a register are counted: not one taken from a parent
				// table's entry, not a fixed one, and with a register named. Each register is
				// listed once.
				if (!table.isTableAdrsAParentPageTableEntry && !table.tableAdrs_IsFixed && table.decoder_TableAdrs != null
						&& table.decoder_TableAdrs.regName.length() > 0 && !names.contains(table.decoder_TableAdrs.regName)) {
					names.add(table.decoder_TableAdrs.regName);
				}
			}
		}
		return names;
	}

	private java.util.List<String> getMmuRegisterNames() {
		java.util.List<String> names = new java.util.ArrayList<String>(getTTBRregNames());
		// Needs info: updateMmuStatus checks it for null first. Every name must be non-null. Empty
		// names are skipped, and duplicates are listed once.
		for (String name : new String[] { info.mmuEnableRegName, info.DomainAccessPermissionRegName,
				info.systemReadAccessRegName, info.ReadOnlyAccessRegName, info.mmuVersionConfigRegName }) {
			if (name.length() > 0 && !names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
}
