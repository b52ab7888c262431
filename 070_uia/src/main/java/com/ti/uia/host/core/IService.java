/*
 * A service that is given a message agent, takes string commands and can be reset.
 */
package com.ti.uia.host.core;

public interface IService {
    void setAgent(IMsgAgent agent);
    void sendCmd(String command, String[] args);
    void reset();
}
