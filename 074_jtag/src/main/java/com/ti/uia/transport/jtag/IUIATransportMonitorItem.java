/*
 * Contract for one comparable display row that describes a logger queue: its priority, type,
 * descriptor, byte and dropped counts, and the sort key and direction that decide how rows
 * compare.
 */
package com.ti.uia.transport.jtag;

import com.ti.uia.transport.jtag.enums.EnumQueuePriority;
import com.ti.uia.transport.jtag.enums.EnumQueueType;
import com.ti.uia.transport.jtag.model.LoggerDescriptor;

public interface IUIATransportMonitorItem extends Comparable<IUIATransportMonitorItem> {

 
  /**
   * Each constant carries a caption, and captions are the strings fromString matches, so editing a
   * caption changes which input resolves to that constant.
   */
  public enum EnumSortOptions {
    NONE("None"), CORE_ID("Core ID"), QUEUE_NAME("Queue Name"),
    QUEUE_ID(
        "Queue ID"), QUEUE_PRIORITY("Queue Priority"), BYTE_COUNT("Byte Count"),
    QUEUE_TYPE(
        "Queue Type"), NUM_DROPPED(
        "Queue RdPtr Owner"), QUEUE_DESC_ADRS(
        "Queue Descr. Address"), MODULE_NAME(
        "Queue Address");

    private String caption;

    EnumSortOptions(String value) {
      caption = value;
    }

    public String getString() {
      return caption;
    }

 
    /**
     * Scans the constants with a case-sensitive equals on the caption. For example "Queue ID"
     * gives QUEUE_ID, while "queue id" or null matches nothing and throws
     * IndexOutOfBoundsException.
     */
    public static EnumSortOptions fromString(String inputValue) {
      for (EnumSortOptions value : EnumSortOptions.values()) {
        if (value.getString().equals(inputValue)) {
          return value;
        }
      }
      throw new IndexOutOfBoundsException(
          "EnumSortOptions.fromString(" + inputValue + "): Invalid String value for EnumSortOptions");
    }
  }

  /**
   * As an interface field this is implicitly public, static and final.
   */
  EnumSortOptions defaultSortOption = EnumSortOptions.QUEUE_ID;

  long getInstanceId();

  EnumQueuePriority getQueuePriority();

  boolean isValid();

  boolean isTargetRunning();

  EnumQueueType getQueueType();

  LoggerDescriptor getLoggerDescriptor();

  int getNumBytesRead();

  void setLastDisplayedNumBytesRead(int numBytesRead);

  long getNumDropped();

  boolean isNumDroppedSupported();

  long getDescriptorAdrs();

  EnumSortOptions sortBy();

  void setSortBy(EnumSortOptions sortBy);

  void setIsSortDescending(boolean isSortDescending);

  boolean isSortDescending();
}
