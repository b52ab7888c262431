/*
 * Adapts a DataModel to the IDataModellFramework interface, forwarding listener registration and
 * processor lookup to the model and quietly doing nothing, or returning null, when the model is
 * null. Events are classified only by the runtime type of their source.
 */
package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataModellFramework;

import java.beans.PropertyChangeListener;

public class DataModelAdapter implements IDataModellFramework {

    DataModel dm;
    
    /**
     * Created once per adapter and returned for every key.
     */
    ChannelDataProvider dataProvider = new ChannelDataProvider();
    
    public DataModelAdapter(DataModel model) {
      dm = model;
    }

    public void removeConfigChangeListener(
        PropertyChangeListener handler) {
      if (dm != null) {
        dm.removeConfigChangeListener(handler);
      }
    }

    public void removePropertyChangeListener(
        PropertyChangeListener handler) {
      if (dm != null) {
        dm.removePropertyChangeListener(handler);
      }
    }

    public void addPropertyChangeListener(PropertyChangeListener handler) {
      if (dm != null) {
        dm.addPropertyChangeListener(handler);
      }
    }

    public void addConfigChangeListener(PropertyChangeListener handler) {
      if (dm != null) {
        dm.addConfigChangeListener(handler);
      }
    }

    public Object findInstanceByName(String name) {
      return dm != null ? dm.findProcessorByName(name) : null;
    }

    /**
     * The property name is ignored; any event raised by a DataModel counts as a configuration
     * change.
     */
    public boolean isConfigChange(Object evtSource, String propName) {
      return (evtSource instanceof DataModel);
    }
    public boolean isElementChange( Object evtSource, String propName) {
      return (evtSource instanceof IDataProcessor);
    }
    public AbstractDataProvider getDataProvider(Object key) {
      return dataProvider;
    }
  }
