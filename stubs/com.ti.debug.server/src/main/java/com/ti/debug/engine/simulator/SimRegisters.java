/*
 * Part of the stand-in for the debug server (the native server is not shipped): the registers
 * of a simulated CPU, as one group "Core Registers" of 32-bit registers without bitfields.
 * A register's expression is its name, which the expression evaluator reads and writes.
 */
package com.ti.debug.engine.simulator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspRegister;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterAccess;
import com.ti.debug.engine.IRegisterBitfield;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.IRegisterGroupElement;
import com.ti.debug.engine.IRegisterSearchResult;
import com.ti.debug.engine.IRegisterServer;
import com.ti.debug.engine.events.data.IRegisterAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

final class SimRegisters implements IRegisterServer, IRegisterAccess {

	private final SimTarget target;
	private final Group core = new Group();

	SimRegisters(SimTarget target) {
		this.target = target;
	}

	private final class Group implements IRegisterGroup, IRegisterGroupElement {
		private final List<IRegister> registers = new ArrayList<IRegister>();

		Group() {
			for (int i = 0; i < SimTarget.REGISTER_NAMES.length; i++) {
				registers.add(new Reg(this, i));
			}
		}

		public String getName() {
			return "Core Registers";
		}

		public String getAlias() {
			return getName();
		}

		public String getDescription() {
			return "Registers of " + target.name;
		}

		public int getIndexInParent() {
			return 0;
		}

		public IRegisterGroupElement getParent() {
			return null;
		}

		public List<IRegister> getRegisters() {
			return registers;
		}

		public List<IRegisterGroup> getSubGroups() {
			return Collections.emptyList();
		}

		public boolean isMemoryMappedRegister() {
			return false;
		}
	}

	private static final class Reg implements IRegister, IRegisterGroupElement {
		private final Group group;
		private final int index;

		Reg(Group group, int index) {
			this.group = group;
			this.index = index;
		}

		public String getName() {
			return SimTarget.REGISTER_NAMES[index];
		}

		public String getAlias() {
			return getName();
		}

		public String getDescription() {
			return getName();
		}

		public String getExpression() {
			return getName();
		}

		public long getAddress() {
			return 0;
		}

		public int getPage() {
			return 0;
		}

		public int getBitLength() {
			return 32;
		}

		public List<IRegisterBitfield> getBitfields() {
			return Collections.emptyList();
		}

		public int getIndexInParent() {
			return index;
		}

		public IRegisterGroupElement getParent() {
			return group;
		}

		public List<IRegisterGroup> getSubGroups() {
			return Collections.emptyList();
		}

		public boolean isMemoryMappedRegister() {
			return false;
		}

		public boolean isReadable() {
			return true;
		}

		public boolean isWriteable() {
			return true;
		}
	}

	public List<IRegisterGroup> getGroups() {
		return Collections.<IRegisterGroup>singletonList(core);
	}

	/** Finds groups and registers whose name contains (or, if exact, equals) the text. */
	public List<IRegisterSearchResult> search(String text, boolean exact) {
		List<IRegisterSearchResult> out = new ArrayList<IRegisterSearchResult>();
		if (matches(core.getName(), text, exact)) {
			out.add(result(core, null));
		}
		for (IRegister r : core.getRegisters()) {
			if (matches(r.getName(), text, exact)) {
				out.add(result(null, r));
			}
		}
		return out;
	}

	private static boolean matches(String name, String text, boolean exact) {
		return exact ? name.equalsIgnoreCase(text) : name.toLowerCase().contains(text.toLowerCase());
	}

	private static IRegisterSearchResult result(final IRegisterGroup group, final IRegister register) {
		return new IRegisterSearchResult() {
			public IRegisterBitfield getBitfield() {
				return null;
			}

			public IRegisterGroup getGroup() {
				return group;
			}

			public IRegister getRegister() {
				return register;
			}

			public ResultType getResultType() {
				return register != null ? ResultType.REGISTER_TYPE : ResultType.GROUP_TYPE;
			}
		};
	}

	/** Writes "name = 0xvalue" lines for the registers of the groups to the file. */
	public ICancelable saveRegistersByGroup(File file, List<IRegisterGroup> groups, IStringEventListener listener) {
		target.checkConnected();
		StringBuilder sb = new StringBuilder();
		for (IRegisterGroup g : groups) {
			for (IRegister r : g.getRegisters()) {
				sb.append(r.getName()).append(" = 0x")
						.append(Long.toHexString(target.getRegister(SimTarget.registerIndex(r.getName())))).append('\n');
			}
		}
		String error = null;
		try {
			Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			error = "Cannot write " + file + ": " + e.getMessage();
		}
		final String result = error;
		target.app.post(() -> listener.onEvent(result));
		return new SimData.Done();
	}

	public void requestRegisterRead(final IDspRegister register, final IObjectEventListener<?> listener) {
		target.checkConnected();
		final IRegisterAccessEventData data = new IRegisterAccessEventData() {
			public IDspRegister getRegister() {
				return register;
			}

			public boolean wasRequestAborted() {
				return false;
			}
		};
		target.app.post(() -> {
			@SuppressWarnings("unchecked")
			IObjectEventListener<Object> l = (IObjectEventListener<Object>) listener;
			l.onEvent(data);
		});
	}
}
