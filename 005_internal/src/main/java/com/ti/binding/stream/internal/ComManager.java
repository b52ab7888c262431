/*
 * Manages serial ports for the stream model. Ports opened with a listener through open are stored
 * by name in openedPorts and reused by getPortInfo. Any other request gets a new PortInfo owned by
 * "StreamModel". sendCommand runs one write-and-wait exchange on a new thread, opening and then
 * closing the port only if it was closed. getPorts lists the serial port names reported by gnu.io.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IFinishedWithResult;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class ComManager {
    static final String OWNER_ID = "StreamModel";

    /**
     * Holds only ports whose open was valid, keyed by the name passed to open; close removes them.
     */
    HashMap<String, PortInfo> openedPorts = new HashMap<String, PortInfo>();

    public PortInfo getPortInfo(String baseName, int baud)
    {
        PortInfo ret = openedPorts.get(baseName);
        if (ret != null)
        {
            return ret;
        }
        // A name not in the map gets a new PortInfo at the given baud, and that PortInfo is not
        // stored.
        return createPortInfo(baseName, baud);
    }

    PortInfo createPortInfo(String baseName, int baud)
    {
        return new PortInfo(OWNER_ID, baseName, baud);
    }

    public void sendCommand(final PortInfo portInfo, final CommCommandInfo commandInfo, final IFinishedWithResult callback)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records whether this exchange opened the port, so a port kept open through open
                // with a listener stays open afterwards.
                boolean wasClosedInitially = !portInfo.isOpened();
                try
                {
                    if (wasClosedInitially)
                    {
                        portInfo.open();
                    }

                    if (portInfo.isValid())
                    {
                        portInfo.writeByte(commandInfo.toSend);
                    }

                    // Checked again before the wait, so if the port becomes invalid during the
                    // write, the wait is skipped.
                    if (portInfo.isValid())
                    {
                        portInfo.waitForResponce(commandInfo);
                    }
                    portInfo.clearRecivedBytes();
                }
                finally
                {
                    if (wasClosedInitially)
                    {
                        portInfo.close();
                    }
                }

                // Runs on the worker thread after any close, not on the realm thread; it passes
                // the port's status and the list of received bytes.
                if (callback != null)
                {
                    callback.done(portInfo.getStatus(), commandInfo.recieved);
                }
            }
        }).start();
    }

    public void open(String portName, int baud, IStreamListener listener)
    {
        PortInfo portInfo = createPortInfo(portName, baud);
        portInfo.open(listener);
        // A port whose open is not valid is not stored, so a later getPortInfo for that name
        // builds a new PortInfo.
        if (portInfo.isValid())
        {
            openedPorts.put(portName, portInfo);
        }
    }

    public void close(String portName)
    {
        PortInfo portInfo = openedPorts.get(portName);
        if (portInfo != null)
        {
            portInfo.close();
            openedPorts.remove(portName);
        }
    }

    /**
     * Static and independent of openedPorts: it walks every identifier gnu.io reports and keeps
     * the names of serial ports only.
     */
    public static ArrayList<String> getPorts()
    {
        ArrayList<String> ret = new ArrayList<String>();
        
        @SuppressWarnings("unchecked")
        Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();
        while ( portEnum.hasMoreElements() )
        {
            CommPortIdentifier portIdentifier = portEnum.nextElement();   
            if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
            {
                ret.add(portIdentifier.getName());
            }
        }
        return ret;
    }
}
