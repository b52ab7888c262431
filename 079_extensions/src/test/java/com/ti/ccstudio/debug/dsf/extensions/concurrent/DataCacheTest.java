/*
 * Drives a DataCache whose retrieve only records its monitor, so each test completes fetches by
 * hand; the immediate executor runs every completion at once, inside done().
 */
package com.ti.ccstudio.debug.dsf.extensions.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.junit.Test;

/**
 * The value is fetched once; who waits meanwhile or later gets the same result.
 */
public class DataCacheTest {

	@Test
	public void fetchesOnceForAllWaiters() {
		final List<DataRequestMonitor<String>> fetches = new ArrayList<DataRequestMonitor<String>>();
		DataCache<String> cache = new DataCache<String>(ImmediateExecutor.getInstance()) {
			@Override
			protected void retrieve(DataRequestMonitor<String> rm) {
				fetches.add(rm);
			}
		};
		final List<String> results = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			cache.wait(new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), null) {
				@Override
				protected void handleSuccess() {
					results.add(getData());
				}
			});
		}
		// Both waits came before any result, so the second was queued behind the single fetch.
		assertEquals(1, fetches.size());
		assertFalse(cache.isValid());
		fetches.get(0).setData("threads");
		fetches.get(0).done();
		// The cache is now valid, so this wait is completed at once without a new fetch.
		cache.wait(new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleSuccess() {
				results.add(getData());
			}
		});
		assertEquals(1, fetches.size());
		assertTrue(cache.isValid());
		assertEquals(List.of("threads", "threads", "threads"), results);
	}

	@Test
	public void resetDuringAFetchFetchesAgain() {
		final List<DataRequestMonitor<String>> fetches = new ArrayList<DataRequestMonitor<String>>();
		DataCache<String> cache = new DataCache<String>(ImmediateExecutor.getInstance()) {
			@Override
			protected void retrieve(DataRequestMonitor<String> rm) {
				fetches.add(rm);
			}
		};
		cache.wait(new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), null));
		// Reset bumps the generation while the fetch is still running.
		cache.reset();
		// On completion the fetch's generation no longer matches, so the "stale" data is dropped
		// and a second retrieve starts, leaving the cache invalid and the waiter still queued.
		fetches.get(0).setData("stale");
		fetches.get(0).done();
		assertEquals(2, fetches.size());
		assertFalse(cache.isValid());
	}
}
