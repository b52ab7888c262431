package com.ti.ccstudio.debug.service.data;

import com.ti.debug.engine.IDisAsmLabelList;
import com.ti.debug.engine.IDisAsmSourceLine;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.debug.service.IInstruction;

/**
 * Disassembly line for the DSF disassembly view; offset is always 0 and args always empty, so the
 * operands travel inside the instruction text.
 */
public class TIAsmInstruction implements IInstruction {

	/**
	 * Address of the instruction.
	 */
	private final BigInteger fAddress;

	/**
	 * The function name and/or labels (if any) for the instruction.
	 */
	private final String fLabels;

	/**
	 * The target processor opcode for the instruction.
	 */
	private final String fOpCode;

	/**
	 * The disassembly text for the processor instruction.
	 */
	private final String fInstruction;
	
	private final String Invalid_OpCode = "????";//;NON-NLS-1;
	private final String Invalid_Instruction = "Invalid target memory access";//;NON-NLS-1;
	
	/**
	 * Used when target memory could not be read at this address; the line shows "????" and a fixed
	 * message instead of disassembly.
	 */
	public static TIAsmInstruction createInvalidInstruction(BigInteger address){
		return new TIAsmInstruction(address);
	}
	
	/**
	 * Constructor for an invalid instruction.
	 * 
	 * @param address
	 *            The address of the instruction to create.
	 */
	private TIAsmInstruction(BigInteger address){
		fAddress = address;
		fLabels = "";
		fOpCode = Invalid_OpCode;
		fInstruction = Invalid_Instruction;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param line
	 *            The disassembled source line associated with the instruction.
	 */
	public TIAsmInstruction(IDisAsmSourceLine line) {
		// The long address goes through its decimal string, so a negative long gives a negative
		// BigInteger rather than an unsigned value.
		fAddress = new BigInteger(Long.toString(line.getAddress()));

		int errorCode = line.getError();
		// Only error code 0 means the line was disassembled; any other code yields an
		// invalid-opcode entry carrying the error text.
		if(errorCode == 0){
			// Get the function name and/or labels (if any) for the instruction.
			IDisAsmLabelList labelList = line.getLabelList();
			fLabels = (labelList.getCount() > 0) ? labelList.getText() : "";
			
			// Get the target processor opcode and its operand(s) for the instruction. 
			//We need to split it.
			String temp = line.getText();
			// The text is split on single spaces: the first token is skipped, the second is the
			// opcode and the rest is the operands. For "0x100 MOV A,B" the opcode is "MOV" and the
			// operands are "A,B".
			int index = temp.indexOf(" ");
			temp = temp.substring(index+1);
			// If only one space remains before the opcode with nothing after it, indexOf returns
			// -1 and substring(0, -1) throws.
			index = temp.indexOf(" ");
			fOpCode = temp.substring(0, index);
			fInstruction = temp.substring(index+1);
		}
		else{
			fLabels ="";
			fOpCode = Invalid_OpCode;
			// The error code is shown in hex, so an error code of 255 appears as "[code=0xff]".
			fInstruction = line.getErrorString() + " [code=0x" + Integer.toHexString(errorCode) + "]";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getAdress()
	 */
	@Override
	public BigInteger getAdress() {
		return fAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getFuntionName()
	 */
	@Override
	public String getFuntionName() {
		return fLabels;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getOffset()
	 */
	@Override
	public long getOffset() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getInstruction()
	 */
	@Override
	public String getInstruction() {
		// Opcode and operands are joined with one space, so an invalid instruction reads "???? "
		// followed by its message.
		return fOpCode + " " + fInstruction;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return fOpCode;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.debug.service.IInstruction#getArgs()
	 */
	@Override
	public String getArgs() {
		return "";
	}

}
