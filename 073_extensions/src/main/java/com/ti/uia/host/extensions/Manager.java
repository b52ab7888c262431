/*
 * Registers this extension's two logger decoder factories and one endpoint factory with the shared
 * SessionManager. The factories become known to SessionManager only once registerFactories is
 * called on the single static instance returned by getDefault.
 */
package com.ti.uia.host.extensions;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.extensions.endpoints.XDCRuntimeEndpoint;
import com.ti.uia.host.extensions.loggers.LoggerBuff2Decoder;
import com.ti.uia.host.extensions.loggers.LoggerCircBuffDecoder;

public class Manager {

    static Manager instance = new Manager();
    
    
    public static Manager getDefault(){
        return instance;
    }

    public void registerFactories(){


        SessionManager dtm = SessionManager.getDefault();
        // Decoder factories are keyed by each decoder's full class name; the endpoint factory is
        // keyed by Session.ENDPOINT_XDC.
        dtm.registerLoggerDecoderFactory(LoggerBuff2Decoder.class.getName(), LoggerBuff2Decoder.getFactory());
        dtm.registerLoggerDecoderFactory(LoggerCircBuffDecoder.class.getName(), LoggerCircBuffDecoder.getFactory());
        
        dtm.registerEndpointFactory(Session.ENDPOINT_XDC, XDCRuntimeEndpoint.getFactory());
        
    }





}
