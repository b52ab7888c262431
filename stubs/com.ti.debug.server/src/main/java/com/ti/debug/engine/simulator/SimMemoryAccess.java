/*
 * Part of the stand-in for the debug server (the native server is not shipped): memory access
 * of a simulated CPU. A block (IDspMemory) holds a number of bytes starting at an address of
 * a page; reading fills it from the target's memory, writing stores it there. A register's
 * block holds one unit, the register's value, read from and written to the register. Memory
 * files are read and written as one hexadecimal byte per line.
 */
package com.ti.debug.engine.simulator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

final class SimMemoryAccess implements IMemoryAccess {

	private final SimTarget target;

	SimMemoryAccess(SimTarget target) {
		this.target = target;
	}

	/** A block of target memory. */
	final class Block implements IDspMemory {
		final long address;
		final short page;
		final int[] bytes;
		/** The register's index for a register's block, else -1. */
		final int register;
		private boolean disposed;

		Block(long address, int length, short page) {
			this(address, length, page, -1);
		}

		Block(long address, int length, short page, int register) {
			this.address = address;
			this.page = page;
			this.bytes = new int[length];
			this.register = register;
		}

		public int getDspValue(IDspValue value, int index) {
			((SimValue) value).assignLong(register >= 0 ? bytes[index] & 0xFFFFFFFFL : bytes[index]);
			return 0;
		}

		public void setDspValue(IDspValue value, int index) {
			bytes[index] = (int) (register >= 0 ? value.toLongLong() : value.toLongLong() & 0xFF);
		}

		public String getErrorString(int index, boolean flag) {
			return "";
		}

		public int getLength() {
			return bytes.length;
		}

		public long getMemByAddr(IDspValue at) {
			return bytes[(int) (at.toLongLong() - address)];
		}

		/** Every unit of the block from index on into out[0]; the returned array holds the errors. */
		public int[] getValues(IDspValue type, int index, long[][] out) {
			out[0] = new long[bytes.length - index];
			for (int i = index; i < bytes.length; i++) {
				out[0][i - index] = bytes[i];
			}
			return new int[0];
		}

		public boolean isDisposed() {
			return disposed;
		}

		public void dispose() {
			disposed = true;
		}
	}

	public IDspMemory createDspMemory(IDspValue address, int length, short page) {
		return new Block(address.toLongLong(), length, page);
	}

	public IDspMemory createDspMemory(IRegister register) {
		int index = SimTarget.registerIndex(register.getName());
		return index >= 0 ? new Block(register.getAddress(), 1, (short) register.getPage(), index)
				: new Block(register.getAddress(), register.getBitLength() / 8, (short) register.getPage());
	}

	public IDspValue createDspValue(IDspValue.Type type, long value) {
		return new SimValue(type, value);
	}

	public List<IDspValue.SupportedType> getSupportedTypes(int page) {
		List<IDspValue.SupportedType> types = new ArrayList<IDspValue.SupportedType>();
		for (IDspValue.Type t : Arrays.asList(IDspValue.Type.UDATA8, IDspValue.Type.UDATA16, IDspValue.Type.UDATA32,
				IDspValue.Type.DATA32, IDspValue.Type.IEEE_FLOAT)) {
			types.add(new IDspValue.SupportedType(t, t.name()));
		}
		return types;
	}

	public ICancelable requestMemoryRead(final IDspMemory memory, final IObjectEventListener<IMemoryAccessEventData> listener) {
		target.checkConnected();
		Block b = (Block) memory;
		if (b.register >= 0) {
			b.bytes[0] = (int) target.getRegister(b.register);
		} else {
			for (int i = 0; i < b.bytes.length; i++) {
				b.bytes[i] = target.readByte(b.page, b.address + i);
			}
		}
		target.app.post(() -> listener.onEvent(new SimData.MemoryAccess(memory)));
		return new SimData.Done();
	}

