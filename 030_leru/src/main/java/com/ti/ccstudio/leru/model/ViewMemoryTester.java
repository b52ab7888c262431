/*
 * Decides when the two memory-view commands apply. The address property passes expressions always,
 * but registers and bit fields only when their context is an IRegContextExt reporting that it is
 * memory mapped. The value property passes any of the three node kinds.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IRegContextExt;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.core.expressions.PropertyTester;

/**
 * Tells whether the address or the value of a selected expression or register can be shown in the memory view.
 */
public class ViewMemoryTester extends PropertyTester {

	private final static String canViewMemoryAddress = "canViewMemoryAddress"; //$NON-NLS-1$
	private final static String canViewMemoryValue = "canViewMemoryValue"; //$NON-NLS-1$
	
	@Override
	@SuppressWarnings("cast")
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		// A register without a memory mapping has no address to show, so only mapped ones pass.
		if (canViewMemoryAddress.equals(property)) {
			if (receiver instanceof VarExprNode.VarExprVMC) return true;
			if (receiver instanceof RegNode.RegVMC) {
				IRegisterDMContext ctx = DMContexts.getAncestorOfType(((RegNode.RegVMC)receiver).getDMContext(), IRegisterDMContext.class);
				if (ctx instanceof IRegContextExt && ((IRegContextExt)ctx).isMemoryMapped()) return true;
			}
			if (receiver instanceof RegBitFieldNode.RegBitFieldVMC) {
				IBitFieldDMContext ctx = DMContexts.getAncestorOfType(((RegBitFieldNode.RegBitFieldVMC)receiver).getDMContext(), IBitFieldDMContext.class);
				if (ctx instanceof IRegContextExt && ((IRegContextExt)ctx).isMemoryMapped()) return true;
			}
		} else if (canViewMemoryValue.equals(property)) {
			if (receiver instanceof VarExprNode.VarExprVMC) return true;
			if (receiver instanceof RegNode.RegVMC) return true;
			if (receiver instanceof RegBitFieldNode.RegBitFieldVMC) return true;
		}
		// Any other receiver, or any other property name, yields false.
		return false;
	}

}
