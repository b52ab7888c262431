package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IClientInfo;

/**
 * This class will hold onto client that connects to the web socket
 * 
 */
class ClientInfo implements IClientInfo{
	/**
	 * Each instance wraps exactly one listener, and the listener creates it in its own
	 * constructor, so the two live and die together.
	 */
	GuiComposerClientListener listener;
	ClientInfo(GuiComposerClientListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean isLocalAddress() {
		// Answered live on every call, so the result follows the socket's current remote address.
		return listener.isLocalAddress();
	}
}
