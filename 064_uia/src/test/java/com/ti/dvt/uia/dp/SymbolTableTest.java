package com.ti.dvt.uia.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.uia.host.decoder.DefaultLookupManager;

import java.io.File;

import org.junit.Test;

/**
 * An endpoint's lookup manager names the function at a logged address from the symbols of the
 * program file (here a shared library of the running Java, an ELF file on every Linux machine).
 */
public class SymbolTableTest {

	@Test
	public void lookupManagerNamesFunctionsFromTheProgramFile() {
		SymbolTable symbols = new SymbolTable();
		// libjava.so is an ELF file in the running Java on Linux.
		symbols.setObjFileName(new File(System.getProperty("java.home"), "lib/libjava.so").getPath());
		long addr = symbols.getSymbolValue("JNU_ThrowNullPointerException");
		assertTrue(addr > 0);

		DefaultLookupManager lookup = new DefaultLookupManager();
		lookup.setSymTable(symbols);
		// addr + 1 lies inside the function rather than at its start, so the lookup works by
		// address range.
		assertEquals("JNU_ThrowNullPointerException", lookup.lookupFunctionName(addr + 1));
	}
}
