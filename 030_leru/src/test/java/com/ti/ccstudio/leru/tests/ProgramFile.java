package com.ti.ccstudio.leru.tests;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes a small program file (32-bit little-endian ELF) for the simulated target: a code section
 * of 8 bytes at 0x100, its entry point, with the function "main" at 0x104 and the variable
 * "counter" at 0x200.
 */
public final class ProgramFile {

	public static final long ENTRY = 0x100;
	public static final long MAIN = 0x104;

	private ProgramFile() {
	}

	public static String write() throws IOException {
		byte[] strtab = "\0main\0counter\0".getBytes("US-ASCII");
		byte[] shstrtab = "\0.text\0.symtab\0.strtab\0.shstrtab\0".getBytes("US-ASCII");
		int text = 52, symtab = text + 8, str = symtab + 48, shstr = str + strtab.length;
		int sh = (shstr + shstrtab.length + 3) & ~3;
		ByteBuffer b = ByteBuffer.allocate(sh + 5 * 40).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		b.putShort((short) 2).putShort((short) 40).putInt(1).putInt((int) ENTRY).putInt(0).putInt(sh).putInt(0);
		b.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40).putShort((short) 5)
				.putShort((short) 4);
		b.put(new byte[] { 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18 });
		b.put(new byte[16]);
		b.putInt(1).putInt((int) MAIN).putInt(4).put((byte) 0x12).put((byte) 0).putShort((short) 1);
		b.putInt(6).putInt(0x200).putInt(4).put((byte) 0x11).put((byte) 0).putShort((short) 0xfff1);
		b.put(strtab).put(shstrtab);
		b.position(sh);
		b.put(new byte[40]);
		section(b, 1, 1, 6, (int) ENTRY, text, 8, 0, 0, 0);
		section(b, 7, 2, 0, 0, symtab, 48, 3, 1, 16);
		section(b, 15, 3, 0, 0, str, strtab.length, 0, 0, 0);
		section(b, 23, 3, 0, 0, shstr, shstrtab.length, 0, 0, 0);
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
