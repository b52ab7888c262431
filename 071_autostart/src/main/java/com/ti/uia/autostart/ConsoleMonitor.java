/*
 * Passes console lines to a background handler thread, which parses each one for a dotted address
 * or a link-status line and hands the result to ASPlugin. The constructor creates the shared queue
 * and starts the handler. add() enqueues under the handler's monitor and notifies it. cancel()
 * sets the flag and interrupts the handler, which then leaves its loop and calls dispose() to
 * clear the queue.
 */
package com.ti.uia.autostart;

import com.ti.uia.autostart.enums.EnumNonJTAGTransportType;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ConsoleMonitor extends Thread {

    public ConsoleMonitor() {
        EthernetTransportProperties = new UiaTransportProperties();
        EthernetTransportProperties.nonJTAGTransportType = EnumNonJTAGTransportType.ETHERNET;

        consoleStringQueue = new ConcurrentLinkedQueue<ConsoleString>();

        consoleStringHdlrThread = new ConsoleStringHandler("SystemAnalyzer.stringQueue", consoleStringQueue);
        consoleStringHdlrThread.start();
    }

    public UiaTransportProperties EthernetTransportProperties = null;

    public ConsoleStringHandler getThread() {
        return consoleStringHdlrThread;
    }

    private ConsoleStringHandler consoleStringHdlrThread = null;

    class ConsoleStringHandler extends Thread {

        private final ConcurrentLinkedQueue<ConsoleString> queue;

        public ConsoleStringHandler(String name, ConcurrentLinkedQueue<ConsoleString> consoleStringQueue) {
            super(name);
            queue = consoleStringQueue;
            setPriority(NORM_PRIORITY);
        }

        ConsoleStringHandler(ConcurrentLinkedQueue<ConsoleString> q) {
            queue = q;
        }

        /**
         * One item is taken per pass. The emptiness check and wait() hold the same lock that add()
         * holds while enqueuing, so an item added between them cannot be missed. An interrupt from
         * cancel() ends the wait and the loop.
         */
        public void run() {
            try {
                while (!isCanceled()) {
                    if (!queue.isEmpty()) {
                        ConsoleString input = queue.remove();
                        consume(input);
                    }
                    synchronized(this) {
                        if (queue.isEmpty()) {
                            wait();
                        }
                    }
                } // while
            } catch(InterruptedException ex) {}
            dispose();
        }

        /**
         * An address match wins; the link-status pattern is tried only when no address is found.
         */
        void consume(ConsoleString data) {
            if (data.parseIpAdrs()) {
                ASPlugin.setAutoStartProperties(data.coreName, data.getIpAdrs(), data.transportProperties);
            }
            else if (data.parseLinkStatus()) {
                ASPlugin.setNDKstatus("NDK_LINKSPEED", data.getLinkSpeed());
            }
        }
    }; //class

    public void clearQueue() {
        consoleStringQueue.clear();
    }

    /**
     * If the handler was never created, the item is dropped without notice.
     */
    public void add(ConsoleString item) throws InterruptedException {
        if (consoleStringHdlrThread != null) {
            synchronized (consoleStringHdlrThread) {
                consoleStringQueue.add(item);
                consoleStringHdlrThread.notify();
            }
        }
    }

    private final ConcurrentLinkedQueue<ConsoleString> consoleStringQueue;

    // ----------------------------------------STOP------------------------------------------

    public void cancel() {
        isCanceled = true;
        if (consoleStringHdlrThread != null && consoleStringHdlrThread.isAlive()) {
            consoleStringHdlrThread.interrupt();
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    private boolean isCanceled = false;

    // ---------------------------------DESTROY----------------------------------------------

    public boolean isDisposed() {
        return isDisposed;
    }

    private volatile boolean isDisposed = false;

    /**
     * The isDisposed flag makes repeat calls no-ops, and synchronized ensures concurrent callers
     * clear the queue only once.
     */
    public synchronized void dispose() {
        if (!isDisposed) {
            isDisposed = true;

            if (consoleStringQueue != null) {
                consoleStringQueue.clear();
            }
        }
    }
}
