/*
 * Serves register groups, registers and bit fields of a debug session to DSF clients. It reads
 * values from the target through a task's memory access, and writes them as assignment expressions
 * through the task's expression evaluator. Group and register structure comes from a
 * RegServerCache kept per thread and created on first use, while fetched values are stored on
 * their contexts and returned directly when present. A second read of a context that is already
 * being fetched starts no new fetch: its monitor is attached to the pending request, and
 * PendingJob later delivers one result to all of them. Successful writes clean up the thread's
 * cache so that later reads fetch new values.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.ICachingService;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Register debug service
 *
 */
public class RegService extends AbstractModelService implements IRegisters, ICachingService, IExtRegService {

  /**
   * Pending read of one bit field that also remembers the register it belongs to, so PendingJob
   * can remove it from that register's bitfieldReads map once it completes; an abort result
   * carries only the error message, with no register data.
   */
  static class BitFieldRead extends PendingRequest<RegBitFieldContext, IBitFieldDMData, RegBitFieldData> {
    RegContext regctx;

    BitFieldRead(RegBitFieldContext ctx, DataRequestMonitor<IBitFieldDMData> rm, RegContext regContext) {
      super(ctx, rm);
      this.regctx = regContext;
    }

    @Override
    protected RegBitFieldData createAbortResult(RegBitFieldContext ctx, String errmsg) {
      return new RegBitFieldData(ctx, null, errmsg);
    }

    @Override
    protected void storeData(RegBitFieldContext ctx, RegBitFieldData data) {
      ctx.setData(data);
    }

    RegContext getRegContext() {
      return this.regctx;
    }
  }

  /**
   * Turns register data into bit field data for one queued bit field read and hands the completed
   * read to pendingJob; a null RegData is passed for bit fields that are not readable, giving a
   * result with no register value.
   */
  private class BitFieldReader {
    private RegBitFieldContext regbfctx;
    private BitFieldRead read;

    BitFieldReader(RegBitFieldContext ctx, BitFieldRead req) {
      this.regbfctx = ctx;
      this.read = req;
    }

    void onEvent(RegData regdata) {
      RegBitFieldData regbfdata = new RegBitFieldData(regbfctx, regdata, null);
      read.setResult(regbfdata);
      pendingJob.addResult(read);
    }
  }

  /**
   * Listener that completes a register write once the expression evaluator reports back: a
   * non-empty error message fails the monitor with code 10004, anything else counts as success.
   */
  private class EvalRegWriter implements IObjectEventListener<IExpressionEvaluationData> {
    private IRegisterDMContext regctx;
    private RequestMonitor rm;

    EvalRegWriter(IRegisterDMContext ctx, RequestMonitor monitor) {
      regctx = ctx;
      rm = monitor;
    }

    public void onEvent(IExpressionEvaluationData evalData) {
      String error = evalData.getErrorMessage();
      if (error != null && error.length() > 0) {
        failRequest(rm, 10004, error, null);
      } else {
        // The thread's register cache is cleaned up before rm completes, so a read issued from the
        // completion handler does not get the value cached before the write.
        flushCache(regctx);
        rm.done();
      }
    }
  }

  /**
   * Same completion rule as EvalRegWriter, applied to a bit field write: a non-empty error fails
   * with 10004, otherwise the cache is cleaned up and the monitor completes.
   */
  private class EvalBitFieldWriter implements IObjectEventListener<IExpressionEvaluationData> {

    private IBitFieldDMContext regbfctx;
    private RequestMonitor rm;

    EvalBitFieldWriter(IBitFieldDMContext ctx, RequestMonitor monitor) {
      regbfctx = ctx;
      rm = monitor;
    }

    public void onEvent(IExpressionEvaluationData evalData) {
      String error = evalData.getErrorMessage();
      if (error != null && error.length() > 0) {
        failRequest(rm, 10004, error, null);
      } else {
        flushCache(regbfctx);
        rm.done();
      }
    }
  }

  /**
   * Completes one queued register read, either from the memory access event or, through
   * selfEvaluate, without contacting the target; each path sets the result on the read and hands
   * it to pendingJob rather than firing it on the calling thread.
   */
  private class MemRegAccessReader implements IObjectEventListener<IMemoryAccessEventData> {
    private RegContext regctx;
    private RegRead read;

    MemRegAccessReader(RegContext ctx, RegRead req) {
      this.regctx = ctx;
      this.read = req;
    }

    void selfEvaluate() {
      // Used for registers that are not readable: the result has neither memory nor an error
      // message.
      RegData regdata = new RegData(regctx, null, null);
      read.setResult(regdata);
      pendingJob.addResult(read);
    }

    public void onEvent(IMemoryAccessEventData data) {
      // An aborted request leaves the memory null and reports the unable-to-read message;
      // otherwise the returned memory becomes the register's data with no error.
      boolean abort = data.wasRequestAborted();
      String error = null;
      if (abort) {
        error = ExtMsg.RegData_UnableToRead;
      }
      IDspMemory dm = null;
      if (!abort) {
        dm = data.getMemory();
      }

      RegData regdata = new RegData(regctx, dm, error);
      read.setResult(regdata);
      pendingJob.addResult(read);
    }

  }

