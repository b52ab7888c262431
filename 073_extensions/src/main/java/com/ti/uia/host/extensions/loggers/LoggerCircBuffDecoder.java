/*
 * Decodes LoggerCircBuff records in two stages: BaseLoggerDecoder parses the bytes or stream, then
 * decodeEx labels the record using the endpoint's metamodel. All four decode overloads follow this
 * order and return the base result, either the record or the consumed size. The nested factory
 * creates a separate decoder for each endpoint it is given.
 */
package com.ti.uia.host.extensions.loggers;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ILoggerDecoder;
import com.ti.uia.host.core.ILoggerDecoderFactory;
import com.ti.uia.host.core.InputStream;
import com.ti.dvt.rta.interfaces.IDecoder.InsufficientDataException;
import com.ti.uia.host.decoder.BaseLoggerDecoder;

/**
 * This example customization of the LoggerCircBuff<T> decoder reaches out to the metamodel of the endpoint to label event and annotate objects.
 */
public class LoggerCircBuffDecoder extends BaseLoggerDecoder {
    
    EventRecord defaultRec = new EventRecord();
    int maxArgs = 8;
    Endpoint endpoint = null;
    
    public static Factory getFactory(){
        return new Factory();
    }
    
    /**
     * Stores the endpoint for later metamodel lookups and gives the base class the endpoint's
     * target word decoder.
     */
    public LoggerCircBuffDecoder(Endpoint e){
        endpoint = e;
        defaultRec.args = new long[maxArgs];
        defaultRec.argStrings = new String[maxArgs];
        super.setDec(e.getTargetWordDecoder());
    }

    /**
     * Labels are added to the record only after the base decode has filled its IDs.
     */
    @Override
    public EventRecord decode(InputStream in) throws InsufficientDataException {
        EventRecord rec;
        rec = super.decode(in);
        decodeEx(rec);
        return rec;
    }

    @Override
    public EventRecord decode(byte[] bb, int offset) throws InsufficientDataException {
        EventRecord rec;
        rec = super.decode(bb, offset);
        decodeEx(rec);
        return rec;
    }

    /**
     * The size consumed is the base decode's value; labelling leaves it unchanged.
     */
    @Override
    public int decode(EventRecord er, byte[] bb, int offset) throws InsufficientDataException {
        int size = super.decode(er, bb, offset);
        decodeEx(er);
        return size;
    }

    @Override
    public int decode(EventRecord er, InputStream in) throws InsufficientDataException {
        int size = super.decode(er, in);
        decodeEx(er);
        return size;
    }
    
    
    /**
     * Dereferences the metamodel without a null check, so the endpoint must supply one. Known
     * modules give the record its module name and object; a known event gives parent module,
     * format string, name and event object.
     */
    void decodeEx(EventRecord er){
        EndpointMetaModel mm = endpoint.getMetaModel();
        EndpointMetaModel.Event ev = mm.lookupEvent(er.eventID);
        EndpointMetaModel.Module mod = mm.lookupModule(er.moduleID);

        if(null!=mod){
            er.moduleName = mod.name;
            er.modObj = mod;   
        }
        
        // When the metamodel has no entry, ID 0 becomes "printf" and other IDs are left as
        // decoded.
        if(null==ev){
            if(er.eventID==0){
                er.eventName = "printf";
            }
        } else {
            er.parentModuleID = ev.moduleID;
            er.formatString = ev.message;
            er.eventName = ev.shortName;
            // An empty or missing short name falls back to the full name's last dotted part, e.g.
            // "x.y.Start" becomes "Start"; a full name whose last dot is at index 0, or that has
            // no dot, is used as is.
            if( (er.eventName==null || (er.eventName.length()==0)) ){
                if(ev.name!=null && ev.name.length()>0){
                    String tmpName = ev.name;
                    int split = tmpName.lastIndexOf('.');
                    if(split>0){
                        er.eventName=tmpName.substring(split+1);
                    } else {
                        er.eventName=tmpName;
                    }
                }
            }
                    
            er.parentModuleName = ev.module;
            er.evtObj = ev;
            // Looked up from the event's module ID, not the record's moduleID, so the two module
            // objects can differ.
            er.parentModObj = mm.lookupModule(ev.moduleID);
        }
        
    }
    
    /**
     * Stateless; createInstance returns a new decoder for the endpoint passed in.
     */
    public static class Factory implements ILoggerDecoderFactory{
        public ILoggerDecoder createInstance(Endpoint ep) throws IFactory.FactoryException {
            return new LoggerCircBuffDecoder(ep);
        }
    }
    
}
