package com.ti.ccstudio.debug.memoryserver.xml;

import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;

/**
 * Reads values below an element of a device description, with a default where the value is
 * absent. Numbers may be decimal or hex (0x...).
 */
public class XmlHelper {

	/**
	 * @return the value at the path below the element, or the element's own value when the path
	 *         is its name
	 */
	public String getString(XmlElement node, String path, String defaultValue, int index) {
		if (node == null) {
			return defaultValue;
		}
		// When the path is the element's own name, the element is read and the index is ignored.
		// Otherwise the index picks a match, counting from 0; a match that is missing or out of
		// range gives the default.
		XmlElement e = path.equals(node.getName()) ? node : node.select(path, true).get(index);
		return e == null ? defaultValue : e.getValue();
	}

	public boolean getBoolean(XmlElement node, String path, boolean defaultValue, int index) {
		String s = getString(node, path, "", index); //$NON-NLS-1$
		// Any text other than "true" (in any case) reads as false, not as the default.
		return s.length() == 0 ? defaultValue : Boolean.parseBoolean(s);
	}

	public long getLong(XmlElement node, String path, long defaultValue, int index) {
		String s = getString(node, path, "", index); //$NON-NLS-1$
		try {
			// Text that is not a number also gives the default.
			return s.length() == 0 ? defaultValue : parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getInt(XmlElement node, String path, int defaultValue, int index) {
		// The cast keeps the low 32 bits, so 0xFFFFFFFF reads as -1.
		return (int) getLong(node, path, defaultValue, index);
	}

	/**
	 * Finds the decoder that the element at path names by its RegName and DecoderName children.
	 *
	 * @return the decoder, or null when the register or decoder is unknown
	 */
	public RegisterDecoder getRegDecoder(XmlElement node, String path, RegisterList registers, int index) {
		String regName = getString(node, path + "/RegName", "", index); //$NON-NLS-1$ //$NON-NLS-2$
		String decoderName = getString(node, path + "/DecoderName", "", index); //$NON-NLS-1$ //$NON-NLS-2$
		RegisterHandler reg = registers == null ? null : registers.getRegisterHandler(regName);
		return reg == null ? null : reg.getDecoder(decoderName);
	}

	public static long parseLong(String s) {
		String t = s.trim();
		if (t.startsWith("0x") || t.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Hex is parsed unsigned: 0xFFFFFFFFFFFFFFFF gives -1 instead of failing, and more
			// than 16 digits throws. Decimal is parsed signed.
			return Long.parseUnsignedLong(t.substring(2), 16);
		}
		return Long.parseLong(t);
	}
}
