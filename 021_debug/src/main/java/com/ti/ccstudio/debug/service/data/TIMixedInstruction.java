package com.ti.ccstudio.debug.service.data;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.debug.service.IMixedInstruction;

/**
 * Implementation of the IMixedInstruction interface suitable for use in the TI
 * debug service.
 */
public class TIMixedInstruction implements IMixedInstruction {

    /** File name of the source. */
    String fFilename;

    /** Line number in source. */
    int fLineNumber;

    /** List of disassmbled instructions associated with the source line. */
    List<IInstruction> fInstructions;

    /**
     * This constructor is for the case where no source is available but there
     * is disassembly.
     */
    public TIMixedInstruction(IInstruction instr) {
        // A line number of -1 and an empty file name mark disassembly with no source.
        this("", -1, instr); //$NON-NLS-1$
    }

    /**
     * Constructor.
     * 
     * @param filename
     *            File name of source.
     * @param lineNumber
     *            Source line number.
     * @param instr
     *            Disassembly for the source line.
     */
    public TIMixedInstruction(String filename, int lineNumber, IInstruction instr) {
        fFilename = filename;
        fLineNumber = lineNumber;
        fInstructions = new ArrayList<IInstruction>();
        // A null instruction is left out, so the list starts empty instead of holding a null
        // entry.
        if (instr != null) {
            fInstructions.add(instr);
        }
    }

    @Override
    public String getFileName() {
        return fFilename;
    }

    @Override
    public int getLineNumber() {
        return fLineNumber;
    }

    @Override
    public IInstruction[] getInstructions() {
        // Returns a new array each time; changing it leaves the internal list unchanged.
        return fInstructions.toArray(new IInstruction[0]);
    }

    /**
     * Null is not filtered here, unlike in the constructor.
     */
    public void appendInstruction(IInstruction instr) {
        fInstructions.add(instr);
    }

    /**
     * Instructions are appended in the given order after those already held.
     */
    public void appendAllInstructions(List<IInstruction> instrs) {
        fInstructions.addAll(instrs);
    }
}
