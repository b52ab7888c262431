/*
 * Base type of the parent bind that each AbstractFileBind listens to. It adds no behaviour and
 * only forwards its three constructor forms.
 */
package com.ti.binding.stream.internal;

abstract class AbstractFilesBind extends StreamBaseValueBindAndBindProvider {

	AbstractFilesBind(StreamModel streamModel) {
		super(streamModel);
	}

	AbstractFilesBind(StreamModel streamModel, Object object) {
		super(streamModel, object);
	}

	AbstractFilesBind(StreamModel streamModel, Object object, Class<?> dataType) {
		super(streamModel, object, dataType);
	}
}
