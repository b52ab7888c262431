package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IClientInfo;
import com.ti.gui.composer.webserver.adapter.internal.IClientInfoProvider;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;
import com.ti.gui.composer.webserver.adapter.internal.IGroupChangeListener;
import com.ti.gui.composer.webserver.adapter.internal.IWidgetValueChange;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.eclipse.jetty.websocket.WebSocket;

/**
 * Implements IClientListner API call backs and when called these methods
 * will generate messages that the web socket will send to client.
 * 
 *
 */
class GuiComposerClientListener implements IClientListener, IGroupChangeListener, IClientInfoProvider {

	/**
	 * Every outgoing message goes through this connection; once it is closed, messages are
	 * dropped, not queued.
	 */
	WebSocket.Connection connection;
	GuiComposerWebSocket socket;
	ClientInfo clientInfo;

	/**
	 * Constructor
	 * 
	 * @param socket web socket that owns this listener.
	 * @param connection connection object used to send messages to client
	 */
	GuiComposerClientListener(GuiComposerWebSocket socket, WebSocket.Connection connection){
		this.connection = connection;
		this.socket = socket;
		clientInfo = new ClientInfo(this);
	}


	/**
	 * Creates and sends message that will call the client listener 
	 * onValueChanged method.  
	 * 
	 * @param widgetId id of the widget getting the change.
	 * @param propertyName name of the property changing.
	 * @param newValue new value for the property.
	 */
	@Override
	public void onValueChanged(String widgetId, String propertyName,	Object newValue) {
		// The start is left open so callers can append fields; this overload closes it at once
		// with no attributes.
		String msg = generateChangeMessageStart(widgetId, propertyName, newValue) + " }";
		sendMessage(msg);
	}
	
	
	/**
	 * Creates and sends a operationCompleted message to client.   This message
	 * will call the listeners onOperationCompleted method.
	 * 
	 * @param requestId id of the request that is being completed.
	 * @param result result of the request.
	 */
	@Override
	public void onOperationCompleted(String requestId, Object result) {		
		String jsonResult = GuiComposerHelper.object2Jason(result);
		// The request id is pasted in unescaped between quotes, so a quote or backslash in it
		// would break the JSON.
		String jsonMessage = "{\"requestName\" : \"operationCompleted\" , \"requestId\" : \""+requestId+"\" , \"result\" : " + 
				jsonResult + "}";
		sendMessage(jsonMessage);
	}

	/**
	 * This method will create and send a propertyStatusChange message to the
	 * client.    This message will call the listener onStatusChanged method.
	 * 
	 * @param widgetId id of the widget getting the status change
	 * @param propertyName name of the property getting the status change.
	 * @param statusType type of change.
	 * @param statusMessage details of the state change.
	 */
	@Override
	public void onStatusChanged(String widgetId, String propertyName, String statusType, String statusMessage) {
		String typeString = GuiComposerHelper.object2Jason(statusType);
		// The property name is prefixed before encoding, so "speed" and "out of range" become the
		// message "speed: out of range".
		statusMessage = propertyName+": "+statusMessage;
		
		String messageString = GuiComposerHelper.object2Jason(statusMessage);
	
		// Widget id and property name go in raw, while type and message are encoded and carry
		// their own quotes.
		String jsonMessage = "{\"requestName\" : \"propertyStatusChange\" , \"widgetId\" : \""+widgetId+
				"\" , \"propertyName\" : \""+propertyName+"\" ,"+
				"\"statusType\" : " + typeString + " ," +
				"\"message\" : "+ messageString +"}";
		
		sendMessage(jsonMessage);

	}

	@Override
	public void requestWidgetConnect(String widgetId, String propertyName) {
		String jsonMessage = "{\"requestName\" : \"connectWidget\" , \"widgetId\" : \""+widgetId+"\" , \"propertyName\" : \""+propertyName + "\" }";
		sendMessage(jsonMessage);
	}
	
