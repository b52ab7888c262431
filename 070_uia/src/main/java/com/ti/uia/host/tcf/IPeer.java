/*
 * Describes a peer by ID, name, OS and transport name plus a string attribute map, and opens
 * channels to it.
 */
package com.ti.uia.host.tcf;

import java.util.Map;

public interface IPeer {

    /* Some standard attributes */
    String ATTR_ID = "ID";
    /**
     * The ATTR_ constants are the standard keys of getAttributes, e.g. ATTR_IP_PORT is "Port".
     */
    String ATTR_NAME = "Name";
    String ATTR_OS_NAME = "OSName";
    String ATTR_TRANSPORT_NAME = "TransportName";
    String ATTR_PROXY = "Proxy";
    String ATTR_IP_HOST = "Host";
    String ATTR_IP_ALIASES = "Aliases";
    String ATTR_IP_ADDRESSES = "Addresses";
    String ATTR_IP_PORT = "Port";

    String getID();
    String getName();
    String getOSName();
    String getTransportName();
    Map<String,String> getAttributes();
    IChannel openChannel();
}
