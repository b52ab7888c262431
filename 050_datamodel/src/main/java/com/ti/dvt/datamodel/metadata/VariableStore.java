package com.ti.dvt.datamodel.metadata;

import java.util.HashMap;
import java.util.Map;

/** Store containing variable values by name.
 *  Internal operations are synchronized to ensure program correctness during real-time updates.
 */
public class VariableStore implements IInfoStore {
	
	// hash map of variable values (saved as key value pair)
	private HashMap<String, Object> variables = new HashMap<>();
	
	/** Insert or update a variable name with the new value.
	 *  Expects the metadata to be of type Variable.
	 *
	 * @param iMetadata the variable to be updated in the variable store
	 */
	@Override
	public synchronized void update(IMetadata iMetadata) {
		// check for correct metadata structure
		if (!(iMetadata instanceof Variable)) {
			return;
		}
		// cast it to a variable for further processing
		Variable variable = (Variable) iMetadata;
		// create or replace the variable
		variables.put(variable.getName(), variable.getValue());
	}

	/** Clear all variables in the variable store
	 *
	 */
	@Override
	public synchronized void clear() {
		variables.clear();
	}

	/** Get the specified variable value from the store.
	 *
	 * @param variableName name of the variable value to be searched for
	 * @return object if the variable is found; null otherwise
	 */
	public synchronized Object getVariableValue(String variableName) {
		return variables.get(variableName);
	}

	/** Send all variables currently defined in this store to the caller's metadata update handler.
	 *
	 * @param sendTo object to receive the metadata update message
	 */
	public synchronized void sendAll(IMetadataUpdateListener sendTo) {
		// Listeners are called while this store's monitor is held; a listener that changes this
		// map throws ConcurrentModificationException.
		for (Map.Entry<String, Object> entry : variables.entrySet()) {
			sendTo.onMetadataUpdate(new Variable(entry.getKey(), entry.getValue()));
		}
	}
	
	/**
	 * Method that takes as input a variable name and determines if this variable is in the form: "${<VariableName>}".
	 * If so, it strips off the "${" and "}" and returns cleanVariableName. Otherwise, it returns null.
	 * 
	 * @param variableName to check whether it is a variable
	 * 
	 * @return cleanVariableName
	 */
    public static String isVariable(String variableName) {
    	// "${x}" gives "x" and "${}" gives ""; "${" alone fails substring because its length is
    	// only 2; null input throws.
    	if (variableName.startsWith("${") &&
    		variableName.endsWith("}")) {
    		return variableName.substring(2, variableName.length()-1);
    	} else {
    		return null;
    	}
    }


}