	/**
	 * Sends message to client.    If using DEBUG mode the message will be 
	 * written to the debug output.
	 * 
	 * @param jsonMessage message being sent to the client.
	 */
	private void sendMessage(String jsonMessage){
		try {
			// The message is logged before the open check, so dropped messages still appear in
			// debug output.
			if(GuiComposerWebServerPlugin.DEBUG)GuiComposerWebServerPlugin.debug("sendMessage:"+ jsonMessage, IDebugFilter.WEB_SOCKET);
			if(connection.isOpen()){
				connection.sendMessage(jsonMessage);
			}else{
				if(GuiComposerWebServerPlugin.DEBUG)GuiComposerWebServerPlugin.debug("sendMessage: Connection is Closed.", IDebugFilter.WEB_SOCKET);
			}
		} catch (IOException e) {
			if(GuiComposerWebServerPlugin.DEBUG)GuiComposerWebServerPlugin.debug(e, IDebugFilter.WEB_SOCKET);
		}
	}

	/**
	 * This method will use the GuiComposerServer methods to resolve a path.
	 * 
	 * @param appPath the path of the object being resolved.
	 * 
	 * @return to resolved path.
	 */
	@Override
	public String resolveAppPath(String appPath) {
		return (socket.getServer().resolveAppPath(appPath));
	}

	/**
	 * This method will send a groupRequest message to the client.   The message will then call the
	 * client listener multipleValuesChanged method.
	 * 
	 * @param changes array of the WidgetChangeRequest objects
	 */
	@Override
	public void onMultipleValuesChanged(IWidgetValueChange[] changes) {
		// Each entry is a full propertyChange object, comma-separated; an empty array yields
		// "requests" : [  ] and still sends.
		String jsonMessage = "{\"requestName\" : \"groupRequest\" ,  \"requests\" : [ ";
		for(int i=0; i<changes.length;i++){
			IWidgetValueChange change = changes[i];
			String currentChange = generateChangeMessageStart(change.getWidgetId(), change.getPropertyId(), change.getValue())+" }";
			if(i<changes.length-1){
				currentChange += " , ";
			}			
			jsonMessage +=currentChange;
		}
		jsonMessage += " ]}";
		sendMessage(jsonMessage);
	}


	/**
	 * This method generates and sends a propertyChange message that also
	 * carries the given attributes.
	 * 
	 * @param widgetId the id of the widget making the change request.
	 * @param propertyName name of the property changing.
	 * @param newValue	value of the property.
	 * @param attributes attributes associated with this change.
	 */
	@Override
	public void onValueChanged(String widgetId, String propertyName,
			Object newValue, Map<String, Object> attributes) {
		
		String msg =  generateChangeMessageStart(widgetId, propertyName, newValue);
		
		// Add all the attributes
		for(Map.Entry<String, Object> c : attributes.entrySet()) {
			String key = c.getKey();
			Object value = c.getValue();
			String valueString = GuiComposerHelper.object2Jason(value);
		    msg = msg + " , \""+key+"\" : " + valueString;
		}
		
		// Close up the request
		msg = msg +" } ";
		
		sendMessage(msg);
		
	}
	
	/**
	 * This method will return a property change message without the required closing brackets.   So this method
	 * is setting up the message for more data to be appended.
	 * 
	 * @param widgetId id of the widget that is making the change request.
	 * @param propertyName name of the property that is changing 
	 * @param newValue value that the property is going to.
	 * @return partial json property change message.
	 */
	String generateChangeMessageStart(String widgetId, String propertyName, Object newValue){
		// Milliseconds since the epoch, written as a bare number, not a quoted string.
		String timeSent = new Long(new Date().getTime()).toString();
		String newValue2Json = GuiComposerHelper.object2Jason(newValue);
			
		String jsonMessage = "{\"requestName\" : \"propertyChange\" , " +
				"\"widgetId\" : \"" +widgetId + "\" , "+
				"\"propertyName\" : \"" +propertyName + "\" , "+
				"\"timeSent\" : "+timeSent+ " , "+				 
				"\"newValue\" : " +newValue2Json;
		return jsonMessage;
	}

	@Override
	public IClientInfo getClientInfo() {
		return clientInfo;
	}
	
	boolean isLocalAddress(){
		// Local-host status comes from the owning socket's address at the time of the call.
		return GuiComposerWebServer.isAddressLocalHost( socket.getRemoveAddress());
	}
}
