package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.dsf.extensions.concurrent.DataCache;
import com.ti.debug.engine.ICallStack;
import com.ti.debug.engine.events.data.ICallStackEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.ConfinedToDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Stack context of one thread; caches the unwound frame contexts and the PC of the topmost frame,
 * both replaced on each unwind.
 */
public class StackDMContext extends ThreadChildDMContext {

  /********************************************************************/
  /*                             CLASSES                              */
  /********************************************************************/
  class FrameContextCache extends DataCache<IFrameDMContext[]> {

    private int maxFrames;

    /**
     * Caches the frame contexts of this stack, unwinding at most the given number of frames.
     * 
     * @param maxFrames
     *            the maximum number of frames to unwind
     */

    public FrameContextCache(int maxFrames) {
      super(StackDMContext.this.getExecutor());

      if (CCSDebugPlugin.DEBUG) {
        CCSDebugPlugin.debug("FrameContextCache.FrameContextCache(" + maxFrames + ")", IDebugFilter.STACK); //$NON-NLS-1$
      }
      this.maxFrames = maxFrames;
    }

    @Override
    protected void retrieve(DataRequestMonitor<IFrameDMContext[]> rm) {
      reqestStackContext(maxFrames, rm);
    }

    int getMaxFrames() {
      return maxFrames;
    }
  }

  /** The maximum number of frames we will perform a stack unwind for **/
  private int MAX_FRAME_COUNT = 100;

  /** The PC of the last known stack frame **/
  private long lastPC = 0;

  FrameContextCache cache;

  public StackDMContext(ThreadDMContext threadDMContext) {
    super(threadDMContext, "Stack"); //$NON-NLS-1$
  }

