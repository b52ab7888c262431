/*
 * Narrows the model type to StreamModel for the stream model's binds.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindValue;

/**
 * A value bind of the stream model.
 */
class StreamBaseValueBind extends AbstractBindValue {

	StreamBaseValueBind(StreamModel model) {
		super(model);
	}

	StreamBaseValueBind(StreamModel model, Object value) {
		super(model, value);
	}

	StreamBaseValueBind(StreamModel model, Object value, Class<?> dataType) {
		super(model, value, dataType);
	}

	@Override
	public StreamModel getModel() {
		// The cast holds because every constructor takes a StreamModel.
		return (StreamModel) fModel;
	}
}
