package com.ti.dvt.rta.interfaces;

/**
 * This Interface describes the information retreived from
 * Meta Data.
 *
 */
public interface IMetaData {
	/**
	 * An enumeration of possible logger types.
	 */
	enum LoggerType {
		Unknown,
		System,
		Support,
		User,
		Event,
		Printf,
		Load,
		Stats
	}

	/**
	 * 	Return file name
	 * @return file name
	 */
	public String getFileName();
    public String getXDCVersion();
    public String getBIOSVersion();
	public String getTargetName();
    /**
     * Decoders rely on this and the char width to read target bytes.
     */
    public boolean isBigEndian();
    public int getBitsPerChar();
	/**
	 * 	Return size of event record
	 * @param recordId event record id
	 * @return size of event record
	 */
	public int getRecordSize(int recordId);
    /**
     * Record sizes come per record id, but the argument size is one value shared by all events.
     */
    public int getEventArgSize();
    public String[] getLoggerNames();
    public int lookupLoggerId(String loggerName);
    public LoggerType lookupLoggerType(String loggerName);
   public String[] getModuleNames();
   public String[] getEventNames();
   
   /**
    * Lookups go by name; the module, event and logger names come from the arrays returned above.
    */
   public int lookupModuleId(String moduleName);
   public String lookupModuleLogger(String moduleName);
   public int lookupEventId(String eventName);
   public String lookupEventModule(String eventName);
   public String lookupEventMsg(String eventName);
   
/**
 * Returns the text of a single named metadata node.
 */
public String getNode(String nodeName);

public String[] getLogLevels();
}
