/*
 * Part of the stand-in for the debug server (the native server is not shipped): the struct
 * members of a program's global variables, read from the DWARF debugging information of its ELF
 * file (.debug_info with .debug_abbrev and .debug_str, 32-bit DWARF of versions 2 to 5). A member
 * is named "variable.member" (members of members with a further dot) and lies at the variable's
 * address plus the member's offset. Also the functions' code ranges with their parameters and
 * local variables (the formal parameters and variables of a subprogram and of its lexical blocks)
 * whose locations are a register, a register plus an offset, the frame base plus an offset, or an
 * address; the frame base being a register or a register plus an offset. DWARF register n is the
 * simulated register Rn.
 */
package com.ti.debug.engine.simulator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.utils.elf.Elf;

final class SimDwarf {

	private static final int TAG_FORMAL_PARAMETER = 0x05;
	private static final int TAG_LEXICAL_BLOCK = 0x0b;
	private static final int TAG_MEMBER = 0x0d;
	private static final int TAG_STRUCTURE = 0x13;
	private static final int TAG_TYPEDEF = 0x16;
	private static final int TAG_CONST = 0x26;
	private static final int TAG_VARIABLE = 0x34;
	private static final int TAG_VOLATILE = 0x35;
	private static final int TAG_SUBPROGRAM = 0x2e;
	private static final int AT_LOCATION = 0x02;
	private static final int AT_NAME = 0x03;
	private static final int AT_LOW_PC = 0x11;
	private static final int AT_HIGH_PC = 0x12;
	private static final int AT_MEMBER_LOCATION = 0x38;
	private static final int AT_FRAME_BASE = 0x40;
	private static final int AT_TYPE = 0x49;
	private static final int OP_ADDR = 0x03;
	private static final int OP_PLUS_UCONST = 0x23;
	private static final int OP_REG0 = 0x50;
	private static final int OP_BREG0 = 0x70;
	private static final int OP_FBREG = 0x91;
	private static final int REGISTERS = 16;

	/** A debugging information entry. */
	private static final class Entry {
		int tag;
		String name;
		long type = -1;
		long memberOffset;
		Long lowPc;
		Long highPc;
		boolean highPcIsLength;
		byte[] location;
		byte[] frameBase;
		final List<Entry> children = new ArrayList<Entry>();
	}

	/** A function: its code range and its parameters and locals, in the order declared. */
	static final class Function {
		final long start;
		final long end;
		final List<Local> locals = new ArrayList<Local>();

