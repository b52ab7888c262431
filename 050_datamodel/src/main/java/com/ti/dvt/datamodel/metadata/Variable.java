package com.ti.dvt.datamodel.metadata;

/** A named value sent as metadata; the metadata store keeps the latest value of each name.
 */
public class Variable implements IMetadata {

	private final String name;
	private final Object value;

	public Variable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** Update the variable store with this value
	 *
	 */
	@Override
	public void process(IMetadataStore metadataStore) {
		// A null store is ignored.
		if (metadataStore == null) {
			return;
		}
		// The store must be a MetadataStore, or the cast throws. Its variable store is created by
		// the first variable.
		VariableStore variableStore = ((MetadataStore) metadataStore).getVariableStore();
		if (variableStore == null) {
			variableStore = ((MetadataStore) metadataStore).createVariableStore();
		}
		variableStore.update(this);
	}
}
