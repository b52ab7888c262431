package com.ti.ccstudio.leru.tests;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes a small program file (32-bit little-endian ELF) for the simulated target: a code section
 * of 8 bytes at 0x100, its entry point, with the functions "start" at 0x100 and "main" at 0x104
 * and the variable "counter" at 0x200. Its debugging information (DWARF 2) gives "start" the
 * parameter "count" in register R0 and the local "total" at the frame base (R1) plus 8.
 */
public final class ProgramFile {

	public static final long ENTRY = 0x100;
	public static final long MAIN = 0x104;

	private ProgramFile() {
	}

	public static String write() throws IOException {
		byte[] strtab = "\0main\0counter\0start\0".getBytes("US-ASCII");
		byte[] shstrtab = "\0.text\0.symtab\0.strtab\0.shstrtab\0.debug_info\0.debug_abbrev\0".getBytes("US-ASCII");
		// compile unit; subprogram (name, low and high pc, frame base); parameter and variable (name, location)
		byte[] abbrev = { 1, 0x11, 1, 0, 0, 2, 0x2e, 1, 3, 8, 0x11, 1, 0x12, 1, 0x40, 0x0a, 0, 0, 3, 0x05, 0, 3, 8, 2, 0x0a, 0, 0,
				4, 0x34, 0, 3, 8, 2, 0x0a, 0, 0, 0 };
		// 51 bytes in all. The unit length, 47, excludes its own 4 bytes: 51 - 4.
		ByteBuffer info = ByteBuffer.allocate(51).order(ByteOrder.LITTLE_ENDIAN);
		info.putInt(47).putShort((short) 2).putInt(0).put((byte) 4).put((byte) 1);
		// start: from 0x100 to 0x104, frame base R1 (DW_OP_breg1 0)
		info.put((byte) 2).put("start\0".getBytes("US-ASCII")).putInt((int) ENTRY).putInt((int) MAIN).put(new byte[] { 2, 0x71, 0 });
		// count in R0 (DW_OP_reg0), total at the frame base plus 8 (DW_OP_fbreg 8); the ends of the children
		info.put((byte) 3).put("count\0".getBytes("US-ASCII")).put(new byte[] { 1, 0x50 });
		info.put((byte) 4).put("total\0".getBytes("US-ASCII")).put(new byte[] { 2, (byte) 0x91, 8, 0, 0 });
		// Offsets follow the 52-byte ELF header: text 52, symtab 60, strings 124, and section
		// names 124 + 20 = 144.
		int text = 52, symtab = text + 8, str = symtab + 64, shstr = str + strtab.length;
		int debugInfo = shstr + shstrtab.length, debugAbbrev = debugInfo + 51;
		// Section headers start on a 4-byte boundary: debugAbbrev 254 + 37 bytes = 291, rounded up
		// to 292.
		int sh = (debugAbbrev + abbrev.length + 3) & ~3;
		ByteBuffer b = ByteBuffer.allocate(sh + 7 * 40).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		b.putShort((short) 2).putShort((short) 40).putInt(1).putInt((int) ENTRY).putInt(0).putInt(sh).putInt(0);
		// Header size 52, no program headers, and seven 40-byte section headers whose names are in
		// section 4, .shstrtab.
		b.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40).putShort((short) 7)
				.putShort((short) 4);
		b.put(new byte[] { 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18 });
		// ELF requires symbol 0 to be all zeros.
		b.put(new byte[16]);
		// The symbol names sit at string-table offsets 1, 6 and 14: "main", "counter", "start".
		b.putInt(1).putInt((int) MAIN).putInt(4).put((byte) 0x12).put((byte) 0).putShort((short) 1);
		b.putInt(6).putInt(0x200).putInt(4).put((byte) 0x11).put((byte) 0).putShort((short) 0xfff1);
		b.putInt(14).putInt((int) ENTRY).putInt(4).put((byte) 0x12).put((byte) 0).putShort((short) 1);
		b.put(strtab).put(shstrtab).put(info.array()).put(abbrev);
		b.position(sh);
		b.put(new byte[40]);
		section(b, 1, 1, 6, (int) ENTRY, text, 8, 0, 0, 0);
		// Link 3 is the string table of the names. Info 1 is the first non-local symbol, since all
		// three are global.
		section(b, 7, 2, 0, 0, symtab, 64, 3, 1, 16);
		section(b, 15, 3, 0, 0, str, strtab.length, 0, 0, 0);
		section(b, 23, 3, 0, 0, shstr, shstrtab.length, 0, 0, 0);
		section(b, 33, 1, 0, 0, debugInfo, 51, 0, 0, 0);
		section(b, 45, 1, 0, 0, debugAbbrev, abbrev.length, 0, 0, 0);
		File file = File.createTempFile("program", ".out"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		Files.write(file.toPath(), b.array());
		return file.getPath();
	}

	private static void section(ByteBuffer b, int name, int type, int flags, int addr, int offset, int size, int link,
			int info, int entsize) {
		b.putInt(name).putInt(type).putInt(flags).putInt(addr).putInt(offset).putInt(size).putInt(link).putInt(info)
				.putInt(1).putInt(entsize);
	}
}
