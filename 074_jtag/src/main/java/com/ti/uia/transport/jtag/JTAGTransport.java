/*
 * Adapts a JTAG debug connection to the UIA host transport interface for one endpoint. The
 * constructor binds the endpoint, subscribes to target configuration events and, when a DSP task
 * is registered under the thread name, builds a debug context over it. onTargetConfigChangedEvent
 * then swaps or tears down that task and context as sessions and targets come and go, and forwards
 * each change to the shared factory's event. startTransfer and stopTransfer drive the context's
 * queue list, and receivers are kept in a concurrent map keyed by endpoint ID.
 */
package com.ti.uia.transport.jtag;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.OutputStream;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;
import com.ti.uia.transport.jtag.events.ITargetConfigChangedEventListener;
import com.ti.uia.transport.jtag.model.JTDebugContext;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.model.JTListOfQueues;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class JTAGTransport extends Thread implements ITransportAdaptor, IDisposable, ITargetConfigChangedEventListener {

  /**
   * Created lazily by getFactory and read in onTargetConfigChangedEvent to raise configuration
   * events.
   */
  private static JTAGTransportAdaptorFactory jtagTransportFactory = null;

  // Maps Endpoint ID String to receiver instance
  public ConcurrentHashMap<String, ITransportAdaptor.TransportOutputStream> receiversByEndpointId = new ConcurrentHashMap<String, ITransportAdaptor.TransportOutputStream>();

  public JTDebugContext debugCtx = null;

  JTDspTaskItem dspTaskItem = null;
  Endpoint endpoint = null;
  String endpointName = "";
  private JTManager manager = null;
  TargetDecoder dec = null;
  TargetEncoder enc = null;

  private boolean isLoggerRdPtrUpdatedByHost = false;

  public static boolean isRealTimeModeSupportedByDefault = true;

  /**
   * Copies the static default at construction, so later changes to the default leave existing
   * transports unchanged.
   */
  private boolean isRealTimeModeSupported = isRealTimeModeSupportedByDefault;

  private boolean endpointIsConnected = false;

  
  /**
   * setEndpoint runs first, so endpoint must be non-null. The task lookup lower-cases threadName;
   * with no match, dspTaskItem and debugCtx stay null and the null-guarded calls below do nothing.
   */
  public JTAGTransport(String threadName, Endpoint endpoint) {
    super("com.ti.uia.transport.jtag [" + threadName + "]");
    setEndpoint(endpoint);
    manager = JTManager.getInstance();
    JTDspTaskLookup.targetConfigChangedEvent.addListener(this);
    if (JTDspTaskLookup.dspTasksByName.containsKey(threadName.toLowerCase())) {
      dspTaskItem = JTDspTaskLookup.dspTasksByName.get(threadName.toLowerCase());
    }
    if (dspTaskItem != null) {
      debugCtx = new JTDebugContext(dspTaskItem, this);
      dspTaskItem.setEndpointNumber(endpoint.getDestID());
    }
  }

 
  /**
   * Creates the factory on the first call and returns that same instance afterwards.
   */
  public static JTAGTransportAdaptorFactory getFactory() {
    if (jtagTransportFactory == null) {
      jtagTransportFactory = new JTAGTransportAdaptorFactory();
    }
    return jtagTransportFactory;
  }

 
  public Endpoint getEndpoint() {
    return endpoint;
  }

  public String getEndpointName() {
    return endpointName;
  }

 
  public void setTargetCodec(TargetDecoder dec, TargetEncoder enc) {
    this.dec = dec;
    this.enc = enc;
  }

 
  public void registerReceiver(int endpointId, OutputStream receiver) {
    // Not used by this transport
  }

 
  @Override
  public void registerReceiver(int endpointId, TransportOutputStream receiver) {
    // Keys are decimal strings, so endpoint 3 is stored under "3"; a null receiver removes the
    // entry instead, since ConcurrentHashMap rejects null values.
    if (receiver == null) {
      receiversByEndpointId.remove(Integer.toString(endpointId));
    }
    else {
      receiversByEndpointId.put(Integer.toString(endpointId), receiver);
    }
  }

 
  @Override
  public void unregisterReceiver(int endpointId, TransportOutputStream receiver) {
    // Removes by ID only; the receiver argument is not compared.
    receiversByEndpointId.remove(Integer.toString(endpointId));
  }

 
  public void setIsLoggerRdPtrUpdatedByHost(boolean value) {
    isLoggerRdPtrUpdatedByHost = value;
  }

 
  public boolean isLoggerRdPtrUpdatedByHost() {
    return isLoggerRdPtrUpdatedByHost;
  }

 
  /**
   * Only on an actual change is the effective value, which also accounts for JTAG monitor
   * endpoints, pushed to a live task item.
   */
  public void setIsRealTimeModeSupported(boolean value) {
    if (value != isRealTimeModeSupported) {
      isRealTimeModeSupported = value;
      if (dspTaskItem != null && !dspTaskItem.isDisposed()) {
        dspTaskItem.setIsRealTimeModeSupported(isRealTimeModeSupported());
      }
    }
  }

 
  /**
   * True only when real-time mode is enabled and the endpoint is not a JTAG monitor; with no
   * endpoint, the flag alone decides.
   */
  public boolean isRealTimeModeSupported() {
    boolean isStopModeLoggingOnly = false;
    if (endpoint != null) {
      isStopModeLoggingOnly = endpoint.isJtagMonitor();
    }
    if (isRealTimeModeSupported && !isStopModeLoggingOnly) {
      return true;
    }
    return false;
  }

  
  @Override
  public void onTargetConfigChangedEvent(EnumConfigChangeType configChangeType) {
    // Builds a trace label such as "[name, numQueues=4]" only when info tracing is on and the
    // transport is not disposed.
    if (JTTrace.IsTraceInfoEnabled) {
      String name = "";
      if (!this.isDisposed()) {
        if (this.dspTaskItem != null) {
          if (debugCtx != null && !debugCtx.isDisposed() && debugCtx.getListOfQueues() != null) {
            name += ", numQueues=" + Integer.toString(debugCtx.getListOfQueues().size());
          }
          name = "[" + dspTaskItem.getName() + name + "]";
        }
        JTTrace.logInfo(
            "ConfigChangeType = " + configChangeType.getString() + name,
            "JTAGTransport.onTargetConfigChangedEvent", null);
      }
    }
    switch (configChangeType) {
      // Session end or target loss detaches the endpoint and disposes both the context and the
      // task item.
      case SessionTerminate: // Fall Through
      case TargetDisconnect:
        disconnectTransportFromEndpoint();
        if (debugCtx != null) {
          debugCtx.dispose();
        }
        debugCtx = null;
        if (dspTaskItem != null) {
          dspTaskItem.dispose();
        }
        dspTaskItem = null;
        break;
      case SessionCreate:
        // A different task now registered under this endpoint's name replaces the old one and gets
        // a fresh context; the same task leaves the state untouched.
        if (JTDspTaskLookup.dspTasksByName.containsKey(endpointName.toLowerCase())) {
          JTDspTaskItem newItem = JTDspTaskLookup.dspTasksByName.get(endpointName.toLowerCase());
          if (newItem != null && !newItem.equals(dspTaskItem)) {
            if (debugCtx != null) {
              debugCtx.dispose();
            }
            if (dspTaskItem != null) {
              dspTaskItem.dispose();
            }
            dspTaskItem = newItem;
            if (dspTaskItem != null) {
              debugCtx = new JTDebugContext(dspTaskItem, this);
              dspTaskItem.setIsRealTimeModeSupported(isRealTimeModeSupported());
            }
          }
        }
        else {
          // No task exists under this name in the new session, so tear down as for a disconnect.
          disconnectTransportFromEndpoint();
          if (debugCtx != null) {
            debugCtx.dispose();
          }
          debugCtx = null;
          if (dspTaskItem != null) {
            dspTaskItem.dispose();
          }
          dspTaskItem = null;
        }
        break;
      default:
        break;
    }
    // Forwarded for every change type, including those the switch ignores.
    if (jtagTransportFactory.onTargetConfigChanged != null) {
      jtagTransportFactory.onTargetConfigChanged.raise(configChangeType);
    }
  }

 
  /**
   * Does nothing on a daemon thread. Otherwise marks the transport disconnected, and clears
   * receivers only when its endpoint name was still registered in the factory map.
   */
  public synchronized void disconnectTransportFromEndpoint() {
    if (!isDaemon()) {
      endpointIsConnected = false;
      if (endpoint != null && endpoint.getName() != null
          && JTAGTransportAdaptorFactory.jtagTransportsByName.containsKey(endpoint.getName().toLowerCase())) {
        JTAGTransportAdaptorFactory.jtagTransportsByName.remove(endpoint.getName().toLowerCase());
        receiversByEndpointId.clear();
      }
      endpointName = "";
      endpoint = null;
    }
  }

 
  @Override
  public void write(byte[] buffer) throws IOException {
    // Unused. No direct write command to JTAG transport
  }

 
  public boolean isEndpointIsConnected() {
    return endpointIsConnected;
  }

 
  @Override
  public void connect() {
    endpointIsConnected = true;
  }

 
  /**
   * Disposes the transport and logs any exception instead of passing it to the caller.
   */
  @Override
  public void disconnect() {
    try {
      dispose();
    }
    catch (Exception ex) {
      JTTrace.logException("Exception raised in JTAGTransport.dispose()", "JTAGTransport.disconnect", ex, null);
    }
  }

 
  /**
   * Does nothing without a live context that has a queue list.
   */
  public void startTransfer() {
    if (debugCtx != null && !debugCtx.isDisposed() && debugCtx.getListOfQueues() != null) {
      ((JTListOfQueues) debugCtx.getListOfQueues()).startTransfer();
    }
  }

 
  public void stopTransfer() {
    if (debugCtx != null && !debugCtx.isDisposed() && debugCtx.getListOfQueues() != null) {
      ((JTListOfQueues) debugCtx.getListOfQueues()).stopTransfer();
    }
  }

  
  private volatile boolean disposed = false;

  
  @Override
  public boolean isDisposed() {
    return disposed;
  }

 
  @Override
  public synchronized void dispose() {
    // Runs once, because disposed is set only at the end. Beyond what
    // disconnectTransportFromEndpoint does, it also unsubscribes from config events, clears
    // receivers unconditionally and disposes the context.
    if (!disposed) {
      endpointIsConnected = false;
      JTDspTaskLookup.targetConfigChangedEvent.removeListener(this);
      receiversByEndpointId.clear();
      if (endpoint != null) {
        if (endpoint.getName() != null) {
          if (JTAGTransportAdaptorFactory.jtagTransportsByName.containsKey(endpoint.getName().toLowerCase())) {
            JTAGTransportAdaptorFactory.jtagTransportsByName.remove(endpoint.getName().toLowerCase());
          }
        }
      }
      endpointName = "";
      endpoint = null;
      if (debugCtx != null) {
        debugCtx.dispose();
      }
      debugCtx = null;
      dspTaskItem = null;
      disposed = true;
    }
  }

 
  /**
   * endpoint must be non-null. Host-side read pointer updates are enabled unless the endpoint is a
   * JTAG monitor.
   */
  public void setEndpoint(Endpoint endpoint) {
    this.endpoint = endpoint;
    endpointName = endpoint.getName();
    isLoggerRdPtrUpdatedByHost = (!this.endpoint.isJtagMonitor());
  }
}