	public ICancelable requestMemoryWrite(final IDspMemory memory, final IObjectEventListener<IMemoryAccessEventData> listener) {
		target.checkConnected();
		Block b = (Block) memory;
		if (b.register >= 0) {
			target.setRegister(b.register, b.bytes[0] & 0xFFFFFFFFL);
		} else {
			for (int i = 0; i < b.bytes.length; i++) {
				target.writeByte(b.page, b.address + i, b.bytes[i]);
			}
		}
		target.app.post(() -> {
			listener.onEvent(new SimData.MemoryAccess(memory));
			target.onRefreshWithReason.fire(new SimData.Refresh(IRefreshEventData.RefreshReason.TargetWrite));
		});
		return new SimData.Done();
	}

	public void requestMemoryFill(IDspValue address, int page, int length, IDspValue value, IStringEventListener listener) {
		target.checkConnected();
		for (int i = 0; i < length; i++) {
			target.writeByte(page, address.toLongLong() + i, (int) value.toLongLong());
		}
		done(listener, null);
	}

	private void done(final IStringEventListener listener, final String error) {
		target.app.post(() -> {
			listener.onEvent(error);
			if (error == null) {
				target.onRefreshWithReason.fire(new SimData.Refresh(IRefreshEventData.RefreshReason.TargetWrite));
			}
		});
	}

	private void load(IDspValue address, int page, int length, String file, IStringEventListener listener) {
		target.checkConnected();
		try {
			List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
			int n = length > 0 ? Math.min(length, lines.size()) : lines.size();
			for (int i = 0; i < n; i++) {
				target.writeByte(page, address.toLongLong() + i, Integer.parseInt(lines.get(i).trim(), 16));
			}
			done(listener, null);
		} catch (IOException | NumberFormatException e) {
			done(listener, "Cannot load " + file + ": " + e.getMessage());
		}
	}

	private void save(IDspValue address, int page, int length, String file, IStringEventListener listener) {
		target.checkConnected();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02X%n", target.readByte(page, address.toLongLong() + i)));
		}
		try {
			Files.write(Paths.get(file), sb.toString().getBytes(StandardCharsets.UTF_8));
			target.app.post(() -> listener.onEvent(null));
		} catch (IOException e) {
			target.app.post(() -> listener.onEvent("Cannot save " + file + ": " + e.getMessage()));
		}
	}

	public void requestMemoryLoad(IDspValue address, int page, int length, String file, IStringEventListener listener) {
		load(address, page, length, file, listener);
	}

	public void requestMemoryLoadData(IDspValue address, int page, int length, String file, IStringEventListener listener) {
		load(address, page, length, file, listener);
	}

	/**
	 * unitSize and swap are ignored in this stub and the file is read as text lines of hex bytes
	 * up to its end, unlike the debug server, which loads a raw binary file in units of that size,
	 * byte-swapped when swap is set.
	 */
	public void requestMemoryLoadRaw(IDspValue address, int page, String file, int unitSize, boolean swap, IStringEventListener listener) {
		load(address, page, 0, file, listener);
	}

	public void requestMemorySaveBin(IDspValue address, int page, int length, String file, IStringEventListener listener) {
		save(address, page, length, file, listener);
	}

	/**
	 * This stub ignores format and the flag and always writes hex byte lines, unlike the debug
	 * server, which writes the data in the requested format.
	 */
	public void requestMemorySaveData(IDspValue address, int page, int length, String file, int format, boolean flag, IStringEventListener listener) {
		save(address, page, length, file, listener);
	}

	/**
	 * unitSize and swap are ignored here and the output is text, unlike the debug server, which
	 * writes raw binary units, swapped when asked.
	 */
	public void requestMemorySaveRaw(IDspValue address, int page, int length, String file, int unitSize, boolean swap, IStringEventListener listener) {
		save(address, page, length, file, listener);
	}

	/**
	 * This stub always reports an error and writes nothing, unlike the debug server, which saves
	 * the given address ranges as an object file.
	 */
	public void requestMemorySaveCoff(String file, int page, long[] addresses, int[] lengths, IStringEventListener listener) {
		target.app.post(() -> listener.onEvent("The simulated target cannot write object files."));
	}
}