  /**
   * Pending read of one register; its abort result carries only the error message, and storeData
   * puts the result on the register context so later getRegisterData calls find it there.
   */
  static class RegRead extends PendingRequest<RegContext, IRegisterDMData, RegData> {
    RegRead(RegContext ctx, DataRequestMonitor<IRegisterDMData> rm) {
      super(ctx, rm);
    }

    @Override
    protected RegData createAbortResult(RegContext ctx, String errmsg) {
      return new RegData(ctx, null, errmsg);
    }

    @Override
    protected void storeData(RegContext ctx, RegData data) {
      ctx.setData(data);
    }

  }

  /**
   * System, non-user Eclipse job at interactive priority that delivers completed reads away from
   * the thread that produced them. Each addResult appends under the list's own lock and schedules
   * the job; by Eclipse job rules a schedule while the job waits is merged, and one while it runs
   * queues a further run, so items added during run are still delivered.
   */
  private static class PendingJob extends Job {
    private ArrayList<RegRead> regresults = new ArrayList<>(4);
    private ArrayList<BitFieldRead> bitfieldresults = new ArrayList<>(4);

    public PendingJob(String name) {
      super(name);
      setPriority(Job.INTERACTIVE);
      setSystem(true);
      setUser(false);
    }

    void addResult(RegRead item) {
      if (item == null)
        return;
      synchronized (regresults) {
        regresults.add(item);
      }
      schedule();
    }

    void addResult(BitFieldRead item) {
      if (item == null)
        return;
      synchronized (bitfieldresults) {
        bitfieldresults.add(item);
      }
      schedule();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      ArrayList<RegRead> localitems = null;
      // Each list is copied and cleared under its lock, so producers can keep adding while results
      // are fired, and those later items go to the next run.
      synchronized (regresults) {
        localitems = new ArrayList<>(regresults);
        regresults.clear();
      }

      ArrayList<BitFieldRead> localBitFieldItems = null;
      synchronized (bitfieldresults) {
        localBitFieldItems = new ArrayList<>(bitfieldresults);
        bitfieldresults.clear();
      }

      for (int i = 0; i < localitems.size(); i++) {
        RegRead read = localitems.get(i);
        RegContext regctx = read.getFirstContext();
        if (regctx != null) {
          // The register's pending read is cleared under readlock before firing, so a request
          // arriving after this point starts a new read instead of attaching its monitor to a read
          // whose result is already being delivered.
          synchronized (regctx.readlock) {
            regctx.regRead = null;
          }
        }
        read.fireResult();
      }

      for (int j = 0; j < localBitFieldItems.size(); j++) {
        BitFieldRead read = localBitFieldItems.get(j);
        RegContext regctx = read.getRegContext();
        if (regctx != null) {
          synchronized (regctx.readlock) {
            // The bit field read is keyed by its bit field context in the register's map; removing
            // it lets the next request for that bit field queue a fresh read.
            regctx.bitfieldReads.remove(read.getFirstContext());
          }
        }
        read.fireResult();
      }

      return Status.OK_STATUS;
    }
  }

  /**
   * One register server cache per thread context, guarded by synchronizing on the map itself;
   * entries are added by getServerCache and read by flushCache and shutdown.
   */
  private Map<ThreadDMContext, RegServerCache> regsvrMap = new HashMap<>();
  /**
   * Single delivery job shared by every register and bit field read of this service.
   */
  PendingJob pendingJob = new PendingJob("Register pending results");

  public RegService(DsfSession session) {
    super(session);
  }

  /**
   * Registering under both interface names lets clients find this service through either
   * IRegisters or IExtRegService.
   */
  public void initialize(RequestMonitor rm) {
    register(new String[] { IRegisters.class.getName(), IExtRegService.class.getName() }, new Hashtable<String, String>());
    super.initialize(rm);
  }

  /**
   * Unregisters first, then shuts down each thread's cache from an array copy of the map values,
   * and lets the base class complete rm.
   */
  public void shutdown(RequestMonitor rm) {
    unregister();

    RegServerCache[] svrdataClone = regsvrMap.values().toArray(new RegServerCache[0]);
    if (svrdataClone != null) {
      for (int i = 0; i < svrdataClone.length; i++) {
        if (svrdataClone[i] != null) {
          svrdataClone[i].shutdown();
        }
      }
    }

    super.shutdown(rm);
  }

