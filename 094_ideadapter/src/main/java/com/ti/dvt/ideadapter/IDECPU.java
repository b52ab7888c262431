package com.ti.dvt.ideadapter;

/**
 * One CPU (debug session) of an IDE: target memory, expressions, program files, source paths
 * and the target's events.
 */
public interface IDECPU
{
	/** The target halted. */
	public static final int EVENT_HALTED = 2;
	/** The target runs. */
	public static final int EVENT_RUNNING = 3;
	/** The target was reset. */
	public static final int EVENT_RESET = 7;
	/** A program was loaded. */
	public static final int EVENT_PROGRAM_LOADED = 8;
	/** The target restarted. */
	public static final int EVENT_RESTART = 9;
	/** Profiling was enabled, disabled or changed; the data is an IDECPUProfileMetaData. */
	public static final int EVENT_PROFILING_STATE = 15;

	/**
	 * Receives the CPU's events.
	 */
	public interface IIDECPUEventListener
	{
		/**
		 * event is one of the EVENT_ constants.
		 */
		void onIDECPUEvent(int event);
	}

	/**
	 * A CPU event listener that also receives the data some events carry.
	 */
	public abstract static class IDECPUEventListener2 implements IIDECPUEventListener
	{
		/**
		 * This is the CPU the listener was made for, kept for subclasses to use.
		 */
		protected final IDECPU cpu;

		protected IDECPUEventListener2(IDECPU cpu)
		{
			this.cpu = cpu;
		}

		/**
		 * An event given through the one-argument method carries no data, so the two-argument
		 * method sees null.
		 */
		public void onIDECPUEvent(int event)
		{
			onIDECPUEvent(event, null);
		}

		/**
		 * data is what the event carries, such as an IDECPUProfileMetaData for
		 * EVENT_PROFILING_STATE.
		 */
		public abstract void onIDECPUEvent(int event, Object data);
	}

	/**
	 * Receives what the program writes to its console.
	 */
	public interface IIDECPUStdoutListener
	{
		void onIDECPUStdout(String text);
	}

	/**
	 * Receives the hits of the CPU's probe points.
	 */
	public interface IIDECPUProbeHitListener
	{
		/**
		 * Called when a probe point naming the view is hit. With halt-on-refresh set, the target
		 * waits for probePointEndRefresh.
		 */
		void onIDECPUProbeHit();
	}

	/** @return the CPU's name, unique within its IDE */
	String getName();

	/** @return the IDE the CPU belongs to */
	IDE getIDE();

	/** @return the name of the debugger's CPU (debug session) behind this CPU */
	String getCPU();

	/** @return true when the target is halted */
	boolean isTargetSuspended();

	/** @return the debugger's own object behind this CPU (its adapter), or null */
	Object getIDECPUAdapter();

	/** @return true when the target is connected */
	boolean isTargetConnected();

	/** @return the names of the memory pages (program, data, I/O...), index = page id */
	String[] getMemoryPages();

	/**
	 * Evaluates an expression on the target.
	 * @param result receives the value in result[0]
	 * @param type receives the expression's type name
	 * @return 0 on success
	 */
	int evaluate(String expression, long[] result, StringBuffer type);

	/**
	 * Evaluates an expression on the target in the memory page given (-1 for the default).
	 * @return 0 on success
	 */
	int evaluate(String expression, long[] result, StringBuffer type, int page);

	/** @return the size in bits of a word of the memory page */
	int getWordSizeInBits(short page);

	/**
	 * Reads target memory into buffer, one word of the access size rwType (bits) an element.
	 * @return 0 on success
	 */
	int readMemory(long address, short page, int rwType, int[] buffer);

	/**
	 * Finds the full path of a source file of the loaded program.
	 * @return 0 when found
	 */
	int getSourcePathName(String fileName, StringBuffer fullPathName);

	/** @return the program (symbol) files loaded on the CPU; empty when none */
	IDESymbolFile[] getSymbolFileList();

	/** Tells the CPU that the views refreshed after a probe-point hit, so it may run on. */
	void probePointEndRefresh();

	/**
	 * Connects a view, by title, to the CPU's probe points: a hit of a probe point naming the view
	 * is told to the listener.
	 */
	void registerView(String viewTitle, IIDECPUProbeHitListener listener);

	/**
	 * Undoes registerView for that title.
	 */
	void deRegisterView(String viewTitle);

	/** Sets whether the target stays halted at a probe point until the view refreshed. */
	void setHaltOnRefresh(String viewTitle, boolean halt);

	/**
	 * addEventListener is overloaded by listener type. An object implementing more than one
	 * listener interface must be cast to pick the overload.
	 */
	void addEventListener(IIDECPUEventListener listener);

	void removeEventListener(IIDECPUEventListener listener);

	void addEventListener(IIDECPUStdoutListener listener);

	void removeEventListener(IIDECPUStdoutListener listener);

	void addEventListener(IIDECPUProbeHitListener listener);

	void removeEventListener(IIDECPUProbeHitListener listener);
}
