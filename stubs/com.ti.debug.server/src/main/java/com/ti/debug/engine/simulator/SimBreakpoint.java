/*
 * Part of the stand-in for the debug server (the native server is not shipped): a breakpoint of
 * the simulated target, with its locations. A location given by a symbol is resolved through the
 * loaded symbols; source locations cannot be resolved (the simulator reads no line information).
 * Its properties are those the simulated target honours: a name (Miscellaneous.Name) and a skip
 * count (Debugger Response.Skip Count), the number of times running passes the breakpoint before
 * it halts there, with the passes counted so far (its sub-property Current Count).
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocations;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.debug.engine.ILValue;

final class SimBreakpoint implements IBreakpoint {

	private static int nextId = 1;

	private final SimTarget target;
	private final int id;
	private final int type;
	private final List<IBreakpointLocation> locations = new ArrayList<IBreakpointLocation>();
	boolean enabled = true;
	boolean added;
	private final Property miscellaneous = new Property(null, "Miscellaneous");
	final Text name = new Text(miscellaneous, "Name");
	private final Property response = new Property(null, "Debugger Response");
	final Numeric skipCount = new Numeric(response, "Skip Count");
	final Numeric currentCount = new Numeric(skipCount, "Current Count");

	SimBreakpoint(SimTarget target, int type) {
		this.target = target;
		this.type = type;
		synchronized (SimBreakpoint.class) {
			this.id = nextId++;
		}
	}

	/** Where a breakpoint is: an address, a symbol or a source line. */
	static final class Location implements IBreakpointLocation {
		private final SimTarget target;
		Long address;
		String symbol;
		String file;
		int line;

		Location(SimTarget target) {
			this.target = target;
		}

		Long resolve() {
			if (address != null) {
				return address;
			}
			if (symbol != null) {
				SimSymbols.Symbol s = target.symbols.get(symbol);
				return s == null ? null : Long.valueOf(s.address);
			}
			return null;
		}

		public long getAddressLocation() {
			Long a = resolve();
			return a == null ? 0 : a.longValue();
		}

		public int getPage() {
			return 0;
		}

		public String getSourceLocation(int[] lineOut, String[] fileOut) {
			if (lineOut != null && lineOut.length > 0) {
				lineOut[0] = line;
			}
			if (fileOut != null && fileOut.length > 0) {
				fileOut[0] = file;
			}
			return file;
		}

		public String getSymbolicLocation() {
			return symbol;
		}

		public boolean hasAddressLocation() {
			return resolve() != null;
		}

		public boolean hasSourceLocation() {
			return file != null;
		}

		public boolean hasSymbolicLocation() {
			return symbol != null;
		}

		public boolean isAddressBased() {
			return address != null;
		}

		public boolean isSourceBased() {
			return file != null && address == null && symbol == null;
		}

		public boolean isSymbolicBased() {
			return symbol != null && address == null;
		}

		public void setAddressLocation(long value) {
			address = Long.valueOf(value);
		}

		public void setSourceLocation(int line, String file) {
			this.line = line;
			this.file = file;
		}

		public void setSymbolicLocation(String symbol) {
			this.symbol = symbol;
		}

		public void setSymbolicLocation(String symbol, ILValue lvalue) {
			this.symbol = symbol;
		}
	}

	boolean hasAddress() {
		return !locations.isEmpty() && ((Location) locations.get(0)).resolve() != null;
	}

	long address() {
		return ((Location) locations.get(0)).resolve().longValue();
	}

	public int getIdentifier() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAdded() {
		return added;
	}

	public boolean isHardware() {
		return type == 1;
	}

	public boolean isCounter() {
		return false;
	}

	public boolean getSystem() {
		return false;
	}

	public boolean hasUnresolvedSymbolFile() {
		return false;
	}

	public int getBitfieldForIcon() {
		return (enabled ? 1 : 0) | (isHardware() ? 2 : 0);
	}

	public IBreakpoint getClone() {
		SimBreakpoint c = new SimBreakpoint(target, type);
		c.locations.addAll(locations);
		c.enabled = enabled;
		c.setProperties(getProperties());
		return c;
	}

	public IBreakpointLocations getLocations() {
		final List<IBreakpointLocation> copy = new ArrayList<IBreakpointLocation>(locations);
		return new IBreakpointLocations() {
			public int getCount() {
				return copy.size();
			}

			public IBreakpointLocation getItem(int index) {
				return copy.get(index);
			}
		};
	}

	public void setLocation(int index, IBreakpointLocation location) {
		if (index < locations.size()) {
			locations.set(index, location);
		} else {
			locations.add(location);
		}
	}

	public void setPrecisePCBreak(IBreakpointLocation location) {
		locations.clear();
		locations.add(location);
	}

	public IBreakpointProperties getProperties() {
		return list(miscellaneous, response);
	}

	/** Takes the values of the properties of the same names. */
	public void setProperties(IBreakpointProperties properties) {
		synchronized (target) {
			miscellaneous.copy(properties);
			response.copy(properties);
		}
	}

	/**
	 * Whether running halts here: once the skip count's passes are counted (the count starts
	 * again), else it counts one more pass.
	 */
	boolean haltsOnPass() {
		if (currentCount.value < skipCount.value) {
			currentCount.value++;
			return false;
		}
		currentCount.value = 0;
		return true;
	}

	private static IBreakpointProperties list(final Property... items) {
		return new IBreakpointProperties() {
			public int getCount() {
				return items.length;
			}

			public IBreakpointProperty getItem(int index) {
				return items[index];
			}
		};
	}

	/** A property group, and the base of the valued properties, with its sub-properties. */
	static class Property implements IBreakpointProperty {
		private final Property parent;
		private final String propertyName;
		private final List<Property> children = new ArrayList<Property>();

		Property(Property parent, String name) {
			this.parent = parent;
			this.propertyName = name;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		public boolean disabled() {
			return false;
		}

		public boolean editable() {
			return false;
		}

		public String getDescription() {
			return propertyName;
		}

		public String getName() {
			return propertyName;
		}

		public IBreakpointProperty getParentProperty() {
			return parent;
		}

		public IBreakpointProperties getSubProperties() {
			return list(children.toArray(new Property[0]));
		}

		/** Takes the value of the property of this name among the given ones, then its sub-properties'. */
		void copy(IBreakpointProperties from) {
			for (int i = 0; i < from.getCount(); i++) {
				IBreakpointProperty p = from.getItem(i);
				if (p.getName().equals(propertyName)) {
					take(p);
					for (Property c : children) {
						c.copy(p.getSubProperties());
					}
				}
			}
		}

		void take(IBreakpointProperty from) {
			// a group has no value
		}
	}

	static final class Text extends Property implements IBreakpointStringProperty {
		String value = "";

		Text(Property parent, String name) {
			super(parent, name);
		}

		@Override
		public boolean editable() {
			return true;
		}

		public String[] getAllowedValues() {
			return new String[0];
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		void take(IBreakpointProperty from) {
			value = ((IBreakpointStringProperty) from).getValue();
		}
	}

	static final class Numeric extends Property implements IBreakpointIntegerProperty {
		long value;

		Numeric(Property parent, String name) {
			super(parent, name);
		}

		@Override
		public boolean editable() {
			return true;
		}

		public long[] getAllowedValues() {
			return new long[0];
		}

		public Object getDisplaySuggestion() {
			return "DEC";
		}

		public long getValue() {
			return value;
		}

		public void setValue(long value) {
			this.value = value;
		}

		@Override
		void take(IBreakpointProperty from) {
			value = ((IBreakpointIntegerProperty) from).getValue();
		}
	}

	/** The breakpoint as text: its type, enabled flag and address or symbol. */
	public String getSerializationData() {
		Location l = locations.isEmpty() ? null : (Location) locations.get(0);
		String where = l == null ? "" : l.address != null ? "0x" + Long.toHexString(l.address.longValue()) : l.symbol != null ? l.symbol : "";
		return type + ";" + enabled + ";" + where;
	}

	static SimBreakpoint fromString(SimTarget target, String data) {
		String[] parts = data.split(";", -1);
		if (parts.length != 3) {
			throw new com.ti.debug.engine.IBreakpointManager.BreakpointException("Not a breakpoint: " + data);
		}
		SimBreakpoint bp = new SimBreakpoint(target, Integer.parseInt(parts[0]));
		bp.enabled = Boolean.parseBoolean(parts[1]);
		Location l = new Location(target);
		if (parts[2].startsWith("0x")) {
			l.setAddressLocation(Long.parseLong(parts[2].substring(2), 16));
		} else if (!parts[2].isEmpty()) {
			l.setSymbolicLocation(parts[2]);
		}
		bp.locations.add(l);
		return bp;
	}
}