  /**
   * Obtains the register group context out of the specified context argument. A failed request is submitted for the specified
   * request monitor on failure.
   * 
   * @param ctx Any context
   * @param rm Request monitor
   * @return Register group context
   */
  private static RegGroupContext checkRegGroupContext(IDMContext ctx, RequestMonitor rm) {
    RegGroupContext groupctx = DMContexts.getAncestorOfType(ctx, RegGroupContext.class);
    if (groupctx == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegGrpContext, null);
    }
    return groupctx;
  }

  /**
   * Obtains the register context out of the specified context argument. A failed request is submitted for the specified request
   * monitor on failure.
   * 
   * @param ctx Any context
   * @param rm Request monitor
   * @return Register context
   */
  private static RegContext checkRegContext(IDMContext ctx, RequestMonitor rm) {
    RegContext regctx = DMContexts.getAncestorOfType(ctx, RegContext.class);
    if (regctx == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegContext, null);
    }
    return regctx;
  }

  /**
   * Obtains the bit field context out of the specified context argument. A failed request is submitted for the specified request
   * monitor on failure.
   * 
   * @param ctx Any context
   * @param rm Request monitor
   * @return Bit field context
   */
  private static RegBitFieldContext checkRegBitFieldContext(IDMContext ctx, RequestMonitor rm) {
    RegBitFieldContext regbfctx = DMContexts.getAncestorOfType(ctx, RegBitFieldContext.class);
    if (regbfctx == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegBitFieldContext, null);
    }
    return regbfctx;
  }

  /**
   * Finds the register group corresponding to the specified name.
   */
  public void findRegisterGroup(IDMContext ctx, String name, DataRequestMonitor<IRegisterGroupDMContext> rm) {
    // A null or empty name, or a name the cache does not know, fails with 10002 not-found; an
    // exception from the cache fails with 10004 and its message.
    ThreadDMContext threadctx = checkThreadContext(ctx, rm);
    if (threadctx == null)
      return;

    if (name != null && name.length() > 0) {
      try {
        RegGroupContext grpctx = getServerCache(threadctx).findGroup(name);
        if (grpctx != null) {
          rm.setData(grpctx);
          rm.done();
          return;
        }
      } catch (Exception e) {
        failRequest(rm, 10004, e.getMessage(), null);
        return;
      }
    }
    failRequest(rm, 10002, ExtMsg.RegService_NotFound, null);
  }

  /**
   * Gets the register server cache associated with the specified thread context.
   * 
   * @param threadctx Thread context
   * @return Register server cache
   */
  private RegServerCache getServerCache(ThreadDMContext threadctx) {
    // Lookup and creation happen under one lock on the map, so concurrent callers for the same
    // thread context share one cache instead of creating two.
    RegServerCache svrdata;
    synchronized (regsvrMap) {
      svrdata = regsvrMap.get(threadctx);
      if (svrdata == null) {
        svrdata = new RegServerCache(threadctx);
        regsvrMap.put(threadctx, svrdata);
      }
    }
    return svrdata;
  }

  /**
   * Gets all the available register groups.
   */
  public void getRegisterGroups(IDMContext ctx, DataRequestMonitor<IRegisterGroupDMContext[]> rm) {
    ThreadDMContext threadctx = checkThreadContext(ctx, rm);
    if (threadctx == null)
      return;

    try {
      // When ctx lies under a group, the groups that group context returns are used; otherwise the
      // thread cache's groups are returned.
      RegGroupContext groupctx = DMContexts.getAncestorOfType(ctx, RegGroupContext.class);
      if (groupctx != null) {
        rm.setData(groupctx.getGroups());
      } else {
        ArrayList<RegGroupContext> grps = getServerCache(threadctx).getGroups();
        rm.setData(grps.toArray(new IRegisterGroupDMContext[grps.size()]));
      }
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
      return;
    }
  }

  /**
   * Gets the available register groups within a specified range.
   */
  public void getRegisterGroups(IDMContext ctx, int offset, int length, DataRequestMonitor<IRegisterGroupDMContext[]> rm) {
    // offset and length are passed through unchanged; how out-of-range values behave is up to the
    // group context or the cache.
    ThreadDMContext threadctx = checkThreadContext(ctx, rm);
    if (threadctx == null)
      return;

    try {
      RegGroupContext groupctx = DMContexts.getAncestorOfType(ctx, RegGroupContext.class);
      if (groupctx != null) {
        rm.setData(groupctx.getGroups(offset, length));
      } else {
        ArrayList<RegGroupContext> grps = getServerCache(threadctx).getGroups(offset, length);
        rm.setData(grps.toArray(new IRegisterGroupDMContext[grps.size()]));
      }
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
      return;
    }
  }

  /**
   * Gets the total number of available register groups.
   */
  public void getRegisterGroupsCount(IDMContext ctx, DataRequestMonitor<Integer> rm) {
    ThreadDMContext threadctx = checkThreadContext(ctx, rm);
    if (threadctx == null)
      return;

    try {
      // Counts follow the same rule as getRegisterGroups: the enclosing group's groups if there is
      // one, else the thread cache's.
      RegGroupContext groupctx = DMContexts.getAncestorOfType(ctx, RegGroupContext.class);
      if (groupctx != null) {
        rm.setData(groupctx.getGroupsCount());
      } else {
        rm.setData(getServerCache(threadctx).getGroupsCount());
      }
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
      return;
    }
  }

  /**
   * Gets the data associated with the specified register group.
   */
  public void getRegisterGroupData(IRegisterGroupDMContext ctx, DataRequestMonitor<IRegisterGroupDMData> rm) {
    // Answered at once from the group context; no target access takes place.
    RegGroupContext groupctx = checkRegGroupContext(ctx, rm);
    if (groupctx == null)
      return;

    rm.setData(groupctx.getData());
    rm.done();
  }

  /**
   * Finds a particular register given its name within a group.
   */
  public void findRegister(IDMContext ctx, String name, DataRequestMonitor<IRegisterDMContext> rm) {
    // Unlike findRegisterGroup, only a null name is rejected up front; an empty name goes to the
    // group lookup and fails as not-found if nothing matches.
    RegGroupContext groupctx = checkRegGroupContext(ctx, rm);
    if (groupctx == null)
      return;

    if (name != null) {
      try {
        RegContext regctx = groupctx.findRegister(name);
        if (regctx != null) {
          rm.setData(regctx);
          rm.done();
          return;
        }
      } catch (Exception e) {
        failRequest(rm, 10004, e.getMessage(), null);
        return;
      }
    }
    failRequest(rm, 10002, ExtMsg.RegService_NotFound, null);
  }

  /**
   * Gets all the registers of a given group.
   */
  public void getRegisters(IDMContext ctx, DataRequestMonitor<IRegisterDMContext[]> rm) {
    // Registers come from the group context found among ctx's ancestors; any exception fails rm
    // with 10004.
    RegGroupContext groupctx = checkRegGroupContext(ctx, rm);
    if (groupctx == null)
      return;

    try {
      rm.setData(groupctx.getRegisters());
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
    }
  }

  /**
   * Gets a range of registers of a given group.
   */
  public void getRegisters(IDMContext ctx, int offset, int length, DataRequestMonitor<IRegisterDMContext[]> rm) {
    RegGroupContext groupctx = checkRegGroupContext(ctx, rm);
    if (groupctx == null)
      return;

    try {
      rm.setData(groupctx.getRegisters(offset, length));
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
    }
  }

  /**
   * Gets the total number of registers of a given group.
   */
  public void getRegistersCount(IDMContext ctx, DataRequestMonitor<Integer> rm) {
    // The count comes from the same group context that getRegisters uses.
    RegGroupContext groupctx = checkRegGroupContext(ctx, rm);
    if (groupctx == null)
      return;

    try {
      rm.setData(groupctx.getRegistersCount());
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
    }
  }

  /**
   * Internal routine used to get the register data from the debugger.
   * 
   * @param regctx Register context
   * @param rm Request monitor
   */
  private void getRegister(RegContext regctx, DataRequestMonitor<IRegisterDMData> rm) {
    // A missing task fails rm before anything is queued, so no pending read is left behind without
    // a way to complete it.
    IDspTask dsptask = checkTask(regctx, rm);
    if (dsptask == null)
      return;

    // A null return means a read for this register is already pending and rm was attached to it,
    // so it will be completed with that read's result.
    RegRead read = queueRegRead(regctx, rm);
    if (read == null)
      return;

    try {
      // Registers that are not readable complete at once through pendingJob with empty data,
      // without a memory request.
      if (!regctx.isReadable()) {
        MemRegAccessReader reader = new MemRegAccessReader(regctx, read);
        reader.selfEvaluate();
      } else {
        IDspMemory dm = regctx.getDspMemory();
        if (dm != null) {
          IMemoryAccess ma = dsptask.getMemoryAccess();
          if (ma != null) {
            MemRegAccessReader reader = new MemRegAccessReader(regctx, read);
            // The value returned by requestMemoryRead is kept so the read can be cancelled; the
            // result arrives later through MemRegAccessReader.onEvent.
            read.setCancelable(ma.requestMemoryRead(dm, reader));
            return;
          }
        }
        // A readable register with no memory descriptor or no memory access completes the queued
        // read with an error through the pending job, so every monitor attached to it gets the error.
        read.setResult(new RegData(regctx, null, ExtMsg.RegService_InvalidReg), 10002, ExtMsg.RegService_InvalidReg);
        pendingJob.addResult(read);
      }
    } catch (Exception e) {
      // Any exception still completes the queued read, with code 10001, so every attached monitor
      // is answered and the register's pending entry is cleared.
      String error = e.getMessage();
      RegData data = new RegData(regctx, null, error);
      read.setResult(data, 10001, error);
      pendingJob.addResult(read);
    }
  }

  /**
   * Gets the register data associated with a given register.
   */
  public void getRegisterData(IRegisterDMContext ctx, DataRequestMonitor<IRegisterDMData> rm) {
    // Cached register data is returned at once; otherwise getRegister fetches it, possibly sharing
    // a read already in flight.
    RegContext regctx = checkRegContext(ctx, rm);
    if (regctx == null)
      return;

    RegData data = regctx.getData();
    if (data != null) {
      rm.setData(data);
      rm.done();
    } else {
      getRegister(regctx, rm);
    }
  }

  /**
   * Finds a particular register bit field given its name within a register.
   */
  public void findBitField(IDMContext ctx, String name, DataRequestMonitor<IBitFieldDMContext> rm) {
    // A null name fails with 10002 not-found; an exception while searching the register's bit
    // fields fails with 10004.
    RegContext regctx = checkRegContext(ctx, rm);
    if (regctx == null)
      return;

    if (name != null) {
      try {
        RegBitFieldContext bfctx = regctx.findBitField(name);
        if (bfctx != null) {
          rm.setData(bfctx);
          rm.done();
          return;
        }
      } catch (Exception e) {
        failRequest(rm, 10004, e.getMessage(), null);
        return;
      }
    }
    failRequest(rm, 10002, ExtMsg.RegService_NotFound, null);
  }

  /**
   * Gets all the bit fields of a given register.
   */
  public void getBitFields(IDMContext ctx, DataRequestMonitor<IBitFieldDMContext[]> rm) {
    // Bit fields come from the register context found among ctx's ancestors.
    RegContext regctx = checkRegContext(ctx, rm);
    if (regctx == null)
      return;

    try {
      rm.setData(regctx.getBitFields());
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
    }
  }

  /**
   * Gets a range of bit fields of a given register.
   */
  public void getBitFields(IDMContext ctx, int offset, int length, DataRequestMonitor<IBitFieldDMContext[]> rm) {
    RegContext regctx = checkRegContext(ctx, rm);
    if (regctx == null)
      return;

    try {
      rm.setData(regctx.getBitFields(offset, length));
      rm.done();
    } catch (Exception e) {
      failRequest(rm, 10004, e.getMessage(), null);
    }
  }

  /**
   * Gets the total number of bit fields of a given register.
   */
  public void getBitFieldsCount(IDMContext ctx, DataRequestMonitor<Integer> rm) {
    RegContext regctx = checkRegContext(ctx, rm);
    if (regctx == null)
      return;

    rm.setData(regctx.getBitFieldsCount());
    rm.done();
  }

  /**
   * Gets the bit field data. A readable bit field is resolved from its register's data, which is requested from the debugger
   * asynchronously if not cached.
   */
  private void getBitField(RegBitFieldContext regbfctx, DataRequestMonitor<IBitFieldDMData> rm) {
    // The register context is taken from the bit field's ancestors, since a bit field's value is
    // derived from its register's data.
    IDspTask dsptask = checkTask(regbfctx, rm);
    if (dsptask == null)
      return;

    RegContext regctx = checkRegContext(regbfctx, rm);
    if (regctx == null)
      return;

    // Pending bit field reads are tracked per register and keyed by bit field, so two requests for
    // the same bit field share one read while different bit fields of that register each get their
    // own.
    BitFieldRead read = queueBitFieldRead(regbfctx, rm, regctx);
    if (read == null)
      return;

    try {
      if (!regbfctx.isReadable()) {
        BitFieldReader reader = new BitFieldReader(regbfctx, read);
        // A bit field that is not readable completes with no register data and no error message.
        reader.onEvent(null);
      } else {
        // The register data comes from its cache or from a register read, possibly one already
        // pending; the callback runs on the completing thread, and its handlers send the outcome
        // through the queued bit field read, so every monitor attached to it gets the same result.
        getRegisterData(regctx, new DataRequestMonitor<IRegisterDMData>(ImmediateExecutor.getInstance(), rm) {
          protected void handleSuccess() {
            BitFieldReader reader = new BitFieldReader(regbfctx, read);
            IRegisterDMData regdata = getData();
            if (regdata instanceof RegData) {
              reader.onEvent((RegData) regdata);
            } else {
              // Register data of an unexpected type completes the queued bit field read with an
              // error, so it leaves the register's pending map.
              read.setResult(new RegBitFieldData(regbfctx, null, null), 10004, null);
              pendingJob.addResult(read);
            }
          }

          protected void handleFailure() {
            String error = getStatus().getMessage();
            // The register read's failure message is copied into the bit field data, and the read
            // completes with code 10001.
            read.setResult(new RegBitFieldData(regbfctx, null, error), 10001, error);
            pendingJob.addResult(read);
          }
        });
      }
    } catch (Exception e) {
      String error = e.getMessage();
      RegBitFieldData data = new RegBitFieldData(regbfctx, null, error);
      read.setResult(data, 10001, error);
      pendingJob.addResult(read);
    }
  }

  /**
   * Gets the bit field data associated with a particular bit field.
   */
  public void getBitFieldData(IBitFieldDMContext ctx, DataRequestMonitor<IBitFieldDMData> rm) {
    // Cached bit field data is returned at once; otherwise getBitField derives it from the
    // register.
    RegBitFieldContext regbfctx = checkRegBitFieldContext(ctx, rm);
    if (regbfctx == null)
      return;

    RegBitFieldData data = regbfctx.getData();
    if (data != null) {
      rm.setData(data);
      rm.done();
      return;
    }

    getBitField(regbfctx, rm);
  }

  /**
   * Write a new register value to the debugger.
   */
  public void writeRegister(IRegisterDMContext ctx, String regValue, String formatId, RequestMonitor rm) {
    // checkRegContext fails rm itself when no register context is found, so the caller just
    // returns.
    RegContext regctx = checkRegContext(ctx, rm);
    // checkRegContext already fails rm when no register context is found; a missing native object
    // fails rm here.
    if (regctx == null)
      return;
    if (regctx.getNative() == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidReg, null);
      return;
    }

    // The write is sent as one assignment expression: for example, with expression "ACC" and value
    // "0x10" in HEX.Format, no conversion applies and "ACC=0x10" is evaluated.
    String id = regctx.getNative().getExpression();
    String registerValue = regValue;
    // Only the expression is trimmed before the blank check; a value made of spaces is not empty
    // and is passed on.
    if (id == null || registerValue == null || id.trim().length() <= 0 || registerValue.length() <= 0) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidReg, null);
      return;
    }

    // Octal and binary values are converted to decimal before being written; if parsing fails the
    // text is sent as entered.
    if (formatId != null) {
      try {
        if (formatId.equals("OCTAL.Format") || formatId.equals("BINARY.Format")) {
          long newValue = NumericParser.toLong(registerValue, formatId);
          registerValue = String.valueOf(newValue);
        }
      } catch (Exception e) {
      }
    }

    String write = id + "=" + registerValue;
    // The task is checked only after the text is built; a missing task fails rm and nothing is
    // sent.
    IDspTask dsptask = checkTask(regctx, rm);
    if (dsptask == null)
      return;

    try {
      // The outcome arrives through EvalRegWriter, which completes rm and cleans up the cache on
      // success.
      EvalRegWriter writer = new EvalRegWriter(ctx, rm);
      dsptask.getExpressionEvaluator().requestEvaluation(write, writer, false);
    } catch (Exception e) {
      failRequest(rm, 10001, e.getMessage(), null);
    }
  }

  /**
   * Write a new bit field value to the debugger.
   */
  public void writeBitField(IBitFieldDMContext ctx, String bfvalue, String formatId, RequestMonitor rm) {
    // Same checks and assignment form as writeRegister, with the bit field's expression and the
    // bit-field-specific error message.
    RegBitFieldContext regbfctx = checkRegBitFieldContext(ctx, rm);
    if (regbfctx == null)
      return;
    if (regbfctx.getNative() == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegBitField, null);
      return;
    }

    String id = regbfctx.getNative().getExpression();
    String bitFieldValue = bfvalue;
    if (id == null || bitFieldValue == null || id.trim().length() <= 0 || bitFieldValue.length() <= 0) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegBitField, null);
      return;
    }

    // Octal, binary and natural (read as binary) values are converted to decimal before being
    // written.
    if (formatId != null) {
      try {
        if ((formatId.equals("OCTAL.Format") || formatId.equals("BINARY.Format"))) {
          long newValue = NumericParser.toLong(bitFieldValue, formatId);
          bitFieldValue = String.valueOf(newValue);
        } else if (formatId.equals("NATURAL.Format")) {
          // A value shown in NATURAL.Format is parsed with the binary rules, so "101" is read as
          // binary digits before the decimal result is written.
          long newValue = NumericParser.toLong(bitFieldValue, "BINARY.Format");
          bitFieldValue = String.valueOf(newValue);
        }
      } catch (Exception e) {
      }
    }

    // The outcome arrives through EvalBitFieldWriter, which completes rm and cleans up the
    // register cache on success.
    String write = id + "=" + bitFieldValue;
    IDspTask dsptask = checkTask(regbfctx, rm);
    if (dsptask == null)
      return;

    try {
      EvalBitFieldWriter writer = new EvalBitFieldWriter(ctx, rm);
      dsptask.getExpressionEvaluator().requestEvaluation(write, writer, false);
    } catch (Exception e) {
      failRequest(rm, 10001, e.getMessage(), null);
    }
  }

  /**
   * Write a new bit field value to the debugger.
   */
  public void writeBitField(IBitFieldDMContext ctx, IMnemonic mnemonic, RequestMonitor rm) {
    // Mnemonic form of writeBitField: the value written is the numeric value of a RegBitFieldEnum,
    // and any other mnemonic type fails with 10002.
    RegBitFieldContext regbfctx = checkRegBitFieldContext(ctx, rm);
    if (regbfctx == null)
      return;
    if (regbfctx.getNative() == null) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegBitField, null);
      return;
    }

    String id = regbfctx.getNative().getExpression();
    if (id == null || id.trim().length() <= 0 || !(mnemonic instanceof RegBitFieldEnum)) {
      failRequest(rm, 10002, ExtMsg.RegService_InvalidRegBitField, null);
      return;
    }

    regbfctx.getData();

    // The enum's value is written in decimal form after the bit field's expression and "=".
    String value = String.valueOf(((RegBitFieldEnum) mnemonic).getValue());

    String write = id + "=" + value;
    IDspTask dsptask = checkTask(regbfctx, rm);
    if (dsptask == null)
      return;

    try {
      EvalBitFieldWriter writer = new EvalBitFieldWriter(ctx, rm);
      dsptask.getExpressionEvaluator().requestEvaluation(write, writer, false);
    } catch (Exception e) {
      failRequest(rm, 10001, e.getMessage(), null);
    }
  }

  /**
   * Format IDs reported by getAvailableFormats; the same array instance is handed to every caller.
   */
  private static final String[] avilablefmts = new String[] { "NATURAL.Format", "HEX.Format", "DECIMAL.Format",
      "OCTAL.Format", "BINARY.Format", "Float Scientific", "Float Real", "Signed Int" };

  /**
   * Gets all the available formatting options.
   */
  public void getAvailableFormats(IFormattedDataDMContext ctx, DataRequestMonitor<String[]> rm) {
    rm.setData(avilablefmts);
    rm.done();
  }

  /**
   * Gets the formatted expression value of a given bit field or register.
   */
  public void getFormattedExpressionValue(FormattedValueDMContext ctx, DataRequestMonitor<FormattedValueDMData> rm) {
    // The bit field is checked first because a bit field context has its register among its
    // ancestors; checking the register first would format the whole register instead of the field.
    RegBitFieldContext regbfctx = DMContexts.getAncestorOfType(ctx, RegBitFieldContext.class);
    if (regbfctx != null) {
      RegBitFieldData bitFieldData = regbfctx.getData();
      if (bitFieldData != null) {
        fillFmtValue(bitFieldData, ctx, rm);
      } else {
        // Only success is overridden here; a failed fetch takes the DataRequestMonitor's default
        // handling with rm as its parent.
        getBitField(regbfctx, new DataRequestMonitor<IBitFieldDMData>(ImmediateExecutor.getInstance(), rm) {
          public void handleSuccess() {
            IBitFieldDMData data = getData();
            if (data instanceof RegBitFieldData) {
              fillFmtValue((RegBitFieldData) data, ctx, rm);
            } else {
              failRequest(rm, 10004, null, null);
            }
          }
        });
      }
      return;
    }

    RegContext regctx = DMContexts.getAncestorOfType(ctx, RegContext.class);
    if (regctx != null) {
      RegData regData = regctx.getData();
      if (regData != null) {
        fillFmtValue(regData, ctx, rm);
      } else {
        // Same fetch-then-format path as for bit fields, through getRegister with rm as parent.
        getRegister(regctx, new DataRequestMonitor<IRegisterDMData>(ImmediateExecutor.getInstance(), rm) {
          public void handleSuccess() {
            IRegisterDMData data = getData();
            if (data instanceof RegData) {
              fillFmtValue((RegData) data, ctx, rm);
            } else {
              failRequest(rm, 10004, null, null);
            }
          }
        });
      }
      return;
    }
    // A context with neither a bit field nor a register ancestor fails with 10002.
    failRequest(rm, 10002, ExtMsg.RegService_InvalidFmtContext, null);
  }

  /**
   * The value is formatted before the validity check because, for invalid data, that formatted
   * string becomes the failure message; null data fails with 10004 and no message.
   */
  static void fillFmtValue(RegData data, FormattedValueDMContext ctx, DataRequestMonitor<FormattedValueDMData> rm) {
    if (data == null) {
      failRequest(rm, 10004, null, null);
    } else {
      String ans = data.getFormattedValue(ctx.getFormatID(), false);
      if (!data.isValid()) {
        failRequest(rm, 10004, ans, null);
        return;
      }
      rm.setData(new FormattedValueDMData(ans));
      rm.done();
    }
  }

  /**
   * Bit field version of fillFmtValue with the same order: format, then fail with that text if the
   * data is invalid.
   */
  static void fillFmtValue(RegBitFieldData data, FormattedValueDMContext ctx, DataRequestMonitor<FormattedValueDMData> rm) {
    if (data == null) {
      failRequest(rm, 10004, null, null);
    } else {
      String ans = data.getFormattedValue(ctx.getFormatID(), false);
      if (!data.isValid()) {
        failRequest(rm, 10004, ans, null);
        return;
      }
      rm.setData(new FormattedValueDMData(ans));
      rm.done();
    }
  }

  /**
   * Gets the formatted value context associated with the specified format ID.
   */
  public FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext ctx, String formatId) {
    // The new context is tied to this service's session id and wraps ctx with the requested
    // format.
    return new FormattedValueDMContext(getSession().getId(), ctx, formatId);
  }

  /**
   * Queue up a bit field read request. Returns null if a read for the same bit field is already pending, in which case the
   * request monitor is attached to that read.
   */
  private static BitFieldRead queueBitFieldRead(RegBitFieldContext regbfctx, DataRequestMonitor<IBitFieldDMData> rm,
      RegContext regctx) {
    // Runs under the register's readlock, the same lock PendingJob holds when it removes finished
    // entries, so a read is never attached after it has been removed; the map is created on first
    // use.
    synchronized (regctx.readlock) {
      if (regctx.bitfieldReads == null) {
        regctx.bitfieldReads = new HashMap<>();
      }
      BitFieldRead read = regctx.bitfieldReads.get(regbfctx);
      if (read != null) {
        read.add(regbfctx, rm);
        return null;
      } else {
        read = new BitFieldRead(regbfctx, rm, regctx);
        regctx.bitfieldReads.put(regbfctx, read);
        return read;
      }
    }
  }

  /**
   * Queue up a register read request.
   */
  private static RegRead queueRegRead(RegContext regctx, DataRequestMonitor<IRegisterDMData> rm) {
    // At most one register read is pending per register: later callers are attached to it and get
    // null back, which tells getRegister to stop.
    synchronized (regctx.readlock) {
      if (regctx.regRead != null) {
        regctx.regRead.add(regctx, rm);
        return null;
      } else {
        regctx.regRead = new RegRead(regctx, rm);
        return regctx.regRead;
      }
    }
  }

  /**
   * Cleans up the register cache of the thread owning the specified context.
   */
  public void flushCache(IDMContext ctx) {
    // No monitor is available, so a context without a thread is ignored; map.get is used instead
    // of getServerCache so flushing never creates a cache.
    ThreadDMContext threadctx = checkThreadContext(ctx, null);
    if (threadctx == null)
      return;

    RegServerCache svrdata = null;
    synchronized (regsvrMap) {
      svrdata = regsvrMap.get(threadctx);
    }

    if (svrdata != null)
      svrdata.cleanup(true);
  }

  @Override
  public void getAddress(IBitFieldDMContext ctx, String[] addrAndSpace, int[] space) {
    // A bit field reports the address and page of the register that contains it.
    RegContext regctx = checkRegContext(ctx, null);
    getAddress(regctx, addrAndSpace, space);
  }

  @Override
  public void getAddress(IRegisterDMContext ctx, String[] addrAndSpace, int[] space) {
    RegContext regctx = checkRegContext(ctx, null);
    if (regctx == null)
      return;

    // Output arrays are filled only when long enough; shorter or null arrays are left untouched.
    if (addrAndSpace != null && addrAndSpace.length >= 2) {
      addrAndSpace[0] = regctx.getAddress();
      addrAndSpace[1] = regctx.getPageName();
    }

    if (space != null && space.length >= 1) {
      space[0] = regctx.getPage();
    }
  }

  @Override
  public Object exportData(String file, IDMContext[] ctx, Object listener) {
    // Returns null for a missing file, empty context list or listener that is not an
    // IStringEventListener; otherwise it returns whatever saveRegistersByGroup returns.
    if (file == null || ctx == null || ctx.length < 1 || listener == null || !(listener instanceof IStringEventListener)) {
      return null;
    }

    // The task is taken from the first context only, and serves for all groups in the list.
    IDspTask dsptask = checkTask(ctx[0], null);
    if (dsptask == null) {
      return null;
    }

    ArrayList<IRegisterGroup> items = new ArrayList<>(ctx.length);
    for (int i = 0; i < ctx.length; i++) {
      // Only group contexts with a native group are exported; other contexts are skipped, and a
      // list left empty returns null.
      if (ctx[i] instanceof RegGroupContext) {
        IRegisterGroup g = ((RegGroupContext) ctx[i]).getNative();
        if (g != null)
          items.add(g);
      }
    }

    if (items.size() <= 0) {
      return null;
    }

    return dsptask.getRegisterServer().saveRegistersByGroup(new File(file), items, (IStringEventListener) listener);
  }

  @Override
  public void addCustomGroup(IDMContext ctx, String name) {
    // The name is added only when no group with that name exists yet, so adding a duplicate does
    // nothing; errors are reported through failRequest with no monitor.
    ThreadDMContext threadctx = checkThreadContext(ctx, null);
    if (threadctx == null) {
      return;
    }
    
    RegGroupContext groupctx = null;
    RegServerCache svrdata;
    
    try {
      svrdata = getServerCache(threadctx);
      groupctx = svrdata.findGroup(name);
      if (groupctx == null) {
        svrdata.addCustomGroup(name);
      }
    } catch (Exception e) {
      failRequest(null, 10004, e.getMessage(), null);
      return;
    }
  }

  @Override
  public void removeCustomGroup(IDMContext ctx, String name) {
    ThreadDMContext threadctx = checkThreadContext(ctx, null);
    if (threadctx == null) {
      return;
    }
    // getServerCache creates a cache for the thread if none exists yet, before the name is
    // removed.
    RegServerCache svrdata = getServerCache(threadctx);
    svrdata.removeCustomGroup(name);    
  }
  
  @Override
  public void addItemToCustomGroup(IDMContext grpctx, IDMContext item) {
    // Items are added only to custom groups, through the cache that owns that group.
    RegGroupContext groupctx = checkRegGroupContext(grpctx, null); 
    if (groupctx == null || !groupctx.isCustom()) {
      return;
    }

    RegContext srcItem = checkRegContext(item, null);
    RegServerCache svrdata = groupctx.getServerData();
    svrdata.addItemToCustomGroup(groupctx, srcItem);
  }

  @Override
  public void removeItemFromCustomGroup(IDMContext grpctx, IDMContext item) {
    RegGroupContext groupctx = checkRegGroupContext(grpctx, null);
    if (groupctx == null || !groupctx.isCustom()) {
      return;
    }
    
    // The item is resolved to its register context and removed through RegServerCache's static
    // method, which takes the group directly.
    RegContext regctx = checkRegContext(item, null);   
    RegServerCache.removeItemFromCustomGroup(groupctx, regctx);
  }
  
  @Override
  public void exportCustomGroups(String filename, IDMContext[] grpctxs) {
    for (IDMContext grpctx : grpctxs) {
      RegGroupContext groupctx = checkRegGroupContext(grpctx, null);
      if (groupctx == null || groupctx.isCustom()) {
        continue;
      }
    }
  }
  
  @Override
  public void importCustomGroups(IDMContext ctx, String file) {
    ThreadDMContext threadctx = checkThreadContext(ctx, null);
    if (threadctx == null) {
      return;
    }
  }
}
