package com.ti.gui.composer.webserver.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides utility methods for processing GuiComposer messages.
 * 
 *
 */
public class GuiComposerHelper {

	/**
	 * This method will convert an object to a Jason string
	 * 
	 * @param result object that we want to send to the client.
	 * @return valid json string.
	 */
	public static String object2Jason(Object result) {
		// Stays null when conversion fails, and callers then concatenate the literal text "null"
		// into their messages.
		String s = null;
		try {
			// A null input becomes "null"; strings come back quoted and escaped, ready to drop
			// straight into a message.
			s = JSONObject.valueToString(result);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

}
