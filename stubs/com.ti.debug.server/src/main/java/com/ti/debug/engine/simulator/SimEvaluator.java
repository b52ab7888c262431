/*
 * Part of the stand-in for the debug server (the native server is not shipped): the expression
 * evaluator of a simulated CPU. It understands numbers (decimal or 0x hexadecimal), register
 * names, loaded symbols (struct members as variable.member; in a call frame, its parameters and
 * locals first), &symbol, *address (a 32-bit word of page 1), sums and differences of these, an assignment "place = expression", and the GEL
 * calls GEL_GetTargetVoltage() (the simulated supply, in mV), GEL_SecureDevice() (marks the
 * CPU secured) and the pin and port connections (GEL_PinConnect, GEL_PinDisconnect,
 * GEL_PortConnect, GEL_PortDisconnect), which the CPU records; GEL_LoadGel("file") loads a GEL
 * file, and a call "function()" of a function of the loaded GEL files evaluates its statements (see
 * SimGel).
 */
package com.ti.debug.engine.simulator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.ICallFrame;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

final class SimEvaluator implements IExpressionEvaluator {

	/** Supply voltage of the simulated target in mV. */
	static final int SUPPLY_MILLIVOLTS = 3300;

	private final SimTarget target;

	/** The GEL files loaded on the CPU (GEL_LoadGel("file")), in the order loaded. */
	private final List<String> gelFiles = new ArrayList<String>();

	SimEvaluator(SimTarget target) {
		this.target = target;
	}

