/*
 * Wraps one native register group as a register-group context that also serves as its own data
 * object. Subgroup and register contexts are created lazily, each kept at its native index in a
 * list that fillIfNotYet sizes to the native child count on first use, so repeated lookups return
 * the same objects. cleanup and abortReads walk the subtree recursively: they copy each child list
 * under its lock and recurse outside it. After cleanup(false) clears the native group, the context
 * reports an empty name and no children, and isCustom returns true.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * A holder for group and its register data
 */
public class RegGroupContext 
	extends MyDMContext 
	implements IRegisters.IRegisterGroupDMContext, IRegContextExt, IRegisters.IRegisterGroupDMData {
	/**
	 * These wrap the group name in createWatchExpression, so a group named CORE becomes "GRP( CORE
	 * )".
	 */
	static final String GroupWatchPrefix = "GRP( ";    
	static final String GroupWatchSuffix = " )";  
	
	/**
	 * Shared zero-length results for a missing native group or one with no children, so those
	 * paths allocate nothing.
	 */
	static final RegGroupContext[] emptyGrps = new RegGroupContext[0];
	static final RegContext[] emptyRegs = new RegContext[0];

	// native group context
	private IRegisterGroup grp; 
	private final RegServerCache svrdata;

	/**
	 * Slot i holds the context for native child i and stays null until first requested. Each list
	 * is also the lock that guards it.
	 */
	private ArrayList<RegGroupContext> groups = new ArrayList<RegGroupContext>(0);
	private ArrayList<RegContext> regs = new ArrayList<RegContext>(0);
	
	public RegGroupContext(ThreadDMContext ctx, RegServerCache cache, IRegisterGroup grp) {		
		// The id is built from the position in the parent, so the third subgroup gets "rg:2".
		super(ctx,new StringBuilder("rg:").append(grp.getIndexInParent()).toString()); //$NON-NLS-1$
		this.svrdata = cache;
		this.grp = grp;
	}
	
	public RegGroupContext(RegGroupContext ctx, RegServerCache cache, IRegisterGroup grp) {
		super(ctx,new StringBuilder("rg:").append(grp.getIndexInParent()).toString()); //$NON-NLS-1$
		this.svrdata = cache;
		this.grp = grp;
	}
	
	RegServerCache getServerData() {
		return svrdata;
	}

	IRegisterGroup getNative() {
		return grp;
	}

	/**
	 * With dataonly true, the lists and the native group are kept and only the children are told
	 * to clean up. With false, the structure is dropped too. Children are handled after the locks
	 * are released, using the copied arrays.
	 */
	void cleanup(boolean dataonly) {
		RegGroupContext[] groupArray = null;
		RegContext[] regArray = null;
		
		synchronized (groups) {	
			groupArray = groups.toArray(new RegGroupContext[groups.size()]);
			if (!dataonly)
				groups.clear();
		}

		synchronized (regs) {	
			regArray = regs.toArray(new RegContext[regs.size()]);
			if (!dataonly)
				regs.clear();
		}
		
		if (!dataonly)
			grp = null;
		
		for ( RegGroupContext g : groupArray  ) {
			if (null != g)
				g.cleanup(dataonly);
		}
		
		for ( RegContext r : regArray  ) {
			if (null != r)
				r.cleanup(dataonly);
		}
	}
	
	/**
	 * Only gathers pending reads from the whole subtree into the caller's lists.
	 * RegServerCache.shutdown cancels them afterwards.
	 */
	void abortReads(ArrayList<RegService.RegRead> read, ArrayList<RegService.BitFieldRead> bitfieldRead) {
		RegGroupContext[] groupArray = null;
		RegContext[] regArray = null;
		
		synchronized (groups) {	
			groupArray = groups.toArray(new RegGroupContext[groups.size()]);
		}

		synchronized (regs) {	
			regArray = regs.toArray(new RegContext[regs.size()]);
		}
		
		for ( RegGroupContext g : groupArray  ) {
			if (null != g)
				g.abortReads(read, bitfieldRead);
		}
		
		for ( RegContext r : regArray  ) {
			if (null != r)
				r.abortReads(read, bitfieldRead);
		}
	}

	IRegisters.IRegisterGroupDMData getData() {
		return this;
	}
	
	boolean isCustom() {
		if (null == grp )
			return true;
		
		return false;
	}
	
	// IRegisterGroupDMContext interface ----------------------------------------------
	
	@Override
	public String getExpression() {
		return getName();
	}
	
	/**
	 * Return name for variable used in expressions
	 */
	@Override
	public String getName() {
		return (grp != null ? grp.getAlias() : ""); //$NON-NLS-1$
	}
	
	public String getDescription() {
		return (grp != null ? grp.getDescription() : ""); //$NON-NLS-1$
	}
	
	
	@Override
	public boolean canCreateWatchExpression() {
		return true;
	}
	
	/**
	 * Prefixes the parent group's expression joined by a dot. A parent giving "GRP( CPU )" and
	 * this name CORE yields "GRP( CPU ).GRP( CORE )". With no such parent, only "GRP( CORE )" is
	 * returned.
	 */
	@Override
	public String createWatchExpression() {
		
		IRegisters.IRegisterGroupDMContext p = 
			(IRegisters.IRegisterGroupDMContext)DMContexts.
				getParentOfType(this, IRegisters.IRegisterGroupDMContext.class);

		String s = null;
		if ( p instanceof IRegContextExt ) {
		   s = ((IRegContextExt)p).createWatchExpression();
		} 
		
		if ( !canCreateWatchExpression() ) {
			return s;
		}
		
		StringBuilder sb = new StringBuilder();
		if ( (s != null) && (s.length() > 0) ) {
			sb.append(s).append("."); //$NON-NLS-1$
		}

		sb.append(GroupWatchPrefix).append(getName()).append(GroupWatchSuffix);
		
		return sb.toString();
	}
	
	@Override
	public boolean isMemoryMapped() {
		return false;
	}
	
	// sub groups and registers ----------------------------------------------
	

	RegGroupContext[] getGroups() throws Exception {
		if (grp == null) return emptyGrps;
		
		List<IRegisterGroup> x = grp.getSubGroups();					
		if (x.size() == 0) return emptyGrps;
				
		synchronized (groups) {	
			// Slots are added only while the list is empty, so later calls reuse existing entries
			// by position and create only the missing ones.
			RegServerCache.fillIfNotYet(groups, x.size());
			
			// only create a new item, if it is doesn't already exist
			int i = 0;
			for ( IRegisterGroup g : x ) {
				if ( null == groups.get(i) )
					groups.set(i, new RegGroupContext(this, svrdata, g));

				i++;
			}

			return groups.toArray(new RegGroupContext[groups.size()]);
		}
	}
	
	RegGroupContext[] getGroups(int  offset, int  length) throws Exception {
		if (grp == null) return emptyGrps;
		
		List<IRegisterGroup> x = grp.getSubGroups();					
		if (x.size() == 0) return emptyGrps;
		
		// A negative offset starts at 0, and a negative length runs to the end. The end is clipped
		// to the child count. With 5 subgroups, offset 3 and length 4 give indices 3 and 4 in a
		// 2-element array. An offset of 5 or more throws.
		int startindex = offset < 0 ? 0 : offset;
		int endindex = length < 0 ? x.size() : startindex + length;
		if ( x.size() <= startindex ) {
			throw new IllegalArgumentException();
		}
		
		if (x.size() < endindex)
			endindex = x.size();
		
		
		synchronized (groups) {	
			RegServerCache.fillIfNotYet(groups, x.size());

			RegGroupContext[] ans = new RegGroupContext[endindex - startindex];

			// only create a new item, if it is doesn't already exist				
			for ( int i = startindex; i < endindex; i++) {
				if ( null == groups.get(i) )
					groups.set(i, new RegGroupContext(this, svrdata, x.get(i)));
				ans[i - startindex] = groups.get(i);
			}
		
			return ans;
		}
	}
	
	int getGroupsCount() throws Exception {
		return (grp == null ? 0 : grp.getSubGroups().size());
	}
	
	RegGroupContext findGroup(String name) throws Exception {
		if (grp == null) return null;
		
		List<IRegisterGroup> x = grp.getSubGroups();
		for ( IRegisterGroup g : x ) {
			if (name.equals(g.getAlias()) ) {
				
				synchronized (groups) {	
					RegServerCache.fillIfNotYet(groups, x.size());

					// only create a new item if it does not already exist
					int i = g.getIndexInParent();
					if ( null == groups.get(i) )
						groups.set(i, new RegGroupContext(this, svrdata, g));
					
					return groups.get(i);
				}
			}
		}
		
		return null;
	}

	RegContext[] getRegisters() throws Exception {
		if (grp == null) return emptyRegs;
				
		List<IRegister> x = grp.getRegisters();
		if (x.size() == 0) return emptyRegs;
		
		synchronized (regs) {	
			RegServerCache.fillIfNotYet(regs, x.size());
						
			// only create a new item, if it is doesn't already exist
			int i = 0;
			for ( IRegister r : x ) {
				if (null == regs.get(i)) 
					regs.set(i, new RegContext(this, svrdata, r));
				i++;
			}
			return regs.toArray(new RegContext[regs.size()]);
		}
	}
	
	RegContext[] getRegisters(int offset, int length) throws Exception {
		if (grp == null) return emptyRegs;
		
		List<IRegister> x = grp.getRegisters();
		if (x.size() == 0) return emptyRegs;
		
		// Same range rules as for subgroups. With 4 registers, offset -1 and length 2 give indices
		// 0 and 1.
		int startindex = offset < 0 ? 0 : offset;
		int endindex = length < 0 ? x.size() : startindex + length;
		if ( x.size() <= startindex ) {
			throw new IllegalArgumentException();
		}
		
		if (x.size() < endindex)
			endindex = x.size();
		
		synchronized (regs) {	
			RegServerCache.fillIfNotYet(regs, x.size());
			
			RegContext[] ans = new RegContext[endindex - startindex];

			// only create a new item, if it is doesn't already exist				
			for ( int i = startindex; i < endindex; i++) {
				if ( null == regs.get(i) )
					regs.set(i, new RegContext(this, svrdata, x.get(i)));
				ans[i - startindex] = regs.get(i);
			}
		
			return ans;
		}
	}
	
	
	int getRegistersCount() throws Exception {
		return (grp != null ? grp.getRegisters().size() : 0);
	}
	
	RegContext findRegister(String regname) throws Exception {
		if (grp == null) return null;
		
		String name = null;
		
		// get prefix
		String prefix = "REG( ".trim(); //$NON-NLS-1$
		// Only the text between "REG(" and the next ")" is used as the alias. "GRP( A ).REG( R0 )"
		// yields "R0". The marker must appear after at least one character, otherwise the name
		// stays null and the method returns null.
		int start = regname.indexOf(prefix);		
		if (start > 0) {
			start += prefix.length();
		
			int end = regname.indexOf(" )".trim(), start); //$NON-NLS-1$
			if (end > start)
				name = regname.substring(start, end).trim();
		}
		
		if (name == null) return null;
		
		List<IRegister> x = grp.getRegisters();
		for ( IRegister r : x ) {
			if ( name.equals(r.getAlias())) {
				synchronized (regs) {	
					RegServerCache.fillIfNotYet(regs, x.size());					
					// only create a new item if it does not already exist
					int i = r.getIndexInParent();					
					// Indexed by the register's native position, so the context is shared with the
					// one getRegisters creates for that slot.
					if ( null == regs.get(i) ) 
						regs.set(i, new RegContext(this, svrdata, r));					
					return regs.get(i);
				}
			}
		}
		
		return null;
	}
}
