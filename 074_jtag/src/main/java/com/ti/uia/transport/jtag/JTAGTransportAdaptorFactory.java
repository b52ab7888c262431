/*
 * Creates and tracks JTAGTransport instances, one per endpoint name, in a static map keyed by the
 * lower-cased name. Creating a transport for a name already in the map disposes the old one first,
 * then raises the endpoint-added event. The config-changed event is raised by the transports
 * themselves. dispose tears down every tracked transport and clears both events, while a closed
 * debug session only empties the map.
 */
package com.ti.uia.transport.jtag;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.ITransportAdaptorFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.transport.jtag.events.EndpointAddedEvent;
import com.ti.uia.transport.jtag.events.ISessionClosedEventListener;
import com.ti.uia.transport.jtag.events.TargetChangedEvent;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.service.DsfSession;

public class JTAGTransportAdaptorFactory implements ITransportAdaptorFactory, ISessionClosedEventListener, IDisposable {

  // Maps lower-case endpoint name to transport instance
  public static final ConcurrentHashMap<String, JTAGTransport> jtagTransportsByName = new ConcurrentHashMap<String, JTAGTransport>();

  public EndpointAddedEvent onEndpointAdded;

  public TargetChangedEvent onTargetConfigChanged;

 
  public JTAGTransportAdaptorFactory() {
    onEndpointAdded = new EndpointAddedEvent(this);
    onTargetConfigChanged = new TargetChangedEvent();
    JTDspTaskLookup.sessionClosedEvent.addListener(this);
  }

  public DsfSession[] sessions = null;

 
  /**
   * For endpoint "Core0", any transport under "core0" is disposed and removed before the new one
   * is stored, so at most one transport per name stays in the map.
   */
  public ITransportAdaptor createInstance(Endpoint endpoint) throws IFactory.FactoryException {
    JTAGTransport instance = null;
    if (jtagTransportsByName.containsKey(endpoint.getName().toLowerCase())) {
      instance = jtagTransportsByName.get(endpoint.getName().toLowerCase());
      instance.dispose();
      instance = null;
      jtagTransportsByName.remove(endpoint.getName().toLowerCase());
    }
    instance = new JTAGTransport(endpoint.getName(), endpoint);
    jtagTransportsByName.put(endpoint.getName().toLowerCase(), instance);
    onEndpointAdded.raise(endpoint);

    return instance;
  }

 
  public ITransportAdaptor createInstance(Session session) throws IFactory.FactoryException {
    throw new IFactory.FactoryException(
        "JTAGTransportAdaptor.createInstance(session) is not supported.  Use JTAGTransportAdaptor.createInstance(session,endpoint).");
  }

 
  @Override
  public ITransportAdaptor
      createInstance(Session session, Endpoint endpoint, ITransportAdaptor.PortType portType) throws IFactory.FactoryException {
    // session and portType are ignored; only the endpoint selects the transport.
    if (endpoint == null) {
      throw new IFactory.FactoryException(
          "com.ti.uia.transport.jtag: factory.createInstance(session,null) is not supported." +
              "A valid UIA endpoint must be specified.");
    }
    return createInstance(endpoint);
  }

 
  public void removeInstance(JTAGTransport instance) {
    // ConcurrentHashMap.contains tests values, not keys, so this checks whether this exact
    // instance is registered before disconnecting it.
    if (instance != null && jtagTransportsByName.contains(instance)) {
      instance.disconnect();
    }
  }

  private volatile boolean disposed = false;

  @Override
  public boolean isDisposed() {
    return disposed;
  }

 
  @Override
  public synchronized void dispose() {
    if (!disposed) {
      JTAGTransport jt;
      // Each pass disposes the first remaining transport; JTAGTransport.dispose removes its own
      // entry by endpoint name, and that removal is what shrinks the map.
      while (jtagTransportsByName.size() > 0) {
        jt = jtagTransportsByName.values().toArray(new JTAGTransport[] {})[0];
        jt.dispose();
      }
      jtagTransportsByName.clear();
      if (onEndpointAdded != null) {
        onEndpointAdded.clearEventListeners();
      }
      onEndpointAdded = null;
      if (onTargetConfigChanged != null) {
        onTargetConfigChanged.clearEventListeners();
      }
      onTargetConfigChanged = null;
      disposed = true;
    }
  }

  
  @Override
  public void onDSFSessionClosedEvent() {
    // Drops all entries without disposing the transports.
    jtagTransportsByName.clear();
  }

}
