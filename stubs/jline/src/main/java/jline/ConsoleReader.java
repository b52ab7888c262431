/*
 * Stand-in: fills the members that the scripting console calls and jline 0.9.94's ConsoleReader lacks (a listener
 * for the console widget, and clearing the line). Everything else is the served ConsoleReader, renamed
 * ServedConsoleReader by this folder's build.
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
		super(in, out, bindings, term);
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
