/*
 * Stand-in for the update and usage agent (the agent is not shipped): it registers nothing
 * remotely, is never connected to a notification server and sends nothing.
 */
package isus;

public class USAgent implements IUSAgent {

	public void register(String productCode, String productVersion, String locale, String serverUrl, String channel) {
		// no registration leaves this machine
	}

	public boolean isConnectedToNotificationServer(String productCode) {
		return false;
	}

	public void getNotificationCollection(String productCode) throws UpdateServiceException {
		throw new UpdateServiceException("No notification server is connected.");
	}
}
