package com.ti.dvt.datamodel.core;

public class TriggerAction
{
	/**
	  * Action for trigger -> to enable dataModel streaming.
	  */
	public static class Start implements ITrigger.IAction
	{
	    public Start()
	    {
	    }
	    
		/**
		 * Constructor.
		 */
		public Start(IFlowControl dp)
		{
		    // A Start built with the no-argument constructor needs setDp before it fires, since
		    // onTriggerEvent calls getDp directly.
		    setDp(dp);
		}
		
	    private String name = "start";
	    
	    public String getName() {
	        return name;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

		/**
		 * Run upon trigger.
		 */
		public void onTriggerEvent(ITrigger source)
		{
			// Firing turns streaming on through the flow control it was given.
			this.getDp().setFlow(true);
		}
		
        /**
         * @param dp The dp to set.
         */
        public void setDp(IFlowControl dp) {
            this.dp = dp;
        }
        /**
         * @return Returns the dp.
         */
        public IFlowControl getDp() {
            return dp;
        }
        private IFlowControl dp;
	}
	
	/**
	  * Action for trigger -> to disable dataModel streaming.
	  */
	public static class Stop implements ITrigger.IAction
	{
        public Stop()
        {
        }
        
		/**
		 * Constructor.
		 */
		public Stop(IFlowControl dp)
		{
		    // A Stop built with the no-argument constructor needs setDp before it fires, since
		    // onTriggerEvent calls getDp directly.
		    setDp(dp);
		}
		
        private String name = "stop";
        
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

		/**
		 * Run upon trigger.
		 */
		public void onTriggerEvent(ITrigger source)
		{
			// Firing turns streaming off through the flow control it was given.
			this.getDp().setFlow(false);
		}
		
        /**
         * @param dp The dp to set.
         */
        public void setDp(IFlowControl dp) {
            this.dp = dp;
        }
        /**
         * @return Returns the dp.
         */
        public IFlowControl getDp() {
            return dp;
        }
        private IFlowControl dp;
	}
	

}
