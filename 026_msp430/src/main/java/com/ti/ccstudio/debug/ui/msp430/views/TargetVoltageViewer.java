package com.ti.ccstudio.debug.ui.msp430.views;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This class represents a viewer for the Target Voltage View. It will update the voltage label at the defined refresh
 * interval.
 */
public class TargetVoltageViewer extends TableViewer
{
    private UpdateVoltage updateVoltageThread = null;
    static final int DEFAULT_REFRESH_INTERVAL = 1000;
    private int refreshInterval = DEFAULT_REFRESH_INTERVAL;

    public TargetVoltageViewer(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * Thread execution that will update the target voltage every this.updateInterval ms.
     */
    class UpdateVoltage extends Thread
    {
        private boolean fDisposed = false;
        private boolean fEnabled = true;
        private int updateInterval;

        public UpdateVoltage()
        {
            this(DEFAULT_REFRESH_INTERVAL);
        }

        public UpdateVoltage(int interval)
        {
            updateInterval = interval;
            // The thread starts in the constructor, so creating an instance begins polling
            // immediately.
            start();
        }

        public void setEnabled(boolean enable)
        {
            fEnabled = enable;

            // Notifying on enable ends the current wait early, so a view becoming visible
            // refreshes at once rather than after the rest of the interval.
            if (fEnabled)
            {
                synchronized (this)
                {
                    notify();
                }
            }
        }

        public void setUpdateInterval(int interval)
        {
            updateInterval = interval;

            // the update interval has changed, make the current thread go on
            synchronized (this)
            {
                // Waking the thread makes the new interval apply from now; it also triggers one
                // immediate refresh.
                notify();
            }
        }

        public void dispose()
        {
            fDisposed = true;

            synchronized (this)
            {
                // Wakes the thread so it sees fDisposed and exits without waiting out the
                // interval.
                notify();
            }
        }

        public void run()
        {
            while (!fDisposed)
            {
                // While disabled the loop still wakes every interval but posts nothing.
                if (fEnabled)
                {
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            Object inputObject = getInput();
                            if (inputObject instanceof TargetVoltageView.ViewerInputObject)
                            {
                                TargetVoltageView.ViewerInputObject input = (TargetVoltageView.ViewerInputObject)inputObject;
                                if (!input.isDisposed())
                                {
                                    ((TargetVoltageView.ViewerInputObject)inputObject).refresh();
                                }
                            }
                        }
                    });
                }

                synchronized (this)
                {
                    try
                    {
                        // Waits are relative to each loop pass, so a 1000 ms interval means about
                        // one refresh per second plus the time spent posting.
                        wait(updateInterval);
                    }
                    catch (InterruptedException e)
                    {
                        // Nothing is done.
                    }
                }
            }
        }
    }

    /**
     * Tell the updating thread to perform the next refresh now, then enable updates
     */
    public void becomesVisible()
    {
        if (updateVoltageThread != null)
        {
            updateVoltageThread.setEnabled(true);
        }
    }

    public void becomesHidden()
    {
        if (updateVoltageThread != null)
        {
            updateVoltageThread.setEnabled(false);
        }
    }

    /**
     * Make a new refresh interval value active.
     */
    public void setRefreshInterval(int interval)
    {
        refreshInterval = interval;

        // the refresh interval has changed, make the voltage updating
        // thread refresh the voltage with requested frequency.
        if (updateVoltageThread != null)
        {
            updateVoltageThread.setUpdateInterval(interval);
        }
    }

    /**
     * Start a new updating thread
     */
    public void startUpdate()
    {
        // At most one updater thread exists; the old one is disposed before a new one starts with
        // the current interval.
        stopUpdate();
        updateVoltageThread = new UpdateVoltage(refreshInterval);
    }

    /**
     * Stop and dispose of an existing updating thread.
     */
    public void stopUpdate()
    {
        if (updateVoltageThread != null)
        {
            updateVoltageThread.dispose();
            updateVoltageThread = null;
        }
    }
}
