/*
 * GlobalElement is a leaf for one global variable that captures its address, page and size once at
 * construction from the symbol's memory location. It has an address only when the symbol has a
 * location with a raw memory range. Its properties text and memory view request use the captured
 * values, and a shallow clone copies them without querying the symbol again.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.internal.modules.MemoryViewInitData;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.ISymbolInfo;

public class GlobalElement extends Element implements IAddressableElement {
    protected ISymbolInfo info;
    private String addressAsString;
    private long addressAsLong;
    private int page;
    private int addressSize;
    
    GlobalElement(ISymbolInfo info, String name, Element parent) {
        super(name, parent);
        imageId = 76;
        this.info = info;

        ILValue lValue = info.getLValue();

        // If there is no location or no raw range, addressAsString stays null and page, size and
        // numeric address stay 0.
        if (lValue.hasLocation()) {
            ILocation location = lValue.getLocation();

            if (location.hasRawMemoryRange()) {
                IRawMemoryRange range = location.getRawMemoryRange();

                addressAsLong = range.getAddress();
                page = range.getPage();
                addressSize = range.getAddressSize();
                // The display address comes from the location in C-style hex, while the numeric
                // address comes from the raw range.
                addressAsString = location.getAddress().getDspValue().toStringCStyleHex();
            }
        }
    }   
    
    private GlobalElement(String name, Element parent) {
        super(name, parent);
        imageId = 76;
    }   
    
    public Element cloneShallow(Element newParent) {
        GlobalElement newElement = new GlobalElement(getName(), newParent);
        newElement.info = info;
        newElement.addressAsString = addressAsString;
        newElement.addressAsLong = addressAsLong;
        newElement.page = page;
        newElement.addressSize = addressSize;
        return newElement; 
    }


    @Override
    public void dispose() {
        super.dispose();
        info = null;
        addressAsString = null;
    }

    /**
     * The string form is the marker for whether an address was found.
     */
    public boolean hasAddress() {
        if (addressAsString != null) {
            return true;
        }
        return false;
    }

    public String getAddressAsString() {
        return addressAsString;
    }

    public long getAddressAsLong() {
        return addressAsLong;
    }

    private int getPage() {
        return page;
    }

    protected int getSize() {
        return addressSize;
    }

    @Override
    public String getPropertiesString() {
        // Page and size are shown only when an address exists, because otherwise they are just the
        // 0 defaults.
        if (hasAddress()) {
            return super.getPropertiesString() + "\n" + 
                   "Address: " + getAddressAsString() + "\n" +
                   "Page: " + getPage() + "\n" +
                   "Size: " + getSize();
        }
        else {
            return super.getPropertiesString();
        }
    }

    @Override
    public IPartInitData[] getOpenPartData() {
        return new IPartInitData[] { new MemoryViewInitData(getThreadDMContext(), getAddressAsString(), getPage()) };
    }
}
