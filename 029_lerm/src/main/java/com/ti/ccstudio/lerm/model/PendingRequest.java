/*
 * Coalesces identical data requests so that one underlying operation answers several callers. The
 * constructor records the first context and request monitor, and add() appends more of them. A
 * subclass supplies storeData and createAbortResult. A result is recorded with one of the
 * setResult overloads, and fireResult then caches the data in every context and completes every
 * monitor, either with success or with a failure. cancel() stops the native operation through the
 * ICancelable, if one is set, and fires an abort result.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.ICancelable;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

/**
 * A pending request shared by several request monitors and contexts; the result is delivered to all of them.
 */
abstract class PendingRequest<C, V, D extends V> {
    /**
     * Chooses in fireResult between done() and failRequest with errorcode and errormsg; only the
     * setResult overloads change it.
     */
    private boolean success;
    private ArrayList<DataRequestMonitor<V>> rms;
    private ArrayList<C> ctxs;
    private D data;
    private int errorcode;
    private String errormsg;
    private ICancelable cancelable;

    PendingRequest(C ctx, DataRequestMonitor<V> rm) {
        this.rms = new ArrayList<DataRequestMonitor<V>>(4);
        this.rms.add(rm);
        this.ctxs = new ArrayList<C>(2);
        this.ctxs.add(ctx);
    }

    /**
     * Duplicates are detected by reference identity, not equals(), so a monitor that is added
     * twice is still completed only once.
     */
    void add(C ctx, DataRequestMonitor<V> rm) {
        if (this.rms != null) {
            boolean found = false;
            for (int i = 0; i < this.rms.size(); i++) {
                if (this.rms.get(i) == rm) {
                    found = true;
                    break;
                }
            }
            if (!found) this.rms.add(rm);
        }
        if (this.ctxs != null) {
            boolean found = false;
            for (int i = 0; i < this.ctxs.size(); i++) {
                if (this.ctxs.get(i) == ctx) {
                    found = true;
                    break;
                }
            }
            if (!found) this.ctxs.add(ctx);
        }
    }

    /**
     * Calls cancelable.cancel() first. The abort result is built from the first context only, but
     * fireResult stores it in every context and fails every monitor with code 10001 and the
     * aborted message.
     */
    void cancel() {
        if (this.cancelable != null) {
            try {
                this.cancelable.cancel();
                this.cancelable = null;
            }
            catch (Exception e) {}
        }
        if (this.ctxs != null && this.ctxs.size() > 0) {
            try {
                C ctx = this.ctxs.get(0);
                D abortdata = createAbortResult(ctx, ExtMsg.PendingRequest_Aborted);
                setResult(abortdata, 10001, ExtMsg.PendingRequest_Aborted);
                fireResult();
            }
            catch (Exception e) {}
        }
    }

    protected abstract D createAbortResult(C context, String message);

    /**
     * storeData runs for all contexts before any monitor completes, so a caller woken by done()
     * already finds the data cached in its context.
     */
    void fireResult() {
        if (this.rms == null) return;

        for (int i = 0; i < this.ctxs.size(); i++) {
            storeData(this.ctxs.get(i), this.data);
        }

        if (this.success) {
            for (int i = 0; i < this.rms.size(); i++) {
                try {
                    // Each monitor sits in its own try block, so an exception from one monitor
                    // does not keep the remaining monitors from completing.
                    DataRequestMonitor<V> prm = this.rms.get(i);
                    prm.setData(this.data);
                    prm.done();
                }
                catch (Exception e) {}
            }
            // Clearing the list means a second fireResult, for example from cancel() after a
            // normal result, stores data again but notifies no monitor twice.
            this.rms.clear();
        }
        else {
            for (int i = 0; i < this.rms.size(); i++) {
                try {
                    DataRequestMonitor<V> prm = this.rms.get(i);
                    prm.setData(this.data);
                    AbstractModelService.failRequest(prm, this.errorcode, this.errormsg, null);
                }
                catch (Exception e) {}
            }
            this.rms.clear();
        }
    }

    protected abstract void storeData(C ctx, D data);

    C getFirstContext() {
        if (this.ctxs != null && this.ctxs.size() > 0) {
            return this.ctxs.get(0);
        }
        return null;
    }

    void setCancelable(ICancelable c) {
        this.cancelable = c;
    }

    /**
     * Dropping the cancelable means a later cancel() no longer cancels the operation that already
     * finished, although it still fires an abort result.
     */
    void setResult(D d) {
        this.success = true;
        this.cancelable = null;
        this.data = d;
    }

    void setResult(D d, int errcode, String errmsg) {
        this.success = false;
        this.cancelable = null;
        this.data = d;
        this.errorcode = errcode;
        this.errormsg = errmsg;
    }
}
