/*
 * Queries the target's memory pages once at construction and keeps each page's name, address
 * width, addressable unit size and word size. If querying fails, a one-page fallback is used. Page
 * 0 serves as the code page, and its address width sets up both the address factory and the
 * largest allowed address. A separate display-name list puts the page named DATA first. Lookups by
 * page number return fixed defaults for out-of-range pages.
 */
package com.ti.ccstudio.debug.service.data;

import com.ti.ccstudio.debug.port.AddressFactory;
import com.ti.debug.engine.IDspUser;

import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;

public class MemoryPagesDMData
{
    public final static int CODE_PAGE = 0;

    /**
     * Sizes are stored in bytes, so a 16-bit addressable unit gives an addressableSize of 2.
     */
    class MemoryPageInfo
    {
        final String memoryPageName;
        final int addressSizeInBits;
		final int addressableSize;
		final int wordSize;
		
		MemoryPageInfo(IDspUser user, short i) {
			memoryPageName = user.nameOfMemoryPage(i);
			addressSizeInBits = user.addrSizeInBits(i);
			addressableSize = user.addressableDataSizeInBits(i) / 8;
			wordSize = user.wordSizeInBits(i) / 8;
		}
		
		/**
		 * Fallback used when the pages cannot be queried: one unnamed 32-bit page with 1-byte
		 * units and words.
		 */
		MemoryPageInfo() {
			memoryPageName = "";
			addressSizeInBits = 32;
			addressableSize = 1;
			wordSize = 1;
		}
    }

	final MemoryPageInfo[] info;
	final AddressFactory addressFactory;
	final String[] memorySpaceDisplayNames;
	
	public MemoryPagesDMData(IDspUser user) {
        MemoryPageInfo[] infoTemp = null;
        String[] names = null;
        try {
            short num = user.numberOfMemoryPages();
            infoTemp = new MemoryPageInfo[num];
            for (short i = 0; i < num; i++) {
            	infoTemp[i] = new MemoryPageInfo(user, i);
            }
            names = new String[num];
            int startIndex = 0;
            // The first page named DATA, in any letter case, goes to the front. The second loop
            // then adds the other pages in page order, so PROGRAM, DATA, IO gives DATA, PROGRAM,
            // IO.
            for(short i = 0; i < num; i++) {
            	if (infoTemp[i].memoryPageName.equalsIgnoreCase("DATA")) {
            		names[startIndex++] = infoTemp[i].memoryPageName;
            		break;
            	}
            }
            for (short i = 0; i < num; i++) {
            	if (infoTemp[i].memoryPageName.equalsIgnoreCase("DATA") == false) {
            		names[startIndex++] = infoTemp[i].memoryPageName;
            	}
            }
        }
        catch (Exception e) {
            // If the pages cannot be queried, provide a single
            // memory space.
            infoTemp = new MemoryPageInfo[] { new MemoryPageInfo() };
        }
        this.info                   = infoTemp;
        memorySpaceDisplayNames = names;
        // The factory is built from page 0's width, so the fallback page gives a 32-bit factory.
        addressFactory = new AddressFactory(info[CODE_PAGE].addressSizeInBits);
    }
		
	public @ThreadSafe long getMaximumAllowableAddress() {
		int numBits = info[CODE_PAGE].addressSizeInBits;
		// For example, a 32-bit code page gives 2^32 - 1 = 4294967295.
		return (long)Math.pow(2.0, numBits) - 1;
	}
	
	public @ThreadSafe IAddressFactory getAddressFactory() {
		return addressFactory;
	}
	
	public String[] getMemoryPageNames() {
		return memorySpaceDisplayNames;
	}
	
    public int getNumberOfMemoryPage() {
        return info == null ? 0 : info.length;
    }
    
	public String getMemoryPageName(int pageNumber) {
		// Out-of-range page numbers give "", while the size getters fall back to 1 and the width
		// getter to 32, matching the fallback page.
		if (info==null || pageNumber < 0 || info.length <= pageNumber) {
			return "";
		}
		return info[pageNumber].memoryPageName;
	}
    
    public int getMemoryPageIndex(String name) {
        if (info == null) {
            return -1;
        }
        for (int pageNumber = 0; pageNumber < info.length; pageNumber++) {
        	// Matching here is case-sensitive, unlike the DATA ordering in the constructor, and -1
        	// means no page has that name.
        	if (info[pageNumber].memoryPageName.equals(name)) {
        		return pageNumber;
        	}
        }
        return -1;
    }
    
	public int getAddressableSize(int pageNumber) {
		if (info==null || pageNumber < 0 || info.length <= pageNumber) {
			return 1;
		}
		return info[pageNumber].addressableSize;
	}
	
    public int getAddressSizeInBits(int pageNumber) {
		if (info==null || pageNumber < 0 || info.length <= pageNumber) {
            return 32;
        }
        return info[pageNumber].addressSizeInBits;
    }
	
	public int getWordSize(int pageNumber) {
		if (info==null || pageNumber < 0 || info.length <= pageNumber) {
			return 1;
		}
		return info[pageNumber].wordSize;
	}
}
