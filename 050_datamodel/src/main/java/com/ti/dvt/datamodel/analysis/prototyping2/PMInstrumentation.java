/*
 * Holds the power-management and clock-management modeling definitions, plus the conversion of raw
 * voltage readings into millivolts. The selected Platform decides which IVoltageMap turns an
 * integer register code into a voltage. extractOppVoltage separately reads a leading number out of
 * a text message. The nested enums pair numeric ids with display strings, and CMDomainState,
 * PMPowerState, PMEvent and CMEvent each build a static table for reverse lookup by that string.
 * PMEvent and CMEvent also derive extra attributes (domain/type, DPLL sub-event) from their id in
 * the constructor.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import java.util.HashMap;

/**
 * singleton instance
 * 
 *
 */
public class PMInstrumentation {
	public enum Module {Unknown, PM, CM}
	public enum Platform {OMAP4, OMAP5}	
	public enum PVDomain {Unknown, Memory, Logic}
	public enum PVType {
		State(		0, "Power State"),
		OPP(		1, "Voltage OPP"),
		Unknown(	-1, "Unknown");
		
		final int id;
		final String stringID;
		PVType(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;
		}
	}
	
	/**
	 * The no-arg constructor passes this OMAP5 default to setPlatform, so a default-built instance
	 * starts with a VoltageMap5.
	 */
	Platform platform = Platform.OMAP5;
	IVoltageMap pmVMap = null;
	
	/**
	 * Created once when the class loads through the no-arg constructor, so the shared instance
	 * starts on OMAP5. The public constructors still allow separate instances with their own
	 * platform and map.
	 */
	static PMInstrumentation instance = new PMInstrumentation();
	static String Unit_miniVolt = "mV";

	public PMInstrumentation() {
		setPlatform(platform);
	}
	
	public PMInstrumentation(Platform p) {
		setPlatform(p);
	}
	
	/**
	 * get singleton instance
	 * @return the shared instance
	 */
	static PMInstrumentation getInstance() {
		return instance;
	}
	
	public Platform getPlatform() {
		return platform;
	}
	
	/**
	 * customize PM instrumentation for different platform
	 * Supported OMAP platform: OMAP4 | OMAP5
	 * 
	 * @param platform, either OMAP4 or OMAP5
	 */
	public void setPlatform(Platform platform) {
		this.platform = platform;
		// The platform field is stored before the switch, so a null argument is kept and then
		// throws NullPointerException here. Each known platform installs a fresh map; the default
		// branch leaves the current map untouched.
		switch(platform) {
		case OMAP4:
			setPmVMap(new VoltageMap4());
			break;
			
		case OMAP5:
			setPmVMap(new VoltageMap5());			
			break;
			
		default:
			break;
		}
	}

	public IVoltageMap getPmVMap() {
		return pmVMap;
	}

	public void setPmVMap(IVoltageMap pmVMap) {
		this.pmVMap = pmVMap;
	}

	/**
	 * extract OPP voltage value from raw input data 
	 * Supported format: "[Number].*"
	 * 
	 * @param	dataMessage in the form of "[Number] .*"
	 * @return	[Number]. NaN if error 
	 */
	public double extractOppVoltage(String dataMessage) {
		double v = Double.NaN;
		String unit = "mV";
		
		if (dataMessage == null) { return v; }		
		dataMessage = dataMessage.trim();
		// Splits on single spaces after trimming, e.g. "1250 mV" gives ["1250", "mV"] and returns
		// 1250.0. Empty input still yields one empty token, so it reaches the parse and fails
		// there.
		String[] tokens = dataMessage.split(" ");
		if (tokens.length == 0) { return v; }
		
		// extract value
		try { v = Double.parseDouble(tokens[0].trim()); }
		catch (NumberFormatException nfex) {
			// With assertions enabled, an unparseable first token raises AssertionError instead of
			// returning NaN.
			assert false;
			v = Double.NaN;
			return v;
		}
		
		// verify unit
		if (tokens.length > 1) {
			// Only the last token is compared, case-insensitively, with "mV". On a mismatch the
			// assert fires when assertions are enabled; otherwise the parsed value is still
			// returned.
			unit = tokens[tokens.length-1].trim();	/* [value] [unit] */
			if (unit.compareToIgnoreCase(Unit_miniVolt) == 0) { return v; }
			assert false;
		}
		
		return v;
	}

	
	/**
	 * 
	 * PM modeling definitions
	 * 
	 */
	public enum GenericState { 
		Off(0, "Off"), 
		Sleep(1, "Sleep"), 
		Retain(2, "RET"), 
		On(3, "On");
		
		final int id;
		final String stringID;
		
		GenericState(int id, String stringID){ 
			this.id = id; 
			this.stringID = stringID;
		}
	}
	public static class VoltageMap4 implements IVoltageMap {
		/**
		 * Holds the most recent result; every call to map overwrites it before returning, so
		 * concurrent callers of one instance share it.
		 */
		double v = Double.NaN;
		
