/*
 * Stand-in for the update and usage agent's instrumentation manager interface (the agent is not shipped).
 */
package isus;

public interface IInstrumentationMgr {
	void logTransaction(String productCode, String category, String data, int count, String key);

	void uploadTransactions(String productCode) throws UpdateServiceException;
}
