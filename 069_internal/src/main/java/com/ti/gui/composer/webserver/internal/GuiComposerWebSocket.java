/*
 * Serves one Jetty text WebSocket connection for a GUI composer client. Each incoming JSON message
 * is parsed into a map and routed by its "requestName" to a handler that registers widget
 * bindings, forwards property changes and operation calls, enables or disables bindings, or passes
 * init info, all against a binding registry. A registry session is created lazily by the first
 * addWidgetBindings or setInitInfo request, and the listener it returns then receives property
 * changes and operations. Until that session exists, those requests are dropped. onOpen must run
 * first, since it stores the connection and client listener the handlers pass on and starts a ping
 * thread; onClose removes the session.
 */
package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;
import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.websocket.WebSocket;

public class GuiComposerWebSocket implements WebSocket.OnTextMessage {
    /**
     * Per-connection state shared by the message handlers and the ping thread: connection, session
     * id, pending bindings, listener, timestamps and ping flag.
     */
    GuiComposerWebSocketData webSocketData  = new GuiComposerWebSocketData(new ArrayList<>(), true);
    
    GuiComposerWebServer     server;
    String                   remoteAddress;

    public GuiComposerWebSocket( IBindingRegistry bindingRegistry, GuiComposerWebServer server, String remoteAddress ) {
        webSocketData.bindingRegistry = bindingRegistry;
        this.server = server;
        this.remoteAddress = remoteAddress;
    }

    @Override
    public void onOpen( Connection connection ) {
        // The start time is used only by onClose to report the connection's duration.
        webSocketData.start = System.currentTimeMillis();
        if( GuiComposerWebServerPlugin.DEBUG )
            GuiComposerWebServerPlugin.debug( "onOpen : connection = " + connection.toString(), IDebugFilter.WEB_SOCKET );
        webSocketData.connection = connection;
        // Built here so that the same client listener is handed to the registry whenever a session
        // is created later.
        webSocketData.guiComposerClientListener = new GuiComposerClientListener( this, webSocketData.connection );
        keepAlive();
    }

    @Override
    public void onMessage( String data ) {
        try {
            // The whole message is read as a plain map, so JSON arrays arrive as ArrayList and
            // objects as Map, which is what the handlers test for and cast to.
            ObjectMapper mapper = new ObjectMapper();
            @SuppressWarnings( "unchecked" )
            Map<String, Object> rootNode = mapper.readValue( data, Map.class );
            Object widgetRequestNameNode = rootNode.get( "requestName" );
            if( GuiComposerWebServerPlugin.DEBUG )
                GuiComposerWebServerPlugin.debug( "onMessage : data = " + data, IDebugFilter.WEB_SOCKET );

            if( widgetRequestNameNode != null ) {
                // A non-string requestName makes this cast throw, which ends in the catch below
                // like any parse error; unknown names are ignored.
                String requestName = (String)widgetRequestNameNode;
                if( "addWidgetBindings".equals( requestName ) ) {
                    processRequest_addWidgetBindings( rootNode );
                }
                else if( "propertyChange".equals( requestName ) ) {
                    processRequest_propertyChanged( rootNode );
                }
                else if( "pingReply".equals( requestName ) ) {
                    processRequest_pingReply();
                }
                else if( "executeOperation".equals( requestName ) ) {
                    processRequest_executeOperation( rootNode );
                }
                else if( "enableWidgetBindings".equals( requestName ) ) {
                    processRequest_enableWidgetBindings( rootNode );
                }
                else if( "setInitInfo".equals( requestName ) ) {
                    processRequest_setInitInfo( rootNode );
                }
            }
        }
        catch( Exception e ) {
            // Exceptions from parsing or from any handler are swallowed here and only logged in
            // debug mode, so none escapes to Jetty.
            if( GuiComposerWebServerPlugin.DEBUG )
                GuiComposerWebServerPlugin.debug( e, IDebugFilter.WEB_SOCKET );
        }
    }

