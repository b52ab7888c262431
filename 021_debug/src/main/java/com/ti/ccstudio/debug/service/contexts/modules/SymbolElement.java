/*
 * Holds an optional address for a symbol node in the module tree, which setAddress fills from an
 * engine value as both a hex string and an unsigned number. Subclasses decide through isCode and
 * isData whether the symbol is code or data. That choice picks the label in the properties text
 * and the views getOpenPartData asks to open: source and disassembly for code, memory for data,
 * and none when there is no address.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.internal.modules.CSourceEditorInitData;
import com.ti.ccstudio.debug.internal.modules.DisassemblyViewInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.internal.modules.MemoryViewInitData;
import com.ti.debug.engine.IDspValue;

public class SymbolElement extends Element implements IAddressableElement
{
    /**
     * A non-null string is what marks the symbol as having an address. dispose clears it, so
     * hasAddress is false afterward.
     */
    protected String addressAsString;
    /**
     * The source and disassembly views use this numeric form, while the memory view uses the
     * string form.
     */
    protected long addressAsLong;

    SymbolElement(String name, Element parent) {
        super(name, parent);
    }
    
	@Override
    public void dispose()
    {
        super.dispose();
        addressAsString = null;
    }

    /**
     * The default address is null.  Derived classes can override this
     * method to provide a real address for a symbol.
     */
    @Override
    public boolean hasAddress() {
        // Only addressAsString is checked, so addressAsLong is meaningful only when this returns
        // true.
        if (addressAsString != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getAddressAsString() {
        return addressAsString;
    }
    
    @Override
    public long getAddressAsLong() {
    	return addressAsLong;
    }

    @Override
    public String getPropertiesString() {
        if (hasAddress()) {
            // "Value: " is used only when a subclass reports neither code nor data. With the
            // defaults in this class the label is "Code Address: ".
            String addressName = "Value: ";
            if (isCode()) {
                addressName = "Code Address: ";
            }
            else if (isData()) {
                addressName = "Data Address: ";
            }
            return super.getPropertiesString() + "\n" + addressName + getAddressAsString();
        }
        else {
            return super.getPropertiesString();
        }
    }

    @Override
    public IPartInitData[] getOpenPartData() {
        if (!hasAddress()) {
            return new IPartInitData[0];
        }
        else if (isCode()) {
            return new IPartInitData[] {
                new CSourceEditorInitData(getThreadDMContext(),
                                          getAddressAsLong()),
                new DisassemblyViewInitData(getThreadDMContext(),
                                            getAddressAsLong()) };
        }
        else if (isData()) {
            //
            // If there is more than one memory page, default to the
            // second memory page.
            //
            int page = 0;
            // Page 1 is chosen whenever the thread context reports two or more memory spaces. For
            // example, three spaces give page 1 and one space gives page 0.
            if (getModuleManager().getThreadDMContext().getMemorySpaces().length > 1) {
                page = 1;
            }
            return new IPartInitData[] {
                new MemoryViewInitData(getThreadDMContext(),
                                       getAddressAsString(), page) };
        }
        else {
            return new IPartInitData[0];
        }
    }

    protected void setAddress(IDspValue dspValue) {
        // Both forms come from the same value, so they describe the same address.
        addressAsString = dspValue.toStringCStyleHex();
        addressAsLong   = dspValue.toUnsignedInt();
    }

    /**
     * By default a plain symbol counts as code; subclasses override these two methods for data
     * symbols.
     */
    protected boolean isCode() {
        return true;
    }

    protected boolean isData() {
        return false;
    }
}
