package com.ti.ccstudio.lerm.base;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Interface for extended register services.
 *
 * @noimplement This interface is not intended to be implemented by clients, rather extended as appropriate
 * @noextend This interface is not intended to be extended by clients.
 * @noinstantiate This interface is not intended to be instantiated directly by clients.
 */

public interface IExtRegService {
  /**
   * The register's address is handed back through the caller's arrays k and l instead of a return
   * value, so the caller must allocate them.
   */
  public void getAddress(IRegisters.IBitFieldDMContext dmc, String[] k, int[] l);
  public void getAddress(IRegisters.IRegisterDMContext dmc, String[] k, int[] l);
  public void getRegisterGroupsCount(IDMContext dmc, DataRequestMonitor<Integer> rm);
  /**
   * k and l select a slice of the groups; call getRegisterGroupsCount first to learn the full
   * range.
   */
  public void getRegisterGroups(IDMContext dmc, int k, int l, DataRequestMonitor<IRegisters.IRegisterGroupDMContext[]> rm);
  public void getRegistersCount(IDMContext dmc, DataRequestMonitor<Integer> rm);
  public void getRegisters(IDMContext dmc, int k, int l, DataRequestMonitor<IRegisters.IRegisterDMContext[]> rm);
  public void getBitFieldsCount(IDMContext ctx, DataRequestMonitor<Integer> rm);
  public void getBitFields(IDMContext dmc, int k, int l, DataRequestMonitor<IRegisters.IBitFieldDMContext[]> rm);

  /**
   * The shape of the returned object depends on the type string and the path of contexts passed
   * in.
   */
  public Object exportData(String type, IDMContext path[], Object param);

  /**
   * Custom groups are keyed by name under the given group context.
   */
  public void addCustomGroup(IDMContext grp, String name);
  public void removeCustomGroup(IDMContext grp, String name);
  public void addItemToCustomGroup(IDMContext grp, IDMContext item);
  public void removeItemFromCustomGroup(IDMContext grp, IDMContext item);
  public void exportCustomGroups(String name, IDMContext path[]);
  public void importCustomGroups(IDMContext grp, String name);

}
