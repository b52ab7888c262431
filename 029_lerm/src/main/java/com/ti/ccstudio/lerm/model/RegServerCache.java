package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.IRegisterServer;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Register groups and target access state for one thread
 */
class RegServerCache {
	/**
	 * The listeners are inner classes so they reach this cache; shutdown must remove the same
	 * instances.
	 */
	class AccessibleListener implements ISimpleEventListener { 
		@Override
		public void onEvent() {
			updateTargetAccess();
		}
	};
	
	class ConnStateListener implements ISimpleEventListener { 
		@Override
		public void onEvent() {
			if (threadctx == null) return;
			try {
				// Cleanup is posted to the session executor so the caches change on that thread
				// rather than the event thread. A failure to post is dropped and the cached
				// contexts stay.
				DsfSession session = DsfSession.getSession(threadctx.getSessionId());
				session.getExecutor().execute(new Runnable() { 
					@Override 
					public void run() { 						
						// On connect or disconnect everything is dropped and rebuilt on demand.
						cleanup(false); 						
					} 
				});
			} catch (Exception e) {
			}
		}		
	};
	
	class RefreshListener implements IObjectEventListener<IRefreshEventData> { 
		@Override
		public void onEvent(IRefreshEventData data) {			
			if (threadctx == null) return;
			try {
				DsfSession session = DsfSession.getSession(threadctx.getSessionId());
				session.getExecutor().execute(new Runnable() { 
					@Override 
					public void run() { 
						// On refresh only data is cleared; the context tree is kept.
						cleanup(true); 
					} 
				});
			} catch (Exception e) {
			}
		}		
	};
	
	

    ArrayList<RegGroupContext> customGroups = new ArrayList<RegGroupContext>(0);    
	
	ArrayList<RegGroupContext> topGroups = new ArrayList<RegGroupContext>(0);

	
	ThreadDMContext threadctx;
	
	// access status.  assume no access until proven otherwise.
	boolean[] targetaccess = new boolean[5];
	
	ISimpleEventListener accessibleListener = new AccessibleListener();
    ISimpleEventListener connStateListener = new ConnStateListener();

	IObjectEventListener<IRefreshEventData> refreshListener = new RefreshListener();
   
    RegServerCache(ThreadDMContext thread) {
    	threadctx = thread;

	    IDspTask task = threadctx.getTask();
	    if (task != null) {
		    ITargetConnection conn = task.getTargetConnection();
		    if (conn != null) {
		    	conn.onConnected().addISimpleEventListener(connStateListener);
		    	conn.onDisconnected().addISimpleEventListener(connStateListener);
		    }
	    }
	    
	    IDspUser user = thread.getUser();

	    if (user != null) {
		    user.onRefreshWithReason().addIObjectEventListener(refreshListener);
		    user.onAllowedUserAccessesChanged().addISimpleEventListener(accessibleListener);
	    }
	    
	    // Flags are read once now and again each time allowed accesses change.
	    updateTargetAccess();
    }
     
    /**
     * Remove listeners for this object, drop the top level groups
     * and cancel all register and bit field reads still pending
     * on them.
     */
    void shutdown() {

	    // Each removal is in its own try so a failure on the connection side does not keep the
	    // user listeners attached.
	    try {
	    	IDspTask task = threadctx.getTask();
	    	if (task != null) {
	    		ITargetConnection conn = task.getTargetConnection();
	    		if (conn != null) {
	    			conn.onConnected().removeISimpleEventListener(connStateListener);
	    			conn.onDisconnected().removeISimpleEventListener(connStateListener);
	    		}
	    	}
	    } catch (Exception e2) {
		    // ignore any errors at this point, we're trying to be thorough
		    // but nothing can be done at this point anyways
	    }
	    
	    try {
	    	IDspUser user = threadctx.getUser();

	    	if (user != null) {
	    		user.onRefreshWithReason().removeIObjectEventListener(refreshListener);
	    		user.onAllowedUserAccessesChanged().removeISimpleEventListener(accessibleListener);
	    	}
	    } catch (Exception e3) {
	    	// ignore any errors at this point, we're trying to be thorough
	    	// but nothing can be done at this point anyways
	    }	    
	    
    	ArrayList<RegService.RegRead> readList = new ArrayList<RegService.RegRead>();
    	ArrayList<RegService.BitFieldRead> bitFieldReadList = new ArrayList<RegService.BitFieldRead>();
    	
   		RegGroupContext[] topArray = null;

	    // Top groups are cleared before reads are cancelled, so new lookups build fresh contexts
	    // while the old ones are aborted outside the lock.
	    synchronized (topGroups) {	
	        topArray = topGroups.toArray(new RegGroupContext[topGroups.size()]);
	        topGroups.clear();
	    }
	      
	    for ( RegGroupContext g : topArray  ) {
	   		if (null != g)
	   			g.abortReads(readList, bitFieldReadList);
	   	}
	    
	    for ( int i=0; i<readList.size(); i++ ) {
	    	RegService.RegRead rr = readList.get(i); 
	    	rr.cancel();
	    }
	    
	    for ( int i=0; i<bitFieldReadList.size(); i++ ) {
	    	RegService.BitFieldRead rr = bitFieldReadList.get(i); 
	    	rr.cancel();
		}	   
	   
    }
    
    void cleanup(boolean dataonly) {
   		RegGroupContext[] topArray = null;

	    synchronized (topGroups) {
	    	topArray = topGroups.toArray(new RegGroupContext[topGroups.size()]);
		    if  (!dataonly)
		    	topGroups.clear();
	    }

	    for ( RegGroupContext g : topArray  ) {
	   		if (null != g)
	   			g.cleanup(dataonly);
	   	}
    }

    private IRegisterServer getServer() {
    	return (threadctx.getTask().getRegisterServer());
    }

