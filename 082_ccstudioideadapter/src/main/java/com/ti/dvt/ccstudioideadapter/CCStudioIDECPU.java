package com.ti.dvt.ccstudioideadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

/**
 * A CPU of the debugger: the debug server's task of a debug session. Expressions and memory
 * are read through the task, waiting for the server's answer; the task's halt, run, program
 * load and console output become the CPU's events.
 */
public class CCStudioIDECPU implements IDECPU
{
	/** How long a read waits for the debug server. */
	private static final long TIMEOUT_SECONDS = 10;

	private final CCStudioIDE ide;
	private final IDspTask task;
	private final CCStudioIDECPUAdapter adapter;
	/**
	 * Created on first use by user().
	 */
	private IDspUser user;
	private final ArrayList<IIDECPUEventListener> eventListeners = new ArrayList<IIDECPUEventListener>();
	private final ArrayList<IIDECPUStdoutListener> stdoutListeners = new ArrayList<IIDECPUStdoutListener>();
	private final ArrayList<IIDECPUProbeHitListener> probeListeners = new ArrayList<IIDECPUProbeHitListener>();
	private final HashMap<String, IIDECPUProbeHitListener> views = new HashMap<String, IIDECPUProbeHitListener>();

	public CCStudioIDECPU(CCStudioIDE ide, IDspTask task)
	{
		this.ide = ide;
		this.task = task;
		this.adapter = new CCStudioIDECPUAdapter(task);
	}

	/** @return the task's user, listening to its events from the first call on */
	synchronized IDspUser user()
	{
		// Created once, and its listeners are added only here, so each task event fires once per
		// CPU.
		if (user == null)
		{
			user = task.createDspUser();
			user.onHalt().addIObjectEventListener(data -> fire(EVENT_HALTED));
			user.onRunning().addISimpleEventListener(() -> fire(EVENT_RUNNING));
			user.onFileLoaded().addIObjectEventListener(data -> fire(EVENT_PROGRAM_LOADED));
			user.onStdOut().addIStringEventListener(text -> {
				// A copy, so a listener can remove itself while being told.
				for (IIDECPUStdoutListener l : copy(stdoutListeners))
					l.onIDECPUStdout(text);
			});
		}
		return user;
	}

	public String getName()
	{
		return task.getName();
	}

	/** @return the name of the debug session's CPU, the same as getName */
	public String getCPU()
	{
		return task.getName();
	}

	public IDE getIDE()
	{
		return ide;
	}

	public Object getIDECPUAdapter()
	{
		return adapter;
	}

	public boolean isTargetConnected()
	{
		ITargetConnection c = task.getTargetConnection();
		return c != null && c.getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
	}

	public boolean isTargetSuspended()
	{
		ITargetState s = task.getTargetState();
		return s != null && s.getExecutionState() == ITargetState.ExecutionState.HALTED;
	}

	public String[] getMemoryPages()
	{
		IDspUser u = user();
		// Page numbers run from 0 to numberOfMemoryPages() - 1, passed as a short.
		String[] pages = new String[u.numberOfMemoryPages()];
		for (short i = 0; i < pages.length; i++)
			pages[i] = u.nameOfMemoryPage(i);
		return pages;
	}

	public int evaluate(String expression, long[] result, StringBuffer type)
	{
		return evaluate(expression, result, type, -1);
	}

