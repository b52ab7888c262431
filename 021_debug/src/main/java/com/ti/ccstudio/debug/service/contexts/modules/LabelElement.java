/*
 * LabelElement is a leaf for one label symbol whose address is set only when the symbol's value
 * exists. It is marked as code or data from the symbol's section, and both flags stay false when
 * there is no section. A shallow clone copies the address and both flags while keeping the same
 * symbol info.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolInfo;

public class LabelElement extends SymbolElement {
    ISymbolInfo symbolInfo;
    boolean isCode;
    boolean isData;

    LabelElement(ISymbolInfo info, String name, Element parent) {
        super(name, parent);
        symbolInfo = info;
        ILValue lValue = info.getLValue();

        // This uses the value, not a memory location, as the label's address.
        if (lValue.hasValue()) {
            setAddress(lValue.getValue().getDspValue());
        }
        ISectionInfo section = info.getSection(); 
        if (section != null) {
            isCode = section.isCode();
            isData = section.isData();
        }
    }
    
    private LabelElement(String name, Element parent) {
        super(name, parent);
    }
    
    public Element cloneShallow(Element newParent) {
        LabelElement newElement = new LabelElement(getName(), newParent);
        newElement.symbolInfo = symbolInfo;
        newElement.addressAsString = addressAsString;
        newElement.addressAsLong = addressAsLong;
        newElement.isCode = isCode;
        newElement.isData = isData;
        return newElement; 
    }


    @Override
    protected boolean isCode() {
        return isCode;
    }

    @Override
    protected boolean isData() {
        return isData;
    }

}
