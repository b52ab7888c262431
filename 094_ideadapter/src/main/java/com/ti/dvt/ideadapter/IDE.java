package com.ti.dvt.ideadapter;

/**
 * One running IDE (debugger) as the data-visualization tools see it: its CPUs and its
 * connection to the debug server.
 */
public interface IDE
{
	/** The debug server started; data is the IDE's name. */
	public static final int EVENT_CONNECTED = 0;
	/** The debug server ended. */
	public static final int EVENT_DISCONNECTED = 1;
	/** The board (CPU list) changed. */
	public static final int EVENT_BOARD_CHANGED = 4;
	/** A debug session became the current one; data is the CPU name. */
	public static final int EVENT_SESSION_ACTIVATED = 5;
	/** A CPU (debug session) was added; data is the CPU name. */
	public static final int EVENT_CPU_ADDED = 6;
	/** A CPU (debug session) was removed; data is the CPU name. */
	public static final int EVENT_CPU_REMOVED = 7;

	/**
	 * Receives the IDE's events.
	 */
	public interface IIDEEventListener
	{
		/**
		 * event is one of the EVENT_ constants; data is as that constant describes.
		 */
		void onIDEEvent(int event, String data);
	}

	/**
	 * An action the data-visualization tools offer on a variable or expression of the debugger
	 * (e.g. a graph of it); its name may hold "|"-separated sub-menus.
	 */
	public interface IAction
	{
		String getName();

		/** @return the plug-in the icon comes from */
		String getPlugin();

		String getIconPath();

		/**
		 * run() takes no arguments, so it acts on the expression, type name and bit size set
		 * before it.
		 */
		void setExpression(String expression);

		void setTypeName(String typeName);

		void setBitSize(int bitSize);

		void run();
	}

	/** @return the IDE's type name */
	String getIDEType();

	/** @return the actions offered on variables and expressions; empty when none */
	java.util.ArrayList<IAction> getActions();

	/** @return the IDE's version */
	String getIDEVersion();

	/** @return the CPUs of the current board; empty when none */
	IDECPU[] getCPUList();

	/** @return the CPU of that name, or null */
	IDECPU getCPUByName(String name);

	/** Connects to the debug server. */
	void connect();

	/** @return true when connected to the debug server */
	boolean isConnected();

	/**
	 * Listeners hear of debug-server connections and of board, session and CPU changes.
	 */
	void addEventListener(IIDEEventListener listener);

	void removeEventListener(IIDEEventListener listener);
}