    private void processRequest_propertyChanged( Map<String, Object> rootNode ) {
        String widgetId = (String)rootNode.get( "widgetId" );
        String propertyName = (String)rootNode.get( "propertyName" );
        Object newValue = rootNode.get( "newValue" );
        // Before a session exists the listener is null and the change is dropped.
        if( webSocketData.serverListener != null ) {
            webSocketData.serverListener.onValueChanged( widgetId, propertyName, newValue );
        }
    }

    private void processRequest_executeOperation( Map<String, Object> rootNode ) {
        if( webSocketData.serverListener != null ) {
            String operationName = (String)rootNode.get( "operationName" );
            String requestId = (String)rootNode.get( "requestId" );
            Object arguments = rootNode.get( "arguments" );
            webSocketData.serverListener.executeOperation( operationName, arguments, requestId );
        }
    }

    @SuppressWarnings( "unchecked" )
    private void processRequest_addWidgetBindings( Map<String, Object> rootNode ) {
        Object widgetBindingsNode = rootNode.get( "widgetBindings" );
        // The instanceof test already fails on null, so a missing or non-array "widgetBindings"
        // makes the request a no-op.
        if( widgetBindingsNode != null && widgetBindingsNode instanceof ArrayList ) {
            ArrayList<?> widgetBindingArrayNode = (ArrayList<?>)widgetBindingsNode;
            for( Object widgetBindingNode1 : widgetBindingArrayNode ) {
                // A non-object element makes this cast throw and aborts the request before the
                // registry is called; entries already added stay in the pending list and go out
                // with the next successful request.
                Map<?, ?> widgetBindingNode = (Map<?, ?>)widgetBindingNode1;
                String widgetId = (String)widgetBindingNode.get( "widgetId" );
                String propertyName = (String)widgetBindingNode.get( "propertyName" );
                String serverBindName = (String)widgetBindingNode.get( "serverBindName" );
                Map<String, Object> options = (Map<String, Object>)widgetBindingNode.get( "options" );
                WebBindingInfo bindingInfo = new WebBindingInfo( widgetId, propertyName, serverBindName, options );
                webSocketData.bindingInfoList.add( bindingInfo );
            }
            // The first batch creates the session with these bindings and keeps the returned
            // listener; later batches are added to that session. Both paths clear the pending list
            // so the next batch starts empty.
            if( webSocketData.sessionId == null ) {
                // Add session and bindings to registry.
                webSocketData.sessionId = webSocketData.bindingRegistry.getUniqueSessionId();
                webSocketData.serverListener = webSocketData.bindingRegistry.createSession( webSocketData.sessionId,
                        webSocketData.bindingInfoList, webSocketData.guiComposerClientListener );
                webSocketData.bindingInfoList.clear();
            }
            else {
                // Add to existing bindings and session.
                webSocketData.bindingRegistry.addBindings( webSocketData.sessionId, webSocketData.bindingInfoList );
                webSocketData.bindingInfoList.clear();
            }
        }
    }

    @SuppressWarnings( "unchecked" )
    private void processRequest_enableWidgetBindings( Map<String, Object> rootNode ) {
        Object enableValue = rootNode.get( "enable" );
        // A missing key also lands here, since null is not a Boolean.
        if( !(enableValue instanceof Boolean) ) {
            if( GuiComposerWebServerPlugin.DEBUG )
                GuiComposerWebServerPlugin.debug( "Error enableWidgetBindings : enable is not boolean.", IDebugFilter.WEB_SOCKET );
            return;
        }
        boolean enable = (Boolean)enableValue;
        Object widgetBindingsNode = rootNode.get( "widgetBindings" );
        if( !(widgetBindingsNode instanceof ArrayList<?>) ) {
            if( GuiComposerWebServerPlugin.DEBUG )
                GuiComposerWebServerPlugin.debug( "Error enableWidgetBindings : widgetBindings is not an array.", IDebugFilter.WEB_SOCKET );
            return;
        }
        ArrayList<?> widgetBindingArrayNode = (ArrayList<?>)widgetBindingsNode;
        ArrayList<IBindingInfo> bindInfoList = new ArrayList<>();
        for( Object widgetBindingNode1 : widgetBindingArrayNode ) {
            Map<?, ?> widgetBindingNode = (Map<?, ?>)widgetBindingNode1;
            String widgetId = (String)widgetBindingNode.get( "widgetId" );
            String propertyName = (String)widgetBindingNode.get( "propertyName" );
            Map<String, Object> options = (Map<String, Object>)widgetBindingNode.get( "options" );
            if( GuiComposerWebServerPlugin.DEBUG ) {
                String s = "Received enable bindings for widgetId =" + widgetId + " propertyName=" + propertyName + " enable=" + enable;
                GuiComposerWebServerPlugin.debug( "enableWidgetBindings " + s, IDebugFilter.WEB_SOCKET );
            }
            // No server bind name is given; the registry gets only widget id, property and options
            // to identify each binding.
            WebBindingInfo bindingInfo = new WebBindingInfo( widgetId, propertyName, null, options );
            bindInfoList.add( bindingInfo );
        }
        // Without a session the parsed list is discarded.
        if( webSocketData.sessionId != null ) {
            webSocketData.bindingRegistry.enableBindings( webSocketData.sessionId, enable, bindInfoList );
        }
    }

