package com.ti.ccstudio.debug.ui.memoryView.rendering;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class SymbolCache {
	private BigInteger startAddress;
	private BigInteger endAddress;
	private int memPage;

	/**
	 * Several addresses can carry more than one symbol, and each name is kept in insertion order.
	 * Map access is synchronized, but the name lists inside are not.
	 */
	SortedMap<BigInteger, ArrayList<String>> symbols = Collections
			.synchronizedSortedMap(new TreeMap<BigInteger, ArrayList<String>>());

	public SymbolCache() {
	}

	public void clear() {
		startAddress = null;
		endAddress = null;
		symbols.clear();
	}

	/*
	 * returns true if address fits within range. false if there is no range set
	 * or if the addresses are outside of range
	 */
	public boolean contains(BigInteger address) {
		// The cache range is half-open: startAddress is covered and endAddress is not.
		if (startAddress != null && endAddress != null
				&& address.compareTo(startAddress) >=0
				&& address.compareTo(endAddress) < 0) {
			return true;
		}
		return false;
	}

	/*
	 * returns true if address fits within range. false if there is no range set
	 * or if the addresses are outside of range
	 */
	public boolean contains(BigInteger startAddressToCheck, BigInteger endAddressToCheck) {
		// A reversed query range never counts as contained, and its end must stay strictly below
		// the cache end.
		if (startAddress != null && endAddress != null &&
				startAddressToCheck != null && endAddressToCheck != null &&
				startAddressToCheck.compareTo(endAddressToCheck) <= 0 &&
				startAddressToCheck.compareTo(startAddress) >= 0 &&
				endAddressToCheck.compareTo(endAddress) < 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Put the symbol into the cache.
	 * 
	 * @param address
	 * @param symbol
	 */
	public void putSymbol(BigInteger address, String symbol) {
		// Just return if nothing to cache.
		if (address == null || symbol == null || symbol.trim().length() == 0) {
			return;
		}

		ArrayList<String> symbolNames = symbols.get(address);
		if (symbolNames == null) {
			symbolNames = new ArrayList<String>();
			symbols.put(address, symbolNames);
		}
		symbolNames.add(symbol);
	}

	/**
	 * Get the symbol string formatted to display.
	 * 
	 * @param address
	 */
	public String getSymbolString(BigInteger address) {
		return formatSymbolString(symbols.get(address));
	}

	/**
	 * Get the symbol strings formatted to display for every cached address
	 * from startAddress to endAddress inclusive.
	 * 
	 * @param startAddress
	 * @param endAddress
	 */
	public SortedMap<BigInteger, String> getSymbolString(BigInteger startAddress, BigInteger endAddress) {
		SortedMap<BigInteger, String> result = new TreeMap<BigInteger, String>();
		
		// A one-address query is answered directly when that address is cached; otherwise the loop
		// below handles it.
		if (startAddress.equals(endAddress) && symbols.containsKey(startAddress)) {
			result.put(startAddress, getSymbolString(startAddress));
			return result;
		} else {
			try {
				// Adding one makes the exclusive upper bound of subMap include endAddress. If the
				// end is below the start, subMap throws and an empty map is returned.
				SortedMap<BigInteger, ArrayList<String>> subMap = symbols.subMap(startAddress, endAddress.add(BigInteger.ONE));
				if (!subMap.isEmpty()) {
					Set<Map.Entry<BigInteger, ArrayList<String>>> entries = subMap.entrySet();
					Iterator<Map.Entry<BigInteger, ArrayList<String>>> iterator = entries.iterator();
					while (iterator.hasNext()) {
						Map.Entry<BigInteger, ArrayList<String>> entry = iterator.next();
						BigInteger key = entry.getKey();
						result.put(key, getSymbolString(key));
					}
					
					return result;
				}				
			} catch (Exception e) {
				// ignore
			}
		}

		return result;
	}

	/*
	 * This method calculates how much of a given range overlaps with the symbol cache
	 * range. Returns null if no cache range is set. Otherwise it returns the number of
	 * bytes that overlap, which is zero or negative when the ranges don't overlap.
	 */
	public BigInteger getOverlapLength(BigInteger high, BigInteger low) {
		BigInteger overlapLength = null;
		if(startAddress != null && endAddress != null) {
			// The parameter named high acts as the lower bound and low as the upper one. For
			// example, a query of 0x10 to 0x1F against a cache of 0x18 to 0x40 gives 0x1F - 0x18 +
			// 1 = 8.
			BigInteger overlapHigh = high.max(getStart());
			BigInteger overlapLow = low.min(getEnd());
			overlapLength = overlapLow.subtract(overlapHigh).add(BigInteger.ONE);
		}
		return overlapLength;
	}
	
	public void setStart(BigInteger value) {
		startAddress = value;
	}

	public void setEnd(BigInteger value) {
		endAddress = value;
	}
	
	public void setRange(BigInteger value, BigInteger value2, int page) {
		setStart(value);
		setEnd(value2);
		memPage = page;
	}
	
	public BigInteger getStart() {
		return startAddress;
	}
	
	public BigInteger getEnd() {
		return endAddress;
	}
	
	public int getMemoryPage() {
		return memPage;
	}
	
	
	/**
	 * Names are trimmed and joined with ", ", and blanks are skipped. A null list yields "".
	 */
	public static String formatSymbolString(Collection<String> symbolList) {
		String result = "";
		if (symbolList != null) {
			for (String symbol : symbolList) {
				if (symbol.trim().length() > 0) {
					if (result.length() > 0) {
						result += ", "; //$NON-NLS-1$
					}
					result += symbol.trim();
				}

			}
		}

		return result;
	}
}
