/*
 * Runs DataConverter.convert on two registered conversion pairs and on one unregistered pair,
 * sharing a single status array.
 */
package com.ti.backplane.internal.dataconversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ti.backplane.bind.IStatus;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The registered array conversions, and the error for a pair without a converter.
 */
public class DataConverterTest {

	@Test
	public void convertsMapsAndCollectionsAndRefusesUnknownPairs() {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		IStatus[] status = new IStatus[1];
		// The expected order {1, 2} relies on LinkedHashMap keeping insertion order.
		assertArrayEquals(new Object[] { 1, 2 }, (Object[]) DataConverter.convert(map, Object[].class, status));
		assertEquals("[1, 2]", DataConverter.convert(Arrays.asList(1, 2), String.class, status));
		// Checked before the failing call because the same status array is reused below.
		assertNull(status[0]);

		// The test expects Integer-to-Object[] to have no converter, so convert returns null and
		// leaves an error in status[0].
		assertNull(DataConverter.convert(Integer.valueOf(3), Object[].class, status));
		assertNotNull(status[0]);
	}
}
