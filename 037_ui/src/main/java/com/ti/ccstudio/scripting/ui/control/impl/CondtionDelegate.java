package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.ui.PlatformUI;

/**
* Modified IControlCondition's check function with SafeRunnable to take care of      
* the threading issue. In addition, this class takes care of saving the IControlCondition's
* return into the result variable. 
*/
    class CondtionDelegate extends Waiter.ICondition {
        /**
         * The wrapped condition, evaluated on the display thread on every check.
         */
        private IControlCondition treeCondition;

        /**
         * Extra detail the inner condition leaves in retParam[0] on its last check; it is used
         * only for the failure message.
         */
        Object apiResult;

        CondtionDelegate(IControlCondition treeCondition) {
            this.treeCondition = treeCondition;
            // Starts as false so a condition that is never checked reads as unmet.
            setResult(new Boolean(false));
        }

        @Override
        public boolean check() throws Exception {

            SafeRunnable r = new SafeRunnable() {
                @Override
                protected void safeRun() throws Exception {

                    Object[] retParam = new Object[1];

                    result = treeCondition
                            .check(retParam);
                    apiResult = retParam[0];
                }
            };
            // Preset to false so a failure in safeRun before result is assigned still yields a
            // Boolean, and the cast below cannot fail on null.
            r.result = new Boolean(false);
            PlatformUI.getWorkbench().getDisplay().syncExec(r);

            return ((Boolean) r.result).booleanValue();
        }

        /**
         * Throw unique ScriptingException for this type of condition.
         * IControlCondition.check() may provide additional information.
         */
        @Override
        public void fail() throws ScriptingException {
            // Uses the detail from the last check when there is one; otherwise the generic timeout
            // failure is used.
            if (apiResult != null) {
                super.fail("Wait condition time out.",
                        "The inner IControlCondition got " + apiResult.toString());
            } else
                super.fail();
        }
    }
