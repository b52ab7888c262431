package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;
import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IServerListener;

import java.util.ArrayList;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * The state of one web socket: its connection, session and the bindings not yet sent to the
 * registry.
 */
class GuiComposerWebSocketData {
	/**
	 * Held by this object until the caller passes them on; the constructor stores the caller's
	 * list itself, not a copy.
	 */
	ArrayList<IBindingInfo> bindingInfoList;
	boolean pingReplyReceived;
	IBindingRegistry bindingRegistry;
	WebSocket.Connection connection;
	GuiComposerClientListener guiComposerClientListener;
	IServerListener serverListener;
	String sessionId;
	long start;
	long end;

	/**
	 * Only the pending bindings and the ping flag are set here; the connection, session and
	 * listeners are assigned by the caller afterwards.
	 */
	GuiComposerWebSocketData(ArrayList<IBindingInfo> bindingInfoList, boolean pingReplyReceived) {
		this.bindingInfoList = bindingInfoList;
		this.pingReplyReceived = pingReplyReceived;
	}
}
