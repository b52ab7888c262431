/*
 * Jetty handler that answers each WebSocket upgrade by creating a GuiComposerWebSocket, giving it
 * the shared binding registry and server plus the client's remote address.
 */
package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public class GuiComposerWebSocketHandler extends WebSocketHandler {
    private IBindingRegistry   webBindingRegistry;
    private GuiComposerWebServer server;

    public GuiComposerWebSocketHandler( IBindingRegistry webBindingRegistry, GuiComposerWebServer server ) {
        this.webBindingRegistry = webBindingRegistry;
        this.server = server;
    }

    @Override
    public WebSocket doWebSocketConnect( HttpServletRequest request, String protocol ) {
        String remoteAddress = request.getRemoteAddr();
        if( GuiComposerWebServerPlugin.DEBUG )
            GuiComposerWebServerPlugin.debug( "GuiComposerWebSocketHandleron.doWebSocketConnect : address=" + remoteAddress, IDebugFilter.WEB_SOCKET );

        // A fresh socket per connection keeps per-connection state apart; the protocol argument is
        // not used.
        return new GuiComposerWebSocket( webBindingRegistry, server, remoteAddress );
    }

};
