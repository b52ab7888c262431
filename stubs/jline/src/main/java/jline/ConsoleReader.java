/*
 * Stand-in: fills the members that the scripting console calls and jline 0.9.94's ConsoleReader lacks (a listener
 * for the console widget, and clearing the line). Everything else is the served ConsoleReader, renamed
 * ServedConsoleReader by this folder's build. On an UnsupportedTerminal (the console widget's), the reader edits the
 * line itself: it echoes, keeps the history and completes, and reads the widget's arrow, home and end keys.
 */
package jline;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleReader extends ServedConsoleReader {

	/** The widget behind the reader: its size, and the bounds of an update that it draws at once. */
	public interface IConsoleReaderListener {
		void beginUpdate();

		void endUpdate();

		int getTerminalHeight();

		int getTerminalWidth();
	}

	private final CopyOnWriteArrayList<IConsoleReaderListener> listeners = new CopyOnWriteArrayList<IConsoleReaderListener>();

	public ConsoleReader(InputStream in, Writer out, InputStream bindings, Terminal term) throws IOException {
		super(in, out, bindings, term instanceof UnsupportedTerminal ? new WidgetTerminal() : term);
	}

	/** The console widget: it does not echo, and it sends its keys as ESC '[' and a letter, read as the keys the
	 * default bindings give those moves. */
	private static final class WidgetTerminal extends UnsupportedTerminal {
		@Override
		public boolean isSupported() {
			// jline's own UnsupportedTerminal answers false here, which makes readLine read the
			// raw line without echo, history or completion.
			return true;
		}

		@Override
		public boolean getEcho() {
			return false;
		}

		@Override
		public int readVirtualKey(InputStream in) throws IOException {
			int c = readCharacter(in);
			if (c != 27) {
				return c;
			}
			c = readCharacter(in);
			if (c != '[') {
				return c;
			}
			switch (readCharacter(in)) {
			case 'A':
				return CTRL_P;
			case 'B':
				return CTRL_N;
			case 'C':
				return CTRL_F;
			case 'D':
				return CTRL_B;
			case 'H':
				return CTRL_A;
			case 'F':
				return CTRL_E;
			default:
				return 0;
			}
		}
	}

	public void addListener(IConsoleReaderListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(IConsoleReaderListener listener) {
		listeners.remove(listener);
	}

	/** Deletes the whole line being typed. */
	public void clearLine() {
		try {
			setCursorPosition(0);
			killLine();
			flushConsole();
		} catch (IOException e) {
			// the widget's stream does not fail
		}
	}

	@Override
	public int getTermwidth() {
		// A listener's positive width (and below, height) wins over the terminal's; jline's
		// ConsoleReader asks only its terminal.
		for (IConsoleReaderListener listener : listeners) {
			if (listener.getTerminalWidth() > 0) {
				return listener.getTerminalWidth();
			}
		}
		return super.getTermwidth();
	}

	@Override
	public int getTermheight() {
		for (IConsoleReaderListener listener : listeners) {
			if (listener.getTerminalHeight() > 0) {
				return listener.getTerminalHeight();
			}
		}
		return super.getTermheight();
	}

	@Override
	public void printColumns(Collection stuff) throws IOException {
		beginUpdate();
		try {
			super.printColumns(stuff);
		} finally {
			endUpdate();
		}
	}

	@Override
	public boolean clearScreen() throws IOException {
		beginUpdate();
		try {
			return super.clearScreen();
		} finally {
			endUpdate();
		}
	}

	private void beginUpdate() {
		for (IConsoleReaderListener listener : listeners) {
			listener.beginUpdate();
		}
	}

	private void endUpdate() {
		for (IConsoleReaderListener listener : listeners) {
			listener.endUpdate();
		}
	}
}
