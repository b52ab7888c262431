package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;

/**
 * Reads the registers of the active core from the device description: &lt;Registers&gt; holds
 * &lt;Register&gt; elements with Name, Adrs (absent for a register that only holds values, such
 * as a page table entry), NumBytes and &lt;Decoder&gt; elements with Name, StartBit, NumBits,
 * optional OutputShift, AddValue and EqualsValue (see {@link RegisterDecoder}) and optional
 * &lt;Value value="n"&gt;name&lt;/Value&gt; elements.
 */
public final class RegisterListReader {

	private RegisterListReader() {
	}

	public static RegisterList read(TargetHandler target) {
		RegisterList list = new RegisterList();
		XmlDeviceInfoHandler xml = target.getInfo().getXmlDeviceInfoHandler();
		// Without an XPath navigator no description was loaded, and the result is an empty list
		// rather than null.
		if (xml.getXpathNav() == null) {
			return list;
		}
		XmlHelper h = new XmlHelper();
		MyXPathNodeIterator regs = xml.getXpathNav().select(xml.getPathToActiveDeviceCore() + "/Registers/Register"); //$NON-NLS-1$
		for (XmlElement r = regs.moveToFirst(); r != null; r = regs.next()) {
			// An empty Adrs gives address 0 and passes false as the last argument, which marks a
			// register with no address of its own.
			String adrs = h.getString(r, "Adrs", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
			RegisterHandler reg = new RegisterHandler(target, h.getString(r, "Name", "", 0), //$NON-NLS-1$ //$NON-NLS-2$
					adrs.length() == 0 ? 0 : XmlHelper.parseLong(adrs), h.getInt(r, "NumBytes", 4, 0), //$NON-NLS-1$
					adrs.length() > 0);
			MyXPathNodeIterator decs = r.select("Decoder", true); //$NON-NLS-1$
			for (XmlElement d = decs.moveToFirst(); d != null; d = decs.next()) {
				// With neither StartBit nor NumBits given, a decoder reads bit 0 alone.
				RegisterDecoder decoder = new RegisterDecoder(h.getString(d, "Name", "", 0), //$NON-NLS-1$ //$NON-NLS-2$
						h.getInt(d, "StartBit", 0, 0), h.getInt(d, "NumBits", 1, 0)); //$NON-NLS-1$ //$NON-NLS-2$
				// An absent EqualsValue is passed as null rather than 0, so a decoder can still
				// compare against 0.
				String equals = h.getString(d, "EqualsValue", "", 0); //$NON-NLS-1$ //$NON-NLS-2$
				decoder.setValueMapping(h.getInt(d, "OutputShift", 0, 0), h.getLong(d, "AddValue", 0, 0), //$NON-NLS-1$ //$NON-NLS-2$
						equals.length() == 0 ? null : Long.valueOf(XmlHelper.parseLong(equals)));
				MyXPathNodeIterator values = d.select("Value", true); //$NON-NLS-1$
				for (XmlElement v = values.moveToFirst(); v != null; v = values.next()) {
					decoder.addValueName(XmlHelper.parseLong(v.getAttribute("value")), v.getValue()); //$NON-NLS-1$
				}
				// Decoders are added in document order, as are registers to the list.
				reg.addDecoder(decoder);
			}
			list.add(reg);
		}
		return list;
	}
}
