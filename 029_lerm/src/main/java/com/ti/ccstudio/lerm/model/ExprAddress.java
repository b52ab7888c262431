/*
 * Holds where an expression lives in target memory: an address, its size in bytes, an optional
 * page and the raw location text. The constructor prefers the debug value's own hex text and bit
 * size; without a value it parses the location text instead. Equality compares location, then
 * address and size, then page, each only when the other object is of the matching type.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IDspValue;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.Addr64;

class ExprAddress implements IExpressions.IExpressionDMLocation {

    private IAddress address;
    private final String location;
    private final Integer page;
    private int size;

    /**
     * If both dv and loc are null, address stays null and size stays 0.
     */
    public ExprAddress(IDspValue dv, Integer pg, String loc) {
        page = pg;
        location = loc;
        if (dv != null) {
            String s = dv.toStringCStyleHex();
            // Rounds bits up to whole bytes. For example, 32 bits gives (32+7)>>3 = 4, so Addr32;
            // 40 bits gives 5, so Addr64.
            size = (dv.bitSizeOf() + 7) >> 3;
            if (size <= 4)
                address = new Addr32(s);
            else
                address = new Addr64(s);
        }
        else if (loc != null) {
            // Only the text before '@' is treated as the address. For example, "0x1000@Data"
            // yields "0x1000", whose length of 6 is at most 10, so it becomes Addr32 with size 4.
            int index = loc.indexOf('@');
            String s = (index >= 0) ? loc.substring(0, index) : loc;
            try {
                if (s.length() <= 10) { // "0x12345678"
                    size = 4;
                    address = new Addr32(s);
                }
                else {
                    size = 8;
                    address = new Addr64(s);
                }
            }
            catch (Exception e) {
                size = 0;
                address = INVALID_ADDRESS;
            }
        }
    }

    @Override
    public IAddress getAddress() {
        return address;
    }

    @Override
    public int getSize() {
        return size;
    }

    public Integer getPage() {
        return page;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IExpressions.IExpressionDMLocation) {
            IExpressions.IExpressionDMLocation other = (IExpressions.IExpressionDMLocation) obj;
            if (location == null && other.getLocation() != null) {
                return false;
            }
            if (location != null && !location.equals(other.getLocation())) {
                return false;
            }
        }
        if (obj instanceof IExpressions.IExpressionDMAddress) {
            IExpressions.IExpressionDMAddress other = (IExpressions.IExpressionDMAddress) obj;
            if (size != other.getSize())
                return false;
            if (address == null && other.getAddress() != null) {
                return false;
            }
            if (address != null && !address.equals(other.getAddress())) {
                return false;
            }
        }
        if (obj instanceof ExprAddress) {
            ExprAddress other = (ExprAddress) obj;
            if (page == null && other.getPage() != null) {
                return false;
            }
            if (page != null && !page.equals(other.getPage())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same four fields that equals compares; a null field counts as 0.
        return ((address == null) ? 0 : address.hashCode()) + ((location == null) ? 0 : location.hashCode())
                + ((page == null) ? 0 : page.hashCode()) + size;
    }
}
