/*
 * Stand-in for the update and usage agent interface (the agent is not shipped).
 */
package isus;

public interface IUSAgent {
	void register(String productCode, String productVersion, String locale, String serverUrl, String channel);

	boolean isConnectedToNotificationServer(String productCode);

	void getNotificationCollection(String productCode) throws UpdateServiceException;
}
