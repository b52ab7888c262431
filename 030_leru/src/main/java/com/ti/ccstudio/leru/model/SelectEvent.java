/*
 * Carries one selection as a DSF event on a data-model context, holding an index and a view-model
 * context that associateVMContext attaches later; getVMContext returns null until then.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;

 /**
  * Represent one selection
  *
  */
 class SelectEvent extends AbstractDMEvent<IDMContext> {
	 
	 int index;
	 IDMVMContext dmvmctx;
	 
	 SelectEvent(IDMContext ctx, int index){
		 super(ctx);
		 this.index = index;
	 }
	 
	 int getIndex(){
		 return index;
	 }
	 
	 void associateVMContext(IDMVMContext ctx){
		 dmvmctx = ctx;
	 }
	 
	 IDMVMContext getVMContext(){
		 return dmvmctx;
	 }
 }