		@Override
		public double map(int data) {
			
			if (data < 0) { v = Double.NaN; return v; }
			
			// Linear 12.5 mV steps from 600 at code 1, e.g. 1 gives 600 and 57 gives 1300; code 0
			// is handled by case 0 below.
			if (data >= 1 && data <= 57) {
				v = 600 + (data-1)*12.5;
				return v;
			}
			
			// Codes 58 to 62 map to fixed voltages, e.g. 60 gives 1800. Any code above 62 falls to
			// NaN.
			switch (data) {
			case 0: v = 0; break;
			case 58: v = 1350; break;
			case 59: v = 1500; break;
			case 60: v = 1800; break;
			case 61: v = 1900; break;
			case 62: v = 2100; break;
			default:
				v = Double.NaN;
				break;
			}
			
			return v;
		}		
	}
	
	public static class VoltageMap5 implements IVoltageMap {
		double v = Double.NaN;

		@Override
		public double map(int data) {
			// Bit 7 of the code doubles the voltage and bits 0 to 6 select it; codes above 0xFF
			// return NaN.
			boolean twoX = false;
			int sel = 0;

			if (data > 0xFF) { 
				v = Double.NaN; 
				return v; 
			}
			
			// most significant bit is a mux bit, indicates 
			// "2* selected voltage" vs "selected voltage"
			if ((data & 0x80) != 0) { twoX = true; }
			
			// raw select
			sel = data & 0x7F;

			// trival case, 0 volt
			if (sel == 0) { v = 0; return v; }
			
			// saturate selection to 6 ~ 121
			if (sel > 121) {
				// Selections are clamped to 6..121, so the undoubled result spans 500 to 1650 mV.
				// For example, 0x0A gives sel 10 and 540 mV, while 0x86 gives sel 6, 500 mV,
				// doubled to 1000 mV.
				sel = 121;
			} 
			else if (sel < 6) {
				sel = 6;
			}
			
			// normal VC voltage selection range
			v = 500 + (sel-6)*10;
			// if MSB is set, 2*v
			if (twoX) {
				v *= 2;
			} 
			return v;
		}
	}
	
	/**
	 * Passes the raw code through unchanged as a double, for callers that want no conversion.
	 */
	public static class VoltageMapNull implements IVoltageMap {
		@Override
		public double map(int data) { return data; }
	}
	
	public interface IVoltageMap { double map(int data); }
	
	public enum CMDomainState {
		On		 (1, "On") ,
		Off		 (0, "Off") ;
		
		final int id;
		final String stringID;
		CMDomainState(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;
		}
		
		/**
		 * Filled in the static initializer after all constants exist. fromStringID is an exact,
		 * case-sensitive match and returns null for any other string, e.g. "on" finds nothing.
		 */
		private static final HashMap<String, CMDomainState> mapStringID = new HashMap<String, CMDomainState>();
		
		static {
			for (CMDomainState elm: values()) {
				mapStringID.put(elm.stringID,  elm);
			}
		}
		
		public static CMDomainState fromStringID(String stringID) {
			return mapStringID.get(stringID);
		}
	}
	
	/**
	 * These ids differ from GenericState's: On is 0 here but 3 there, so the two enums' ids are
	 * not interchangeable.
	 */
	public enum PMPowerState {
		On		(0, "On"),
		Off		(1, "Off"),
		Ret		(2, "RET"),
		Sleep	(3, "Sleep");
		
		final int id;
		final String stringID;
		PMPowerState(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;
		}
		
		private static final HashMap<String, PMPowerState> mapStringID = new HashMap<String, PMPowerState>();
		
		static {
			for (PMPowerState elm: values()) {
				mapStringID.put(elm.stringID,  elm);
			}
		}
		
		public static PMPowerState fromStringID(String stringID) {
			return mapStringID.get(stringID);
		}
	}
	
	public enum PMEvent {
		LogicOPP	(0, "Logic Voltage OPP"),
		MemoryOPP	(1, "Memory Voltage OPP"),
		LogicState	(2, "Logic Power State"),
		MemoryState	(3, "Memory Power State"),
		Unknown		(-1, "Unknown");
		
		final int id;
		final String stringID;
		PVDomain domain;
		PVType type;
		PMEvent(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;
			// Domain and type come from the id: 0 and 1 are OPP events, 2 and 3 are State events,
			// even ids are Logic and odd ids are Memory, and -1 is Unknown in both.
			assignDomainAndType();
		}
		
		/**
		 * map event to domain and type
		 */
		private void assignDomainAndType() {
			switch(id) {
			case 0:
				domain = PVDomain.Logic;
				type = PVType.OPP;
				break;
				
			case 1:
				domain = PVDomain.Memory;
				type = PVType.OPP;
				break;
				
			case 2:
				domain = PVDomain.Logic;
				type = PVType.State;
				break;
				
			case 3:
				domain = PVDomain.Memory;
				type = PVType.State;
				break;
				
			default:
				domain = PVDomain.Unknown;
				type = PVType.Unknown;
				break;
			}			
		}
		
