/*
 * Stand-in for the update and usage agent's error (the agent is not shipped).
 */
package isus;

public class UpdateServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpdateServiceException(String message) {
		super(message);
	}
}