		Function(long start, long end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * A parameter or local variable: in register Rn (inRegister), or in memory (page 1) at the
	 * offset plus, unless register is -1, the value of Rn.
	 */
	static final class Local {
		final String name;
		final int register;
		final boolean inRegister;
		final long offset;

		Local(String name, int register, boolean inRegister, long offset) {
			this.name = name;
			this.register = register;
			this.inRegister = inRegister;
			this.offset = offset;
		}
	}

	/** An abbreviation: the tag, whether children follow, and the (attribute, form, constant) triples. */
	private static final class Abbreviation {
		int tag;
		boolean children;
		final List<long[]> attributes = new ArrayList<long[]>();
	}

	private final Map<Long, Entry> entries = new HashMap<Long, Entry>();
	private final ByteOrder order;
	private ByteBuffer strings;
	private final List<Entry> variables = new ArrayList<Entry>();
	private final List<Entry> subprograms = new ArrayList<Entry>();

	private SimDwarf(ByteOrder order) {
		this.order = order;
	}

	/**
	 * The members of each global variable of struct type, by variable name: the member names
	 * ("variable.member") with their offsets. Empty when the file has no debugging information.
	 */
	static Map<String, Map<String, Long>> members(Elf elf) throws IOException {
		Map<String, Map<String, Long>> result = new HashMap<String, Map<String, Long>>();
		SimDwarf dwarf = read(elf);
		for (Entry v : dwarf.variables) {
			Entry struct = dwarf.structure(v.type);
			if (v.name != null && struct != null) {
				Map<String, Long> m = new LinkedHashMap<String, Long>();
				dwarf.collect(v.name + ".", struct, 0, m);
				result.put(v.name, m);
			}
		}
		return result;
	}

	/**
	 * The functions with a code range, their code addresses moved by the code offset and the
	 * addresses of their static locals by the data offset. Empty when the file has no debugging
	 * information.
	 */
	static List<Function> functions(Elf elf, long codeOffset, long dataOffset) throws IOException {
		SimDwarf dwarf = read(elf);
		List<Function> result = new ArrayList<Function>();
		for (Entry s : dwarf.subprograms) {
			if (s.lowPc != null && s.highPc != null) {
				long start = s.lowPc + codeOffset;
				Function f = new Function(start, s.highPcIsLength ? start + s.highPc : s.highPc + codeOffset);
				dwarf.locals(s, s.frameBase == null ? null : dwarf.location(s.frameBase, null, 0), dataOffset, f.locals);
				result.add(f);
			}
		}
		return result;
	}

	/** Reads the file's debugging information (none when it has no .debug_info or .debug_abbrev). */
	private static SimDwarf read(Elf elf) throws IOException {
		boolean little = elf.getELFhdr().e_ident[Elf.ELFhdr.EI_DATA] == Elf.ELFhdr.ELFDATA2LSB;
		SimDwarf dwarf = new SimDwarf(little ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		ByteBuffer info = dwarf.section(elf, ".debug_info");
		ByteBuffer abbrev = dwarf.section(elf, ".debug_abbrev");
		dwarf.strings = dwarf.section(elf, ".debug_str");
		if (info != null && abbrev != null) {
			dwarf.read(info, abbrev);
		}
		return dwarf;
	}

	/** Adds the parameters and variables of the scope (and of its lexical blocks) that have a location read here. */
	private void locals(Entry scope, Local frameBase, long dataOffset, List<Local> out) {
		for (Entry e : scope.children) {
			if ((e.tag == TAG_FORMAL_PARAMETER || e.tag == TAG_VARIABLE) && e.name != null && e.location != null) {
				Local l = location(e.location, frameBase, dataOffset);
				if (l != null) {
					out.add(new Local(e.name, l.register, l.inRegister, l.offset));
				}
			} else if (e.tag == TAG_LEXICAL_BLOCK) {
				locals(e, frameBase, dataOffset, out);
			}
		}
	}

	/**
	 * The place that a location expression of one operation names (unnamed): DW_OP_reg0-15,
	 * DW_OP_breg0-15, DW_OP_fbreg (given a frame base in memory) or DW_OP_addr; null for others.
	 */
	private Local location(byte[] expression, Local frameBase, long dataOffset) {
		ByteBuffer b = ByteBuffer.wrap(expression).order(order);
		int op = b.get() & 0xFF;
		Local place = null;
		if (op >= OP_REG0 && op < OP_REG0 + REGISTERS) {
			place = new Local(null, op - OP_REG0, true, 0);
		} else if (op >= OP_BREG0 && op < OP_BREG0 + REGISTERS) {
			place = new Local(null, op - OP_BREG0, false, sleb(b));
		} else if (op == OP_FBREG && frameBase != null) {
			// the frame base is the value of its register (plus its offset)
			place = new Local(null, frameBase.register, false, frameBase.offset + sleb(b));
		} else if (op == OP_ADDR && expression.length == 5) {
			place = new Local(null, -1, false, (b.getInt() & 0xFFFFFFFFL) + dataOffset);
		}
		return b.hasRemaining() ? null : place;
	}

	private ByteBuffer section(Elf elf, String name) throws IOException {
		Elf.Section s = elf.getSectionByName(name);
		return s == null ? null : ByteBuffer.wrap(s.loadSectionData()).order(order);
	}

	/** Reads every unit of .debug_info; keeps its variables and subprograms. */
	private void read(ByteBuffer info, ByteBuffer abbrev) throws IOException {
		while (info.remaining() > 4) {
			int unit = info.position();
			long length = info.getInt() & 0xFFFFFFFFL;
			if (length >= 0xFFFFFFF0L) {
				throw new IOException("64-bit DWARF is not supported.");
			}
			int end = info.position() + (int) length;
			int version = info.getShort();
			int addressSize;
			long abbrevOffset;
			if (version >= 5) {
				info.get(); // unit type
				addressSize = info.get();
				abbrevOffset = info.getInt() & 0xFFFFFFFFL;
			} else {
				abbrevOffset = info.getInt() & 0xFFFFFFFFL;
				addressSize = info.get();
			}
			Map<Long, Abbreviation> abbreviations = abbreviations(abbrev, (int) abbrevOffset);
			Deque<Entry> parents = new ArrayDeque<Entry>();
			while (info.position() < end) {
				long offset = info.position();
				long code = uleb(info);
				if (code == 0) {
					parents.poll();
					continue;
				}
				Abbreviation a = abbreviations.get(code);
				if (a == null) {
					throw new IOException("Unknown DWARF abbreviation " + code);
				}
				Entry e = new Entry();
				e.tag = a.tag;
				for (long[] attribute : a.attributes) {
					Object value = value(info, (int) attribute[1], attribute[2], addressSize, version, unit);
					if (attribute[0] == AT_NAME && value instanceof String) {
						e.name = (String) value;
					} else if (attribute[0] == AT_TYPE && value instanceof Long) {
						e.type = (Long) value;
					} else if (attribute[0] == AT_MEMBER_LOCATION) {
						e.memberOffset = memberOffset(value);
					} else if (attribute[0] == AT_LOW_PC && value instanceof Long) {
						e.lowPc = (Long) value;
					} else if (attribute[0] == AT_HIGH_PC && value instanceof Long) {
						e.highPc = (Long) value;
						e.highPcIsLength = attribute[1] != 0x01; // a constant, not DW_FORM_addr
					} else if (attribute[0] == AT_LOCATION && value instanceof byte[] && ((byte[]) value).length > 0) {
						e.location = (byte[]) value;
					} else if (attribute[0] == AT_FRAME_BASE && value instanceof byte[] && ((byte[]) value).length > 0) {
						e.frameBase = (byte[]) value;
					}
				}
				entries.put(offset, e);
				if (!parents.isEmpty()) {
					parents.peek().children.add(e);
				}
				if (e.tag == TAG_VARIABLE) {
					variables.add(e);
				} else if (e.tag == TAG_SUBPROGRAM) {
					subprograms.add(e);
				}
				if (a.children) {
					parents.push(e);
				}
			}
			info.position(end);
		}
	}

	private Map<Long, Abbreviation> abbreviations(ByteBuffer abbrev, int offset) {
		Map<Long, Abbreviation> result = new HashMap<Long, Abbreviation>();
		abbrev.position(offset);
		long code;
		while (abbrev.hasRemaining() && (code = uleb(abbrev)) != 0) {
			Abbreviation a = new Abbreviation();
			a.tag = (int) uleb(abbrev);
			a.children = abbrev.get() != 0;
			long attribute;
			long form;
			do {
				attribute = uleb(abbrev);
				form = uleb(abbrev);
				long constant = form == 0x21 ? sleb(abbrev) : 0; // DW_FORM_implicit_const
				if (attribute != 0) {
					a.attributes.add(new long[] { attribute, form, constant });
				}
			} while (attribute != 0 || form != 0);
			result.put(code, a);
		}
		return result;
	}

	/**
	 * Reads one attribute value of the form: numbers and references (as section offsets) give a
	 * Long, strings a String, blocks a byte[]; forms this reader has no use for give null.
	 */
	private Object value(ByteBuffer b, int form, long constant, int addressSize, int version, int unit) throws IOException {
		switch (form) {
		case 0x01: // addr
			return addressSize == 8 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
		case 0x0b: // data1
		case 0x0c: // flag
			return (long) (b.get() & 0xFF);
		case 0x05: // data2
			return (long) (b.getShort() & 0xFFFF);
		case 0x06: // data4
		case 0x17: // sec_offset
			return b.getInt() & 0xFFFFFFFFL;
		case 0x07: // data8
			return b.getLong();
		case 0x0d: // sdata
			return sleb(b);
		case 0x0f: // udata
			return uleb(b);
		case 0x08: // string
			return string(b);
		case 0x0e: // strp
			int at = b.getInt();
			if (strings == null) {
				return null;
			}
			ByteBuffer s = strings.duplicate();
			s.position(at);
			return string(s);
		case 0x11: // ref1
			return unit + (long) (b.get() & 0xFF);
		case 0x12: // ref2
			return unit + (long) (b.getShort() & 0xFFFF);
		case 0x13: // ref4
			return unit + (b.getInt() & 0xFFFFFFFFL);
		case 0x14: // ref8
			return unit + b.getLong();
		case 0x15: // ref_udata
			return unit + uleb(b);
		case 0x10: // ref_addr
			return version == 2 && addressSize == 8 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
		case 0x0a: // block1
			return bytes(b, b.get() & 0xFF);
		case 0x03: // block2
			return bytes(b, b.getShort() & 0xFFFF);
		case 0x04: // block4
			return bytes(b, b.getInt());
		case 0x09: // block
		case 0x18: // exprloc
			return bytes(b, (int) uleb(b));
		case 0x19: // flag_present
			return 1L;
		case 0x21: // implicit_const
			return constant;
		case 0x16: // indirect
			return value(b, (int) uleb(b), constant, addressSize, version, unit);
		case 0x1a: // strx
		case 0x1b: // addrx
		case 0x22: // loclistx
		case 0x23: // rnglistx
			uleb(b);
			return null;
		case 0x25: // strx1
		case 0x29: // addrx1
			bytes(b, 1);
			return null;
		case 0x26: // strx2
		case 0x2a: // addrx2
			bytes(b, 2);
			return null;
		case 0x27: // strx3
		case 0x2b: // addrx3
			bytes(b, 3);
			return null;
		case 0x28: // strx4
		case 0x2c: // addrx4
		case 0x1c: // ref_sup4
		case 0x1d: // strp_sup
		case 0x1f: // line_strp
			bytes(b, 4);
			return null;
		case 0x20: // ref_sig8
			bytes(b, 8);
			return null;
		case 0x1e: // data16
			bytes(b, 16);
			return null;
		default:
			throw new IOException("Unknown DWARF form " + form);
		}
	}

	/** A member's offset: a constant, or a location expression that adds a constant. */
	private static long memberOffset(Object value) {
		if (value instanceof Long) {
			return (Long) value;
		}
		if (value instanceof byte[] && ((byte[]) value).length > 1 && ((byte[]) value)[0] == OP_PLUS_UCONST) {
			ByteBuffer b = ByteBuffer.wrap((byte[]) value);
			b.get();
			return uleb(b);
		}
		return 0;
	}

	/** The struct that the type entry names, through typedefs and qualifiers; null if none. */
	private Entry structure(long type) {
		Entry e = entries.get(type);
		while (e != null && (e.tag == TAG_TYPEDEF || e.tag == TAG_CONST || e.tag == TAG_VOLATILE)) {
			e = entries.get(e.type);
		}
		return e != null && e.tag == TAG_STRUCTURE ? e : null;
	}

	private void collect(String prefix, Entry struct, long base, Map<String, Long> out) {
		for (Entry m : struct.children) {
			if (m.tag == TAG_MEMBER && m.name != null) {
				out.put(prefix + m.name, base + m.memberOffset);
				Entry inner = structure(m.type);
				if (inner != null) {
					collect(prefix + m.name + ".", inner, base + m.memberOffset, out);
				}
			}
		}
	}

	private static byte[] bytes(ByteBuffer b, int n) {
		byte[] out = new byte[n];
		b.get(out);
		return out;
	}

	private static String string(ByteBuffer b) {
		int start = b.position();
		while (b.get() != 0) {
			// up to the terminating zero
		}
		byte[] out = new byte[b.position() - start - 1];
		b.position(start);
		b.get(out);
		b.get();
		return new String(out, StandardCharsets.UTF_8);
	}

	private static long uleb(ByteBuffer b) {
		long result = 0;
		int shift = 0;
		int v;
		do {
			v = b.get() & 0xFF;
			result |= (long) (v & 0x7F) << shift;
			shift += 7;
		} while ((v & 0x80) != 0);
		return result;
	}

	private static long sleb(ByteBuffer b) {
		long result = 0;
		int shift = 0;
		int v;
		do {
			v = b.get() & 0xFF;
			result |= (long) (v & 0x7F) << shift;
			shift += 7;
		} while ((v & 0x80) != 0);
		if (shift < 64 && (v & 0x40) != 0) {
			result |= -1L << shift;
		}
		return result;
	}
}