	/**
	 * @return 0 on success, the server's error code when the expression fails, -1 when the
	 *         server does not answer in time
	 */
	public int evaluate(String expression, long[] result, StringBuffer type, int page)
	{
		final IExpressionEvaluationData[] answer = new IExpressionEvaluationData[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The answer comes on another thread; the latch makes this call wait for it, at most
		// TIMEOUT_SECONDS.
		task.getExpressionEvaluator().requestEvaluation(expression, data -> {
			answer[0] = data;
			done.countDown();
		});
		// -1 also when the wait is interrupted.
		if (!await(done) || answer[0] == null)
			return -1;
		if (answer[0].getErrorCode() != 0)
			return answer[0].getErrorCode();
		ILValue lv = answer[0].getLValue();
		// An expression without a value counts as failed.
		if (lv == null || !lv.hasValue())
			return -1;
		// Only result[0] is written; the caller must pass at least one element.
		result[0] = lv.getValue().getDspValue().toLongLong();
		// The type's name is appended to what type already holds.
		if (type != null && lv.getType() != null)
			type.append(lv.getType().getString());
		return 0;
	}

	public int getWordSizeInBits(short page)
	{
		return user().wordSizeInBits(page);
	}

	/**
	 * Reads buffer.length words of rwType bits, each made of addressable units in the target's
	 * byte order.
	 * @return 0 on success, -1 when the read fails
	 */
	public int readMemory(long address, short page, int rwType, int[] buffer)
	{
		// A page reporting 0 or fewer bits per unit is read as 8-bit units.
		int unitBits = user().addressableDataSizeInBits(page);
		if (unitBits <= 0)
			unitBits = 8;
		// E.g. rwType 32 with 8-bit units gives 4 units a word; a word narrower than a unit still
		// takes one unit.
		int unitsPerWord = Math.max(1, rwType / unitBits);
		IMemoryAccess access = task.getMemoryAccess();
		IDspValue at = access.createDspValue(IDspValue.Type.ULONG, address);
		// The read covers every word's units, e.g. 10 words of 4 units is 40 units.
		IDspMemory memory = access.createDspMemory(at, buffer.length * unitsPerWord, page);
		final IMemoryAccessEventData[] answer = new IMemoryAccessEventData[1];
		final CountDownLatch done = new CountDownLatch(1);
		try
		{
			// A request refused at once fails the read instead of waiting out the time-out.
			access.requestMemoryRead(memory, data -> {
				answer[0] = data;
				done.countDown();
			});
		}
		catch (RuntimeException e)
		{
			return -1;
		}
		if (!await(done) || answer[0] == null || answer[0].wasRequestAborted())
			return -1;
		long[][] units = new long[1][];
		answer[0].getMemory().getValues(at, 0, units);
		boolean bigEndian = task.isBigEndian(page);
		// Keeps a unit's low unitBits bits; at 64 bits or more it keeps all, since 1L << 64 shifts
		// by 0 in Java.
		long mask = unitBits >= 64 ? -1L : (1L << unitBits) - 1;
		for (int w = 0; w < buffer.length; w++)
		{
			long word = 0;
			for (int u = 0; u < unitsPerWord; u++)
			{
				// Big-endian takes a word's units first to last, little-endian last to first:
				// units 0x12, 0x34 make 0x1234 big-endian, 0x3412 little-endian.
				int i = w * unitsPerWord + (bigEndian ? u : unitsPerWord - 1 - u);
				word = (word << unitBits) | (units[0][i] & mask);
			}
			// A word wider than 32 bits keeps only its low 32 bits.
			buffer[w] = (int) word;
		}
		return 0;
	}

	/**
	 * Finds a source file of the loaded program: the name as given when it exists, else in the
	 * folders of the program files.
	 * @return 0 when found
	 */
	public int getSourcePathName(String fileName, StringBuffer fullPathName)
	{
		if (fileName == null)
			return -1;
		File f = new File(fileName);
		// A name that already leads to a file is taken as it is, a relative one against the
		// working directory.
		if (f.isFile())
		{
			fullPathName.append(f.getAbsolutePath());
			return 0;
		}
		for (IDESymbolFile symbolFile : getSymbolFileList())
		{
			// Only the name's last part is looked up, next to each program file.
			File candidate = new File(new File(symbolFile.getFileName()).getParentFile(), f.getName());
			if (candidate.isFile())
			{
				fullPathName.append(candidate.getAbsolutePath());
				return 0;
			}
		}
		return -1;
	}

	/** @return the program files; the debug server does not name them, so none */
	public IDESymbolFile[] getSymbolFileList()
	{
		return new IDESymbolFile[0];
	}

	public void probePointEndRefresh()
	{
	}

	public synchronized void registerView(String viewTitle, IIDECPUProbeHitListener listener)
	{
		views.put(viewTitle, listener);
	}

	public synchronized void deRegisterView(String viewTitle)
	{
		views.remove(viewTitle);
	}

	public void setHaltOnRefresh(String viewTitle, boolean halt)
	{
	}

	public void addEventListener(IIDECPUEventListener listener)
	{
		// The user is created first, so the task's events are hooked up before the listener is
		// added.
		user();
		synchronized (eventListeners)
		{
			if (!eventListeners.contains(listener))
				eventListeners.add(listener);
		}
	}

	public void removeEventListener(IIDECPUEventListener listener)
	{
		synchronized (eventListeners)
		{
			eventListeners.remove(listener);
		}
	}

	public void addEventListener(IIDECPUStdoutListener listener)
	{
		user();
		synchronized (stdoutListeners)
		{
			if (!stdoutListeners.contains(listener))
				stdoutListeners.add(listener);
		}
	}

	public void removeEventListener(IIDECPUStdoutListener listener)
	{
		synchronized (stdoutListeners)
		{
			stdoutListeners.remove(listener);
		}
	}

	public void addEventListener(IIDECPUProbeHitListener listener)
	{
		synchronized (probeListeners)
		{
			if (!probeListeners.contains(listener))
				probeListeners.add(listener);
		}
	}

	public void removeEventListener(IIDECPUProbeHitListener listener)
	{
		synchronized (probeListeners)
		{
			probeListeners.remove(listener);
		}
	}

	private void fire(int event)
	{
		// A copy, so listeners run without holding the list's lock.
		for (IIDECPUEventListener l : copy(eventListeners))
			l.onIDECPUEvent(event);
	}

	private static <T> ArrayList<T> copy(ArrayList<T> list)
	{
		// Each list is its own lock, as in the add and remove methods.
		synchronized (list)
		{
			return new ArrayList<T>(list);
		}
	}

	private static boolean await(CountDownLatch done)
	{
		try
		{
			return done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt for the caller; the read then counts as timed out.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public String toString()
	{
		return getName();
	}
}
