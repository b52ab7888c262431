package com.ti.uia.host.tcf;

/**
 * A communication channel to a peer, as IPeer.openChannel() returns it.
 */
public interface IChannel {
}
