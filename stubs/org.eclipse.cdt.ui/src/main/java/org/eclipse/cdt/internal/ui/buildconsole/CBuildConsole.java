/*
 * Stand-in for CDT UI's build console (org.eclipse.cdt.internal.ui.buildconsole.CBuildConsole), the console that
 * CCorePlugin.getConsole() gives the builds in the workbench: what a build of a project writes shows in the
 * platform's Console view, on the project's build console, which each start clears and brings to the front.
 */
package org.eclipse.cdt.internal.ui.buildconsole;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;

public class CBuildConsole implements IConsole {
	private BuildConsole console;
	private ConsoleOutputStream out;
	private ConsoleOutputStream err;

	/** Writes what it is given, decoded in the platform's charset, at the end of the build console. */
	private class Stream extends ConsoleOutputStream {
		private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		/** The bytes of a character that the last write did not finish. */
		private ByteBuffer pending = ByteBuffer.allocate(0);

		@Override
		public synchronized void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			ByteBuffer in = ByteBuffer.allocate(pending.remaining() + len);
			in.put(pending).put(b, off, len).flip();
			CharBuffer chars = CharBuffer.allocate(in.remaining());
			decoder.decode(in, chars, false);
			pending = in;
			console.append(chars.flip().toString());
		}

		@Override
		public synchronized void write(String msg) {
			console.append(msg);
		}
	}

	@Override
	public void start(IProject project) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		String name = "CDT Build Console [" + project.getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		for (org.eclipse.ui.console.IConsole c : manager.getConsoles()) {
			if (c instanceof BuildConsole && c.getName().equals(name)) {
				console = (BuildConsole) c;
			}
		}
		if (console == null) {
			console = new BuildConsole(name);
			manager.addConsoles(new org.eclipse.ui.console.IConsole[] { console });
		}
		console.clear();
		manager.showConsoleView(console);
		out = new Stream();
		err = new Stream();
	}

	@Override
	public ConsoleOutputStream getOutputStream() {
		return out;
	}

	/**
	 * Info text goes to the output stream here, so it looks the same as output; CDT's build
	 * console shows info, output and errors each in its own color.
	 */
	@Override
	public ConsoleOutputStream getInfoStream() {
		return out;
	}

	@Override
	public ConsoleOutputStream getErrorStream() {
		return err;
	}
}
