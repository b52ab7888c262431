/*
 * Part of the stand-in for the debug server (the native server is not shipped): a breakpoint of
 * the simulated target, with its locations. A location given by a symbol is resolved through the
 * loaded symbols; source locations cannot be resolved (the simulator reads no line information).
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocations;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.ILValue;

final class SimBreakpoint implements IBreakpoint {

	private static int nextId = 1;

	private final SimTarget target;
	private final int id;
	private final int type;
	private final List<IBreakpointLocation> locations = new ArrayList<IBreakpointLocation>();
	boolean enabled = true;
	boolean added;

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

	/** The simulated breakpoints have no further properties. */
	public IBreakpointProperties getProperties() {
		return new IBreakpointProperties() {
			public int getCount() {
				return 0;
			}

			public IBreakpointProperty getItem(int index) {
				throw new IndexOutOfBoundsException("A simulated breakpoint has no properties.");
			}
		};
	}

	public void setProperties(IBreakpointProperties properties) {
		// no properties to set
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