	public ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener) {
		return requestEvaluation(expression, (ICallFrame) null, listener);
	}

	public ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag) {
		return requestEvaluation(expression, listener);
	}

	public ICancelable requestEvaluation(String expression, ICallFrame frame, IObjectEventListener<IExpressionEvaluationData> listener) {
		final IExpressionEvaluationData result = evaluate(expression, frame instanceof SimStack.Frame ? (SimStack.Frame) frame : null);
		target.app.post(() -> listener.onEvent(result));
		return new SimData.Done();
	}

	public ICancelable requestEvaluation(String expression, ICallFrame frame, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag) {
		return requestEvaluation(expression, frame, listener);
	}

	/** Completions: the registers and loaded symbols that start with the last word typed. */
	public List<IAutoCompleteEntry> greedyAutoComplete(String text) {
		int i = text.length();
		while (i > 0 && (Character.isJavaIdentifierPart(text.charAt(i - 1)))) {
			i--;
		}
		final String head = text.substring(0, i);
		String word = text.substring(i);
		List<String> names = new ArrayList<String>();
		for (String r : SimTarget.REGISTER_NAMES) {
			names.add(r);
		}
		synchronized (target) {
			names.addAll(target.symbols.keySet());
		}
		List<IAutoCompleteEntry> out = new ArrayList<IAutoCompleteEntry>();
		for (final String n : names) {
			if (n.startsWith(word)) {
				out.add(new IAutoCompleteEntry() {
					public String getReplacedExpression() {
						return head + n;
					}

					public String getSelection() {
						return n;
					}
				});
			}
		}
		return out;
	}

	/** Evaluates the expression, in the frame's scope if there is a frame. */
	IExpressionEvaluationData evaluate(String expression, SimStack.Frame frame) {
		String e = expression.trim();
		try {
			if (e.startsWith("GEL_LoadGel(") && e.endsWith(")")) {
				String file = e.substring(12, e.length() - 1).trim().replaceAll("^\"|\"$", "");
				if (!new java.io.File(file).isFile()) {
					return new SimData.Evaluation(expression, "Cannot open the GEL file " + file, null, false);
				}
				synchronized (gelFiles) {
					gelFiles.remove(file);
					gelFiles.add(file);
				}
				// its functions are the evaluator's, its hotmenu items those of the CPU's GEL menu
				target.app.post(() -> target.onNewSymbols.fire(true));
				return new SimData.Evaluation(expression, null, constant(0), false);
			}
			String function = e.matches("\\w+\\s*\\(\\s*\\)") ? e.substring(0, e.indexOf('(')).trim() : null;
			String body = function != null ? new SimGel(gelFiles()).functions.get(function) : null;
			if (body != null) {
				boolean wrote = false;
				for (String statement : SimGel.statements(body)) {
					IExpressionEvaluationData result = evaluate(statement, frame);
					if (result.getErrorMessage() != null) {
						return new SimData.Evaluation(expression, result.getErrorMessage(), null, wrote);
					}
					wrote |= result.accessedTargetWrite();
				}
				return new SimData.Evaluation(expression, null, constant(0), wrote);
			}
			if (!target.isConnected()) {
				return new SimData.Evaluation(expression, "Target is not connected.", null, false);
			}
			if (e.equals("GEL_GetTargetVoltage()")) {
				return new SimData.Evaluation(expression, null, constant(SUPPLY_MILLIVOLTS), false);
			}
			if (e.equals("GEL_SecureDevice()")) {
				synchronized (target) {
					target.secured = true;
				}
				target.app.post(() -> target.onSecureStatusChanged.fire());
				return new SimData.Evaluation(expression, null, constant(0), true);
			}
			if (e.startsWith("GEL_Pin") || e.startsWith("GEL_Port")) {
				connection(e);
				return new SimData.Evaluation(expression, null, constant(0), true);
			}
			int eq = e.indexOf('=');
			if (eq > 0 && e.indexOf('=', eq + 1) < 0) {
				SimSymbols.LValue place = term(e.substring(0, eq).trim(), frame);
				long value = sum(e.substring(eq + 1), frame);
				place.write(value);
				return new SimData.Evaluation(expression, null, place, true);
			}
			if (e.matches("[-+]|.*[-+].*") && !e.matches("[-+]?\\w+")) {
				return new SimData.Evaluation(expression, null, constant(sum(e, frame)), false);
			}
			return new SimData.Evaluation(expression, null, term(e, frame), false);
		} catch (IllegalArgumentException ex) {
			return new SimData.Evaluation(expression, ex.getMessage(), null, false);
		}
	}

	String[] gelFiles() {
		synchronized (gelFiles) {
			return gelFiles.toArray(new String[0]);
		}
	}

	/**
	 * GEL_PinConnect(pin, file), GEL_PinDisconnect(pin), GEL_PortConnect(address, page, length,
	 * file, direction (0 read, 1 write), no rewind) and GEL_PortDisconnect(address, page): the CPU
	 * keeps each pin's and each port's (address and page) file. A file to read from must exist;
	 * what is not connected can't be disconnected.
	 */
	private void connection(String call) {
		int open = call.indexOf('(');
		if (open < 0 || !call.endsWith(")")) {
			throw new IllegalArgumentException("Syntax error: " + call);
		}
		String name = call.substring(0, open).trim();
		List<String> args = arguments(call.substring(open + 1, call.length() - 1));
		int count = name.equals("GEL_PortConnect") ? 6 : name.equals("GEL_PinConnect") || name.equals("GEL_PortDisconnect") ? 2 : 1;
		if (args.size() != count) {
			throw new IllegalArgumentException(name + " takes " + count + " arguments.");
		}
		synchronized (target) {
			if (name.equals("GEL_PinConnect")) {
				target.pins.put(string(args.get(0)), readable(string(args.get(1))));
			} else if (name.equals("GEL_PinDisconnect")) {
				if (target.pins.remove(string(args.get(0))) == null) {
					throw new IllegalArgumentException("Pin " + string(args.get(0)) + " is not connected.");
				}
			} else if (name.equals("GEL_PortConnect")) {
				String file = string(args.get(3));
				target.ports.put(sum(args.get(0), null) + "@" + sum(args.get(1), null), sum(args.get(4), null) == 0 ? readable(file) : file);
			} else if (name.equals("GEL_PortDisconnect")) {
				if (target.ports.remove(sum(args.get(0), null) + "@" + sum(args.get(1), null)) == null) {
					throw new IllegalArgumentException("No port is connected at " + args.get(0) + ".");
				}
			} else {
				throw new IllegalArgumentException("identifier not found: " + name);
			}
		}
	}

	private static String readable(String file) {
		if (!new File(file).isFile()) {
			throw new IllegalArgumentException("Cannot open file " + file + ".");
		}
		return file;
	}

	/** The arguments of a call, split at the commas outside quoted strings. */
	private static List<String> arguments(String text) {
		List<String> args = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && quoted) {
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				args.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		if (!text.trim().isEmpty()) {
			args.add(text.substring(start).trim());
		}
		return args;
	}

	/** The text of a quoted string argument. */
	private static String string(String arg) {
		if (arg.length() < 2 || !arg.startsWith("\"") || !arg.endsWith("\"")) {
			throw new IllegalArgumentException("Not a string: " + arg);
		}
		return arg.substring(1, arg.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
	}

	private SimSymbols.LValue constant(long value) {
		return new SimSymbols.LValue(target, "", value, SimSymbols.LValue.CONSTANT, false);
	}

	private long sum(String e, SimStack.Frame frame) {
		long total = 0;
		int sign = 1;
		int start = 0;
		String s = e.trim();
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || ((s.charAt(i) == '+' || s.charAt(i) == '-') && i > start)) {
				total += sign * term(s.substring(start, i).trim(), frame).read();
				if (i < s.length()) {
					sign = s.charAt(i) == '-' ? -1 : 1;
				}
				start = i + 1;
			} else if ((s.charAt(i) == '+' || s.charAt(i) == '-') && i == start) {
				sign = s.charAt(i) == '-' ? -sign : sign;
				start = i + 1;
			}
		}
		return total;
	}

	private SimSymbols.LValue term(String t, SimStack.Frame frame) {
		if (t.isEmpty()) {
			throw new IllegalArgumentException("Missing operand.");
		}
		if (t.startsWith("(") && t.endsWith(")")) {
			return constant(sum(t.substring(1, t.length() - 1), frame));
		}
		if (t.startsWith("*")) {
			long address = sum(t.substring(1), frame);
			return new SimSymbols.LValue(target, t, address, -1, false);
		}
		if (t.startsWith("&")) {
			SimSymbols.Symbol s = symbol(t.substring(1).trim());
			return constant(s.address);
		}
		if (Character.isDigit(t.charAt(0))) {
			try {
				return constant(t.startsWith("0x") || t.startsWith("0X") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t));
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Not a number: " + t);
			}
		}
		int r = SimTarget.registerIndex(t);
		if (r >= 0) {
			return new SimSymbols.LValue(target, t, 0, r, false);
		}
		SimSymbols.LValue local = frame == null ? null : frame.local(t);
		if (local != null) {
			return local;
		}
		SimSymbols.Symbol s = symbol(t);
		return (SimSymbols.LValue) s.getLValue();
	}

	private SimSymbols.Symbol symbol(String name) {
		SimSymbols.Symbol s;
		synchronized (target) {
			s = target.symbols.get(name);
		}
		if (s == null) {
			throw new IllegalArgumentException("identifier not found: " + name);
		}
		return s;
	}
}
