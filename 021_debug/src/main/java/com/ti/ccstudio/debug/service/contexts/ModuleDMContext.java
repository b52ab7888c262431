/*
 * Models one loaded module under a modules context, holding its index, symbols file, code and data
 * base addresses, a data object and a replaceable element tree. The id joins the parent id and
 * file name with a colon, so parent "m" and file "a.out" give "m:a.out".
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.contexts.modules.Element;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.debug.service.contexts.modules.RootElement;
import com.ti.ccstudio.debug.service.data.ModuleDMData;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IModules;

public class ModuleDMContext extends AbstractCCSDMContext implements IModules.IModuleDMContext {
	private final ModuleDMData data;
	private final int index;
	private Element root;
	private String file;
	private int textSection;
	private int dataSection;
	
	public ModuleDMContext(ModulesDMContext modulesDMContext, int index, String file, int textSection, int dataSection2) {
		super(modulesDMContext.getSessionId(), modulesDMContext.getId() + ":" + file, new IDMContext[] {modulesDMContext}); //$NON-NLS-1$
		this.index = index;
		data = new ModuleDMData(file);
		root = new RootElement(this);
		this.file = file;
		this.textSection = textSection;
		this.dataSection = dataSection2;
	}
	
	public ModuleDMData getModuleDMData(){
		return data;
	}

	public int getIndex() {
		return index;
	}

	public IElement getRootElement() {
		return root;
	}

	/**
	 * The old tree is disposed before a new root bound to this context replaces it.
	 */
	public void resetRootElement() {
		root.dispose();
		root = new RootElement(this);
	}

	/**
	 * Addresses print as unsigned hex: 4096 gives "0x1000", and -1 gives "0xffffffff".
	 */
	public String getPropertiesString() {
		return "Symbols file: "+file+"\n"+
				"Sections:\n"+
				"\tCode base address: 0x"+Integer.toHexString(textSection)+"\n"+
				"\tData base address: 0x"+Integer.toHexString(dataSection);
	}
	

}
