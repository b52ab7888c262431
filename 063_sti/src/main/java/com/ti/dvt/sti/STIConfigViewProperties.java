/*
 * Keeps one shared set of view settings. These are five feature flags and five numbered WT groups,
 * each with a primary and a secondary enable flag and start and end lists. instance() creates the
 * shared object on first call, and setMgr can swap or clear it. Getters return the stored lists
 * themselves and setters store the caller's lists, so list changes made through either path are
 * seen by every holder of the object. Each list starts with one "0x0" entry. The int constants are
 * not read anywhere in this class.
 */
package com.ti.dvt.sti;

import java.util.ArrayList;

public class STIConfigViewProperties {
	// PORT
	public static final int FILE = 0;
	/**
	 * FILE and TARGET reuse the values 0 and 1 of BASIC and DATA_SOURCE, so a bare int does not
	 * tell which group it came from.
	 */
	public static final int TARGET = 1;
	
	// Data Source
	public static final int BASIC = 0;
	public static final int DATA_SOURCE = 1;
	public static final int ADVANCED = 2;
	
	/**
	 * The shared instance; it is null until instance() or setMgr sets it.
	 */
	private static STIConfigViewProperties mgr = null;
	/**
	 * Every flag starts false until its setter is called.
	 */
	private boolean m_bXTIEnable = false;
	private boolean m_bDSPCommand = false;			
	private boolean m_bARMCommand = false;
	private boolean m_bMemoryDump = false;
	private boolean m_bTraceEnable = false;
	private boolean m_bWT1_Primary_Enable = false;
	private boolean m_bWT1_Secondary_Enable = false;
	private boolean m_bWT2_Primary_Enable = false;
	private boolean m_bWT2_Secondary_Enable = false;
	private boolean m_bWT3_Primary_Enable = false;
	private boolean m_bWT3_Secondary_Enable = false;
	private boolean m_bWT4_Primary_Enable = false;
	private boolean m_bWT4_Secondary_Enable = false;
	private boolean m_bWT5_Primary_Enable = false;
	private boolean m_bWT5_Secondary_Enable = false;
	
	/**
	 * The lists are typed Object; the constructor stores hex strings, but nothing stops callers
	 * adding other objects.
	 */
	private ArrayList<Object> m_nWT1_Primary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT1_Primary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT1_Secondary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT1_Secondary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT2_Primary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT2_Primary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT2_Secondary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT2_Secondary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT3_Primary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT3_Primary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT3_Secondary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT3_Secondary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT4_Primary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT4_Primary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT4_Secondary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT4_Secondary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT5_Primary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT5_Primary_End = new ArrayList<Object>();
	
	private ArrayList<Object> m_nWT5_Secondary_Start = new ArrayList<Object>();
	private ArrayList<Object> m_nWT5_Secondary_End = new ArrayList<Object>();

	/**
	 * On the first call, or after setMgr(null), this builds a new object with default values.
	 * Otherwise it returns the same object each time.
	 */
	public static STIConfigViewProperties instance() {
		if (mgr == null) {
			mgr = new STIConfigViewProperties();
		}
		
		return mgr;
	}
	
	/**
	 * Replaces the shared object, so later instance() calls return the given one; passing null
	 * makes the next instance() build fresh defaults.
	 */
	public static void setMgr(STIConfigViewProperties mgr) {
		STIConfigViewProperties.mgr = mgr;
	}
	
	/**
	 * The constructor is public, so separate objects can exist beside the shared one. Each list
	 * starts with size 1: getWT3_Secondary_End().get(0) returns "0x0".
	 */
	public STIConfigViewProperties()
	{		
		m_nWT1_Primary_Start.add("0x0");
		m_nWT1_Primary_End.add("0x0");
		m_nWT1_Secondary_Start.add("0x0");
		m_nWT1_Secondary_End.add("0x0");
		
		m_nWT2_Primary_Start.add("0x0");
		m_nWT2_Primary_End.add("0x0");
		m_nWT2_Secondary_Start.add("0x0");
		m_nWT2_Secondary_End.add("0x0");
		
		m_nWT3_Primary_Start.add("0x0");
		m_nWT3_Primary_End.add("0x0");
		m_nWT3_Secondary_Start.add("0x0");
		m_nWT3_Secondary_End.add("0x0");
		
		m_nWT4_Primary_Start.add("0x0");
		m_nWT4_Primary_End.add("0x0");
		m_nWT4_Secondary_Start.add("0x0");
		m_nWT4_Secondary_End.add("0x0");
		
		m_nWT5_Primary_Start.add("0x0");
		m_nWT5_Primary_End.add("0x0");
		m_nWT5_Secondary_Start.add("0x0");
		m_nWT5_Secondary_End.add("0x0");
		
	}
	
