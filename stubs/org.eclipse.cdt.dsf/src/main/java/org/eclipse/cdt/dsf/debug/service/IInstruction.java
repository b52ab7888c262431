// Stand-in for CDT DSF's debug service interface IInstruction: one disassembled instruction.
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

public interface IInstruction {

	BigInteger getAdress();

	String getFuntionName();

	long getOffset();

	String getInstruction();

	String getOpcode();

	String getArgs();
}
