package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts values between types with the converters registered by source and target type.
 */
public class DataConverter {

	private static class Entry {
		final Class<?> from;
		final Class<?> to;
		final IDataConverter converter;

		Entry(Class<?> from, Class<?> to, IDataConverter converter) {
			this.from = from;
			this.to = to;
			this.converter = converter;
		}
	}

	/**
	 * Holds the registered converters.
	 */
	public static class Factory {
		/**
		 * Lookup takes the first match, so a specific pair must be registered before a more
		 * general one that also matches.
		 */
		private final List<Entry> fEntries = new ArrayList<Entry>();

		public void addConverter(Class<?> from, Class<?> to, IDataConverter converter) {
			fEntries.add(new Entry(from, to, converter));
		}

		/**
		 * Returns the first converter whose source type takes the value's class and whose target
		 * type is the requested one, or null.
		 */
		public IDataConverter getConverter(Class<?> from, Class<?> to) {
			for (Entry entry : fEntries) {
				// The source check accepts subclasses of the registered source type. The target
				// check accepts a registered target that is a subtype of the requested type. For
				// example, a converter registered from Map serves a LinkedHashMap value.
				if (entry.from.isAssignableFrom(from) && to.isAssignableFrom(entry.to))
					return entry.converter;
			}
			return null;
		}
	}

	private static final Factory factory = new Factory();

	static {
		// Registers the array conversions once, when the class loads.
		ArrayConversions.addAll(factory);
	}

	/**
	 * Converts the value to the type: a value of that type is returned as it is; with no converter
	 * status[0] gets an error and null is returned.
	 */
	public static Object convert(Object value, Class<?> type, IStatus[] status) {
		// A null value comes back as null without a lookup. status[0] is never cleared here, so a
		// caller reusing the array must reset it.
		if (value == null || type.isInstance(value))
			return value;
		IDataConverter converter = factory.getConverter(value.getClass(), type);
		if (converter == null) {
			status[0] = new ErrorStatus("Cannot convert " + value.getClass().getSimpleName() + " to " + type.getSimpleName() + ".");
			return null;
		}
		return converter.convert(value, status);
	}
}