	/**
	 * Feature flag getters only read fields; none of them affects any other field.
	 */
	public boolean getXTIEnable()
	{
		return m_bXTIEnable;
	}
	
	public boolean getDSPCommand()
	{
		return m_bDSPCommand;
	}
	
	public boolean getARMCommand()
	{
		return m_bARMCommand;
	}
	
	public boolean getMemoryDump()
	{
		return m_bMemoryDump;
	}
	
	public boolean getTraceEnable()
	{
		return m_bTraceEnable;
	}

	/**
	 * Each WT group has its primary and secondary flags read separately. Enabling a flag does not
	 * check or change that group's lists.
	 */
	public boolean getWT1_Primary_Enable()
	{
		return m_bWT1_Primary_Enable;
	}
	
	public boolean getWT1_Secondary_Enable()
	{
		return m_bWT1_Secondary_Enable;
	}
	
	public boolean getWT2_Primary_Enable()
	{
		return m_bWT2_Primary_Enable;
	}
	
	public boolean getWT2_Secondary_Enable()
	{
		return m_bWT2_Secondary_Enable;	
	}
		
	public boolean getWT3_Primary_Enable()
	{
		return m_bWT3_Primary_Enable;
	}
	
	public boolean getWT3_Secondary_Enable()
	{
		return m_bWT3_Secondary_Enable;	
	}
	
	public boolean getWT4_Primary_Enable()
	{
		return m_bWT4_Primary_Enable;
	}
	
	public boolean getWT4_Secondary_Enable()
	{
		return m_bWT4_Secondary_Enable;	
	}
		
	public boolean getWT5_Primary_Enable()
	{
		return m_bWT5_Primary_Enable;
	}
	
	public boolean getWT5_Secondary_Enable()
	{
		return m_bWT5_Secondary_Enable;	
	}
	
	/**
	 * Returns the live list, not a copy. Adding "0x100" to it makes the list size 2 for every
	 * caller of instance().
	 */
	public ArrayList<Object> getWT1_Primary_Start()
	{
		return m_nWT1_Primary_Start;
	}
	
	public ArrayList<Object> getWT1_Secondary_Start()
	{
		return m_nWT1_Secondary_Start;	
	}

	public ArrayList<Object> getWT1_Primary_End()
	{
		return m_nWT1_Primary_End;
	}
	
	public ArrayList<Object> getWT1_Secondary_End()
	{
		return m_nWT1_Secondary_End;	
	}
		
	public ArrayList<Object> getWT2_Primary_Start()
	{
		return m_nWT2_Primary_Start;
	}
	
	public ArrayList<Object> getWT2_Secondary_Start()
	{
		return m_nWT2_Secondary_Start;	
	}
	
	public ArrayList<Object> getWT2_Primary_End()
	{
		return m_nWT2_Primary_End;
	}
	
	public ArrayList<Object> getWT2_Secondary_End()
	{
		return m_nWT2_Secondary_End;	
	}
	
	public ArrayList<Object> getWT3_Primary_Start()
	{
		return m_nWT3_Primary_Start;
	}
	
	public ArrayList<Object> getWT3_Secondary_Start()
	{
		return m_nWT3_Secondary_Start;	
	}

	public ArrayList<Object> getWT3_Primary_End()
	{
		return m_nWT3_Primary_End;
	}
	
	public ArrayList<Object> getWT3_Secondary_End()
	{
		return m_nWT3_Secondary_End;	
	}
	
	public ArrayList<Object> getWT4_Primary_Start()
	{
		return m_nWT4_Primary_Start;
	}
	
	public ArrayList<Object> getWT4_Secondary_Start()
	{
		return m_nWT4_Secondary_Start;	
	}

	public ArrayList<Object> getWT4_Primary_End()
	{
		return m_nWT4_Primary_End;
	}
	
	public ArrayList<Object> getWT4_Secondary_End()
	{
		return m_nWT4_Secondary_End;	
	}
		
	public ArrayList<Object> getWT5_Primary_Start()
	{
		return m_nWT5_Primary_Start;
	}
	
	public ArrayList<Object> getWT5_Secondary_Start()
	{
		return m_nWT5_Secondary_Start;	
	}
	
	public ArrayList<Object> getWT5_Primary_End()
	{
		return m_nWT5_Primary_End;
	}
	
	public ArrayList<Object> getWT5_Secondary_End()
	{
		return m_nWT5_Secondary_End;	
	}
	
	//setters
	public void setXTIEnable(boolean enable )
	{
		// Setters only assign; no value is checked and nothing else is updated.
		m_bXTIEnable = enable;		
	}
	
	public void setDSPCommand(boolean enable )
	{
		m_bDSPCommand = enable;
	}
	