    private void processRequest_setInitInfo( Map<String, Object> rootNode ) {
        // Creates a session with no bindings if none exists yet, so init info may arrive before
        // any addWidgetBindings, which then adds to this session.
        if( webSocketData.sessionId == null ) {
            // Add session to registry.
            webSocketData.sessionId = webSocketData.bindingRegistry.getUniqueSessionId();
            webSocketData.serverListener = webSocketData.bindingRegistry.createSession( webSocketData.sessionId,
                    webSocketData.guiComposerClientListener );
        }
        // The whole message map, requestName included, is passed on.
        webSocketData.bindingRegistry.setInitInfo( webSocketData.sessionId, rootNode );
    }

    @Override
    public void onClose( int closeCode, String message ) {
        webSocketData.end = System.currentTimeMillis();
        // Integer division truncates, e.g. 125400 ms gives 125 seconds.
        long duration = ((webSocketData.end - webSocketData.start) / 1000);
        if( GuiComposerWebServerPlugin.DEBUG ) {
            String s = "" + webSocketData.connection + " closed after " + duration + " seconds.";
            GuiComposerWebServerPlugin.debug( "onClose : " + s, IDebugFilter.WEB_SOCKET );
        }
        // Clearing the id keeps a repeated close from removing the session twice.
        if( webSocketData.sessionId != null ) {
            webSocketData.bindingRegistry.removeSession( webSocketData.sessionId );
            webSocketData.sessionId = null;
        }
    }

    private void keepAlive() {
        Thread periodicPing = new Thread( new Runnable() {
            @Override
            public void run() {
                // Stops once the connection closes or a ping goes unanswered.
                while( webSocketData.connection.isOpen() && webSocketData.pingReplyReceived ) {
                    try {
                        if( GuiComposerWebServerPlugin.DEBUG )
                            GuiComposerWebServerPlugin.debug( "sending ping", IDebugFilter.WEB_SOCKET );

                        String jsonMessage = "{\"requestName\" : \"ping\"}";
                        // Cleared before each send; if no pingReply sets it again during the
                        // following 60-second sleep, the loop condition fails and the thread ends.
                        // The first pass needs the flag to be true when the connection opens.
                        webSocketData.pingReplyReceived = false;
                        // Send failures and interrupts are ignored and the loop rechecks its
                        // condition; after a failed send the flag stays false unless a reply
                        // arrives, so the thread ends at the next check.
                        webSocketData.connection.sendMessage( jsonMessage );
                        Thread.sleep( 60000L );
                    }
                    catch( InterruptedException e ) {
                        // Do nothing;
                    }
                    catch( IOException e ) {
                        // Do nothing;
                    }
                }
            }
        } );
        // No reference to the thread is kept; it stops only through its loop condition.
        periodicPing.start();
    }

    private void processRequest_pingReply() {
        // Re-arms the ping loop so its next check continues.
        webSocketData.pingReplyReceived = true;
    }

    GuiComposerWebServer getServer() {
        return server;
    }

    /**
     * Returns the client address taken from the HTTP upgrade request.
     */
    String getRemoveAddress() {
        return remoteAddress;
    }

};
