/*
 * Registers four converters with a DataConverter.Factory that turn maps and collections into
 * collections, object arrays or strings. Each converter casts its source to the type it is
 * registered under and leaves the status array untouched.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

class ArrayConversions {
	
	private static class MapToCollectionConverter implements IDataConverter {
		@Override
		public Object convert(Object source, IStatus[] status) {
			// Returns the map's values view, so later changes to the map show through it and the
			// keys are dropped.
			return ((Map<?,?>)source).values();
		}
	}

	private static class MapToArrayConverter implements IDataConverter {
		@Override
		public Object convert(Object source, IStatus[] status) {
			// Copies only the values, in the map's iteration order.
			return ((Map<?,?>)source).values().toArray();
		}
	}

	private static class CollectionToArrayConverter implements IDataConverter {
		@Override
		public Object convert(Object source, IStatus[] status) {
			return ((Collection<?>)source).toArray();
		}
	}

	private static class CollectionToStringConverter implements IDataConverter {
		@Override
		public Object convert(Object source, IStatus[] status) {
			Collection<?> c = (Collection<?>) source;
			// Formats the elements with Arrays.toString, so a list of 1 and 2 becomes "[1, 2]".
			return Arrays.toString(c.toArray());
		}
	}

	static void addAll(DataConverter.Factory factory)
	{
		factory.addConverter(Map.class, Collection.class, new MapToCollectionConverter());
		factory.addConverter(Map.class, Object[].class, new MapToArrayConverter());
		factory.addConverter(Collection.class, Object[].class, new CollectionToArrayConverter());
		factory.addConverter(Collection.class, String.class, new CollectionToStringConverter());
	}
}