  @ConfinedToDsfExecutor("getSession().getExecutor()")
  public void getFrames(DataRequestMonitor<IFrameDMContext[]> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.getFrames()", IDebugFilter.STACK); //$NON-NLS-1$
    }
    // just do the same thing we do for getTopFrame
    getCache().wait(new DataRequestMonitor<IFrameDMContext[]>(getExecutor(), rm) {
      @Override
      protected void handleSuccess() {
        rm.setData(getData());
        rm.done();
      }
    });
  }

  @ConfinedToDsfExecutor("getSession().getExecutor()")
  public void getFrames(final int startIndex, final int endIndex, final DataRequestMonitor<IFrameDMContext[]> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.getFrames(" + startIndex + ", " + endIndex + ")", IDebugFilter.STACK); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    getCache().wait(new DataRequestMonitor<IFrameDMContext[]>(getExecutor(), rm) {
      @SuppressWarnings("synthetic-access")
      @Override
      protected void handleSuccess() {
        IFrameDMContext[] stackContext = getData();
        // Any negative endIndex, including -1, means "all frames".
        if (endIndex < 0) {
          // Return all frames
          rm.setData(stackContext);
          rm.done();
          return;
        }

        // Obtain whatever range of frames we can.
        //
        int endIndex2 = endIndex;
        if (endIndex >= stackContext.length) {
          endIndex2 = stackContext.length - 1;
        }

        int startIndex2 = startIndex;
        if (startIndex < 0) {
          startIndex2 = 0;
        }

        // A start past the end is pulled back to the end, so an out-of-range request yields the
        // last frame rather than an empty array.
        if (startIndex2 > endIndex2) {
          startIndex2 = Math.max(endIndex2, 0);
        }

        // Ranges are inclusive at both ends: startIndex 2 and endIndex 5 copy 4 frames. If the
        // stack is empty, endIndex2 becomes -1 and startIndex2 stays 0, so length is 0.
        int length = endIndex2 - startIndex2 + 1;
        IFrameDMContext[] dest = new IFrameDMContext[length];
        System.arraycopy(stackContext, startIndex2, dest, 0, length);
        rm.setData(dest);
        rm.done();
      }
    });
  }

  @ConfinedToDsfExecutor("getSession().getExecutor()")
  public void getStackDepth(final int maxDepth, final DataRequestMonitor<Integer> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.getStackDepth()", IDebugFilter.STACK); //$NON-NLS-1$
    }

    // Wait for the frame cache to be filled before requesting the stack count.
    getCache(maxDepth).wait(new DataRequestMonitor<IFrameDMContext[]>(getExecutor(), rm) {
      @SuppressWarnings("synthetic-access")
      @Override
      protected void handleCompleted() {
        getStackDepthImpl(maxDepth, rm);
      }
    });

  }

  @SuppressWarnings("synthetic-access")
  private void getStackDepthImpl(final int maxDepth, final DataRequestMonitor<Integer> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.getStackDepthImpl()", IDebugFilter.STACK); //$NON-NLS-1$
    }
    reqestStackCount(maxDepth, rm);
  }

  @ConfinedToDsfExecutor("getSession().getExecutor()")
  public void getTopFrame(final DataRequestMonitor<IFrameDMContext> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.getTopFrame()", IDebugFilter.STACK); //$NON-NLS-1$
    }
    // just do the same thing we do for getFrames
    getCache().wait(new DataRequestMonitor<IFrameDMContext[]>(getExecutor(), rm) {
      @SuppressWarnings("synthetic-access")
      @Override
      protected void handleSuccess() {
        IFrameDMContext[] stackContext = getData();

        // An empty stack or a missing first frame fails the request instead of returning null.
        if (stackContext.length > 0 && stackContext[0] != null) {
          rm.setData(stackContext[0]);
          rm.done();
        } else {
          CCSDebugPlugin.failRequest(rm, 10001, "Stack not available at this time");
        }
      }
    });
  }

  DsfSession getSession() {
    return DsfSession.getSession(getSessionId());
  }

  @SuppressWarnings("synthetic-access")
  DsfExecutor getExecutor() {
    return getSession().getExecutor();
  }

  @SuppressWarnings("synthetic-access")
  void reqestStackContext(final int maxCount, final DataRequestMonitor<IFrameDMContext[]> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("DS.requestCallStack(" + maxCount + ")", IDebugFilter.STACK); //$NON-NLS-1$ //$NON-NLS-2$
    }
    try {
      getTask().getCallStackRequestor().requestCallStack(maxCount, new IObjectEventListener<ICallStackEventData>() {

        @SuppressWarnings("synthetic-access")
        public void onEvent(ICallStackEventData data) {
          if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("DS.requestCallStack() returned", IDebugFilter.STACK); //$NON-NLS-1$
          }
          try {
            ICallStack callStack = data.getCallStack();
            String reasonUnwindHalted = callStack.reasonUnwindHalted();
            // An empty halt reason is treated as none, so only a non-empty reason reaches the last
            // frame.
            if (reasonUnwindHalted != null && reasonUnwindHalted.length() == 0) {
              reasonUnwindHalted = null;
            }
            int count = callStack.getNumFrames();
            // Updated before building contexts so getLastKnownPC reflects this unwind even if a
            // later frame access throws.
            updateLastKnownPC(count, callStack);
            IFrameDMContext[] tmp = new IFrameDMContext[count];
            for (int i = 0; i < count; i++) {
              // Only the bottom frame carries the reason the unwind stopped; all others get null.
              tmp[i] = new FrameDMContext(getThreadDMContext(), i, callStack.getFrame(i),
                      i == count - 1 ? reasonUnwindHalted : null);
            }
            if (CCSDebugPlugin.DEBUG) {
              CCSDebugPlugin.debug("Stack refreshed.  Count = " + tmp.length + " id=" + getId(), IDebugFilter.STACK); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            rm.setData(tmp);
            rm.done();
          } catch (XPCOMException e) {
            if (CCSDebugPlugin.DEBUG) {
              CCSDebugPlugin.debug("Stack refreshed threw XPCOMException.", IDebugFilter.STACK); //$NON-NLS-1$
            }
            CCSDebugPlugin.failRequest(rm, 10004, e);
          }
        }
      });
    } catch (XPCOMException e) {
      if (CCSDebugPlugin.DEBUG) {
        CCSDebugPlugin.debug("Stack refreshed threw XPCOMException.", IDebugFilter.STACK); //$NON-NLS-1$
      }
      CCSDebugPlugin.failRequest(rm, 10004, e);
    }
  }

  /**
   * Obtains and counts the frames of this stack
   * 
   * @param maxCount
   *            the maximum number of frames to unwind
   * @param rm
   *            the DataRequestMonitor object that will receive the count of the stack
   */
  @SuppressWarnings("synthetic-access")
  private void reqestStackCount(int maxCount, final DataRequestMonitor<Integer> rm) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("DS.reqestStackCount(" + maxCount + ")", IDebugFilter.STACK); //$NON-NLS-1$ //$NON-NLS-2$
    }
    try {
      getTask().getCallStackRequestor().requestCallStack(maxCount, new IObjectEventListener<ICallStackEventData>() {

        @SuppressWarnings("synthetic-access")
        public void onEvent(ICallStackEventData data) {
          try {
            ICallStack callStack = data.getCallStack();
            int count = callStack.getNumFrames();
            if (CCSDebugPlugin.DEBUG) {
              CCSDebugPlugin.debug("Stack count obtained from DS:" + count + " id=" + getId(), IDebugFilter.STACK); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            rm.setData(count);
            rm.done();
          } catch (XPCOMException e) {
            if (CCSDebugPlugin.DEBUG) {
              CCSDebugPlugin.debug("Stack refreshed threw XPCOMException.", IDebugFilter.STACK); //$NON-NLS-1$
            }
            CCSDebugPlugin.failRequest(rm, 10004, e);
          }
        }
      });
    } catch (XPCOMException e) {
      if (CCSDebugPlugin.DEBUG) {
        CCSDebugPlugin.debug("Stack refreshed threw XPCOMException.", IDebugFilter.STACK); //$NON-NLS-1$
      }
      CCSDebugPlugin.failRequest(rm, 10004, e);
    }
  }

  /**
   * Clears the stack cache from this database context.
   */
  @SuppressWarnings("nls")
  public synchronized void clearCache() {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug("StackDMContext.clearCache()", IDebugFilter.STACK);
    }
    cache = null;
  }

  private synchronized FrameContextCache getCache() {
    return getCache(MAX_FRAME_COUNT);
  }

  /**
   * The cache is only replaced when a larger depth is asked for, so a smaller request reuses a
   * deeper cached unwind; e.g. after getCache(500), getCache(100) returns the 500-frame cache.
   */
  private synchronized FrameContextCache getCache(int maxFrames) {
    if (cache == null) {
      cache = new FrameContextCache(maxFrames);
    } else if (maxFrames > cache.getMaxFrames()) {
      cache = new FrameContextCache(maxFrames);
    }
    return cache;
  }

  /**
   * Returns the last known PC value of the topmost frame in this stack. If the PC cannot be retrieved, the last known
   * value is returned.
   * 
   * @return The last known PC value of the topmost frame. Returns 0 if there is no valid value for the PC.
   */
  public long getLastKnownPC() {
    return lastPC;
  }

  /**
   * Keeps the previous value when the stack is empty or the PC read throws, so the last good PC
   * survives a failed unwind.
   */
  private void updateLastKnownPC(int count, ICallStack callStack) {
    try {
      if (count > 0) {
        lastPC = callStack.getFrame(0).getPC().toLongLong();
      }
    } catch (Exception e) {
      // Can't get the PC value of the frame. Don't change the stored value.
    }

  }
}
