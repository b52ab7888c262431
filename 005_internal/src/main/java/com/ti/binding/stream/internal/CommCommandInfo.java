/*
 * Carries one serial command: the bytes to send, the expected response length and timeout that
 * ComCommandBind sets, and the list that collects reply bytes. ComManager passes that list to the
 * callback.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.internal.bind.ErrorStatus;

import java.util.ArrayList;

public class CommCommandInfo
{
    byte[]        toSend;
    int           responseLength = 0;

    int           responceTimeout = 1000;

    ArrayList<Byte> recieved           = new ArrayList<Byte>();
    ErrorStatus   receiveStatus    = null;

    public CommCommandInfo(byte[] message)
    {
        toSend = message;
    }

    public void setResponceLength(int responseLength) {
        this.responseLength = responseLength;
    }

    public void setResponceTimeout(int responceTimeout) {
        this.responceTimeout = responceTimeout;
    }
}