	public void setARMCommand(boolean enable )
	{
		m_bARMCommand = enable;
	}
	
	public void setMemoryDump(boolean enable)
	{
		m_bMemoryDump = enable;
	}
	
	public void setTraceEnable(boolean enable)
	{
		m_bTraceEnable = enable;
	}
	
	/**
	 * Turning a WT flag on or off leaves its start and end lists as they are.
	 */
	public void setWT1_Primary_Enable(boolean enable)
	{
		m_bWT1_Primary_Enable = enable;	
	}
	
	public void setWT1_Secondary_Enable(boolean enable)
	{
		m_bWT1_Secondary_Enable = enable;	
	}
	
	public void setWT2_Primary_Enable(boolean enable)
	{
		m_bWT2_Primary_Enable = enable;	
	}
	
	public void setWT2_Secondary_Enable(boolean enable)
	{
		 m_bWT2_Secondary_Enable = enable;	
	}
	
	public void setWT3_Primary_Enable(boolean enable)
	{
		m_bWT3_Primary_Enable = enable;	
	}
	
	public void setWT3_Secondary_Enable(boolean enable)
	{
		m_bWT3_Secondary_Enable = enable;	
	}
	
	public void setWT4_Primary_Enable(boolean enable)
	{
		m_bWT4_Primary_Enable = enable;	
	}
	
	public void setWT4_Secondary_Enable (boolean enable)
	{
		m_bWT4_Secondary_Enable = enable;	
	}
	
	public void setWT5_Primary_Enable(boolean enable)
	{
		m_bWT5_Primary_Enable = enable;	
	}
	
	public void setWT5_Secondary_Enable(boolean enable)
	{
		m_bWT5_Secondary_Enable = enable;	
	}	
	
	/**
	 * Stores the caller's list by reference, so later edits by the caller show up here. A null
	 * list is stored and returned unchanged.
	 */
	public void setWT1_Primary_Start(ArrayList<Object> list)
	{
		m_nWT1_Primary_Start = list;
	}
	
	public void setWT2_Primary_Start(ArrayList<Object> list)
	{
		m_nWT2_Primary_Start = list;
	}

	public void setWT3_Primary_Start(ArrayList<Object> list)
	{
		m_nWT3_Primary_Start = list;
	}
	
	public void setWT4_Primary_Start(ArrayList<Object> list)
	{
		m_nWT4_Primary_Start = list;
	}
	
	public void setWT5_Primary_Start(ArrayList<Object> list)
	{
		m_nWT5_Primary_Start = list;
	}
	
	public void setWT1_Secondary_Start(ArrayList<Object> list)
	{
		m_nWT1_Secondary_Start = list;
	}

	public void setWT2_Secondary_Start(ArrayList<Object> list)
	{
		m_nWT2_Secondary_Start = list;
	}
	
	public void setWT3_Secondary_Start(ArrayList<Object> list)
	{
		m_nWT3_Secondary_Start = list;
	}
	
	public void setWT4_Secondary_Start(ArrayList<Object> list)
	{
		m_nWT4_Secondary_Start = list;
	}
	
	public void setWT5_Secondary_Start(ArrayList<Object> list)
	{
		m_nWT5_Secondary_Start = list;
	}
		
	/**
	 * End lists are replaced apart from their start lists. Keeping a start list and its end list
	 * the same length is left to callers; nothing here pairs them.
	 */
	public void setWT1_Primary_End(ArrayList<Object> list)
	{
		m_nWT1_Primary_End = list;
	}
		
	public void setWT2_Primary_End(ArrayList<Object> list)
	{
		m_nWT2_Primary_End = list;
	}
	
	public void setWT3_Primary_End(ArrayList<Object> list)
	{
		m_nWT3_Primary_End = list;
	}
		
	public void setWT4_Primary_End(ArrayList<Object> list)
	{
		m_nWT4_Primary_End = list;
	}
		
	public void setWT5_Primary_End(ArrayList<Object> list)
	{
		m_nWT5_Primary_End = list;
	}
		
	public void setWT1_Secondary_End(ArrayList<Object> list)
	{
		m_nWT1_Secondary_End = list;
	}
		
	public void setWT2_Secondary_End(ArrayList<Object> list)
	{
		m_nWT2_Secondary_End = list;
	}
	
	public void setWT3_Secondary_End(ArrayList<Object> list)
	{
		m_nWT3_Secondary_End = list;
	}
		
	public void setWT4_Secondary_End(ArrayList<Object> list)
	{
		m_nWT4_Secondary_End = list;
	}
	
	/**
	 * Last list setter; like the others, it drops the previous list, including its "0x0" default.
	 */
	public void setWT5_Secondary_End(ArrayList<Object> list)
	{
		m_nWT5_Secondary_End = list;
	}
}