    ThreadDMContext getThreadDMContext() {
    	return threadctx;
    }
    
	void updateTargetAccess() { 
		IDspUser user = threadctx.getUser();
		if (user == null) return;
		
		for (int i=0; i<targetaccess.length; i++) {
			IDspUser.AccessType accesstype =
					(i == 0) ? IDspUser.AccessType.ACCESS_TYPE_MEMORY_READ :
					(i == 1) ? IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE : 
					(i == 2) ? IDspUser.AccessType.ACCESS_TYPE_REGISTER_READ :
					(i == 3) ? IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE : 
					(i == 4) ? IDspUser.AccessType.ACCESS_TYPE_EXPRESSION_EVALUATION : null;

			if (null != accesstype)
				targetaccess[i] = user.allowUserToPerform(accesstype);
		}
	}

	boolean allowTargetAccess(IDspUser.AccessType accesstype) {
		if ( accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_MEMORY_READ ))
			return targetaccess[0];
		else if ( accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE ))
			return targetaccess[1];
		else if ( accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_REGISTER_READ ))
			return targetaccess[2];
		else if ( accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE ))
			return targetaccess[3];
		else if ( accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_EXPRESSION_EVALUATION ))
			return targetaccess[4];
		
		// Access types not in the table are allowed.
		return true;
	}
	
	static void fillIfNotYet(ArrayList<? extends Object> l, int c) {
		// make sure there is enough room to hold all the values
		if (  0 == l.size() ) {
			l.ensureCapacity(c);
			for ( int i = 0; i<c; i++)
				l.add(null);
		}
	}
	
	// Module functions
    ArrayList<RegGroupContext> getGroups() throws Exception {
    	List<IRegisterGroup> x = getServer().getGroups();
    			    	
		ArrayList<RegGroupContext> ans = new ArrayList<RegGroupContext>(x.size() );

		synchronized (topGroups) {	
			fillIfNotYet(topGroups, x.size());

			// only create a new item, if it is doesn't already exist
			int i = 0;
			for ( IRegisterGroup g : x ) {
				if ( null == topGroups.get(i) )
					topGroups.set(i, new RegGroupContext(threadctx, this, g));
				ans.add(topGroups.get(i++));
			}
		}

    	// Custom groups follow the server groups and are not part of the index cache, so paged
    	// calls never return them.
    	ans.addAll(customGroups);
    
    	return ans;
    }
    
    ArrayList<RegGroupContext> getGroups(int offset, int length) throws Exception {
    	List<IRegisterGroup> x = getServer().getGroups();    	
		
		int startindex = offset < 0 ? 0 : offset;
		int endindex = length < 0 ? x.size() : startindex + length;

		if ( x.size() <= startindex ) {
			throw new IllegalArgumentException();
		}
		
		if (x.size() < endindex)
			endindex = x.size();
		
		// The range is clamped to the server groups only; custom groups are counted in
		// getGroupsCount but not reachable here.
		ArrayList<RegGroupContext> ans = new ArrayList<RegGroupContext>(endindex - startindex + 1 );

		synchronized (topGroups) {	
			fillIfNotYet(topGroups, x.size());
			
			// only create a new item, if it is doesn't already exist				
			for ( int i = startindex; i < endindex; i++) {
				if ( null == topGroups.get(i) )
					topGroups.set(i, new RegGroupContext(threadctx, this, x.get(i)));
				ans.add(topGroups.get(i));
			}
		}

		return ans;
    }
    
    int getGroupsCount() throws Exception {
    	return(getServer().getGroups().size() + customGroups.size());
    }
  
    void addCustomGroup(String gname) {
    }
    
    void removeCustomGroup(String gname) {
    }
    
    RegGroupContext findGroup(String grpname) throws Exception {
    	// For "GRP( a ).GRP( b ).REG( r )" the split gives "", " a ).", " b ).REG( r )"; element 0
    	// is skipped and each later one yields the name before its first ")".
    	String[] names = grpname.split("GRP\\("); //$NON-NLS-1$
    	
    	RegGroupContext ans = null;
    	
    	// note: i'm depending on match reqmt "GRP(...).GRP(...). ... .REG(...)"
    	// so even though I use all the names, I expect the split to return 2 elements
    	// empty, then the one I want. 
    	for ( int n = 1; n < names.length; n++ ) {
    		// names follows things after "GRP("
    		// next chars are name followed by ")", 
    		// I need to get name, which is somewhere in here
    		int end = names[n].indexOf(")");
    		if (end > 0) {
    			String name = names[n].substring(0,end).trim();    				    	
    			if (null == ans) {

    				List<IRegisterGroup> x = getServer().getGroups();
    				for ( IRegisterGroup g : x ) {
    					if (name.equals(g.getAlias()) ) {
    						synchronized (topGroups) {	
    							fillIfNotYet(topGroups, x.size());
    							
    							// only create a new item, if it does not already exist
    							int i = g.getIndexInParent();
    							if ( null == topGroups.get(i) )
    								topGroups.set(i, new RegGroupContext(threadctx, this, g));
    							ans = topGroups.get(i);
    							break;
    						}
    					}
    				}
    			}
    			else
    				// need to recursively get the group so I need call the
    				// group's function, but the group is the one I just found
    				ans = ans.findGroup(name);   						
    		}
    		
    		// Stops at the first group that cannot be found and returns null.
    		if (null == ans)
    			return ans;
    	}

    	return ans; 
    }
    
    void addItemToCustomGroup(RegGroupContext grpctx, RegContext srcItem) {
    	// should move item from srcgroup to custom group
    }
    
    static void removeItemFromCustomGroup(RegGroupContext grpctx, RegContext regctx) {
    	// should remove item from custom group
    }
        
}
