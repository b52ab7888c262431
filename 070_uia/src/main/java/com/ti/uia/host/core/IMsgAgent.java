/*
 * A transfer agent that sends messages, each a UAMsgHeader plus argument bytes. It reports each
 * message's outcome to that message's IAckListener through onAck or onError, and counts the
 * replies still awaited.
 */
package com.ti.uia.host.core;

public interface IMsgAgent extends ITransferAgent {
    public interface IAckListener{
        public void onAck( Msg msg);
        public void onError( Msg msg);
    }
    public static class Msg{
        public boolean shadow = false;
        public UAMsgHeader header = new UAMsgHeader();
        public byte[] args;
        
        /**
         * The given header replaces the one the field initializer created.
         */
        public Msg(UAMsgHeader hdr, byte[] args){
            this.header = hdr;
            this.args = args;
        }
    }

    public void sendMsg( Msg msg, IAckListener listener);

    /**
     * @return the number of sent messages still waiting for their reply
     */
    public int msgInQueue();
}