		/**
		 * lookup table initially built for fast, robust event ID 
		 */
		private static final HashMap<String, PMEvent> mapStringID = new HashMap<String, PMEvent>();		
		static {
			for (PMEvent elm: values()) {				
				mapStringID.put(elm.stringID,  elm);
			}
		}
		public static PMEvent fromStringID(String stringID) {
			return mapStringID.get(stringID);
		}
		/**
		 * Tries the exact table first, then keywords: "Logic" before "Memory", then "State" before
		 * "OPP". For example, "Core Logic OPP level" gives LogicOPP. A null argument passes the
		 * lookup but throws at contains.
		 */
		public static PMEvent guessBy(String stringID) {
			PMEvent event = fromStringID(stringID);
			if (event != null) {return event;}
			
			if (stringID.contains("Logic")) {
				if (stringID.contains("State")) { event = LogicState; } 
				else { if (stringID.contains("OPP")) { event = LogicOPP; } }
			}
			else if (stringID.contains("Memory")) {
				if (stringID.contains("State")) { event = MemoryState; }
				else { if (stringID.contains("OPP")) { event = MemoryOPP; } }
			}
			
			// Stores the outcome, including null, under the queried string, so the shared table
			// grows by one entry for each new distinct string.
			mapStringID.put(stringID, event);
			return event;
		}
	}
	
	public enum CMEvent {
		DomainState		(0, "Clock Domain State"),
		FreqDiv			(1, "Clock Frequency Divider Ratio"),
		SourceSel		(2, "Clock Source Selection"),
		TargetActivityRatio (3, "Target Activity Ratio"),
		InitiatorActivityRatio    (4, "Initiator Activity Ratio"),
		DPLLStatus		(10, "DPLL Status"),
		DPLL_N			(11, "DPLL Setting N"),
		DPLL_M			(12, "DPLL Setting M"),
		DPLL_M2			(13, "DPLL Setting M2"),
		DPLL_M3			(14, "DPLL Setting M3"),
		DPLL_HSDIV1		(15, "DPLL Setting HS-DIV1"),
		DPLL_HSDIV2		(16, "DPLL Setting HS-DIV2"),
		DPLL_HSDIV3		(17, "DPLL Setting HS-DIV3"),
		DPLL_HSDIV4		(18, "DPLL Setting HS-DIV4"),
		Unknown			(-1, "Unknown");
		
		final int id;
		final String stringID;
		/**
		 * The field initializer runs before the constructor body, so ids outside the DPLL range
		 * keep Unknown.
		 */
		DPLLEvent subDPLLEvent = DPLLEvent.Unknown;
		CMEvent(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;			
			if (isDPLL())
				assignDPLLEvent();			
		}

		/**
		 * Maps CMEvent ids 10..18 onto DPLLEvent constants in order; the DPLLEvent ids are the
		 * CMEvent ids minus 10.
		 */
		private void assignDPLLEvent() {
			switch(id) {
			case 10:
				subDPLLEvent = DPLLEvent.Status;
				break;
				
			case 11:
				subDPLLEvent = DPLLEvent.N;
				break;
				
			case 12:
				subDPLLEvent = DPLLEvent.M;
				break;
				
			case 13:
				subDPLLEvent = DPLLEvent.M2;
				break;
				
			case 14:
				subDPLLEvent = DPLLEvent.M3;
				break;
				
			case 15:
				subDPLLEvent = DPLLEvent.HSDIV1;
				break;
				
			case 16:
				subDPLLEvent = DPLLEvent.HSDIV2;
				break;
				
			case 17:
				subDPLLEvent = DPLLEvent.HSDIV3;
				break;
				
			case 18:
				subDPLLEvent = DPLLEvent.HSDIV4;
				break;
				
			default:
				subDPLLEvent = DPLLEvent.Unknown;
				break;
			}			
		}

		boolean isDPLL() {
			// The DPLL range is 10..18 inclusive, matching the ids assigned to the DPLL constants
			// above.
			if (id < 10 || id > 18) {return false;}
			else { return true; }
		}		
		
		private static final HashMap<String, CMEvent> mapStringID = new HashMap<String, CMEvent>();		
		static {
			for (CMEvent elm: values()) {				
				mapStringID.put(elm.stringID,  elm);
			}
		}
		
		public static CMEvent fromStringID(String stringID) {
			return mapStringID.get(stringID);
		}
	}	
	
	public enum DPLLEvent {
		Status		(0, "Sataus"),
		N			(1, "Setting N"),
		M			(2, "Setting M"),
		M2			(3, "Setting M2"),
		M3			(4, "Setting M3"),
		HSDIV1		(5, "Setting HS-DIV1"),
		HSDIV2		(6, "Setting HS-DIV2"),
		HSDIV3		(7, "Setting HS-DIV3"),
		HSDIV4		(8, "Setting HS-DIV4"),
		Unknown		(-1,"Unkown");
		
		final int id;
		final String stringID;
		DPLLEvent(int id, String stringID) {
			this.id = id;
			this.stringID = stringID;
		}		
	}
}
