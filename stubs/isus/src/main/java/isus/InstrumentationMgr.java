/*
 * Stand-in for the update and usage agent's instrumentation manager (the agent is not shipped):
 * it keeps logged records in memory and sends nothing; an upload only clears them.
 */
package isus;

import java.util.ArrayList;
import java.util.List;

public class InstrumentationMgr implements IInstrumentationMgr {

	private final List<String> records = new ArrayList<String>();

	public synchronized void logTransaction(String productCode, String category, String data, int count, String key) {
		records.add(productCode + '/' + category + '/' + data + '/' + count);
	}

	public synchronized void uploadTransactions(String productCode) throws UpdateServiceException {
		// nothing is sent anywhere
		records.clear();
	}
}
