/*
 * Contract for an iterable, sortable collection of monitor items, with indexed and list access,
 * bulk add from another collection, and one sort key for the whole collection.
 */
package com.ti.uia.transport.jtag;

import java.util.ArrayList;

public interface IUIATransportMonitorItems extends Iterable<IUIATransportMonitorItem> {

  void clear();

  int size();

  Object[] toArray();

  ArrayList<IUIATransportMonitorItem> getList();

  void add(IUIATransportMonitorItem newItem);

  void addAll(IUIATransportMonitorItems newItems);

  IUIATransportMonitorItem.EnumSortOptions sortBy();

  void setSortBy(IUIATransportMonitorItem.EnumSortOptions sortBy);

  void sort();

  IUIATransportMonitorItem get(int index);
}
