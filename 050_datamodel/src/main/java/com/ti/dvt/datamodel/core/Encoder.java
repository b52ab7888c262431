package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Statement;
import java.beans.XMLEncoder;

/**
 * This is the base class for all encoders.  This class by itself is not a data model,
 * but a fragment that is plugged into some other data model (i.e. the tail end of
 * some encoding processor chain).
 *
 */
public abstract class Encoder implements IDataProcessor, DataModel.IDetachEvent {
	
	private static boolean firstTime = true;
    private String name;

    /** This is the one output connection. */
    protected DataProcessor.Output output;
	
    /** The model in which this encoder resides.  Set by configure(). */
    protected DataModel model;

    
	/**
	 * Constructor.
	 */
	protected Encoder()
	{
		/*
		 * Registers the XML persistence delegate for encoders once.
		 */
		if (firstTime)
		{
			firstTime = false;
			XMLEncoder encoder = new XMLEncoder( System.out );
			DataModel.registerPersistenceDelegate(Encoder.class, new EncoderPersistenceDelegate());
		}
		
		// Subclasses can override setOutput to supply their own output. It must return a
		// DataProcessor.Output, or the cast throws.
		output = (DataProcessor.Output)setOutput();
	}
	
	
	protected IOutput setOutput()
	{
		return new DataProcessor.Output();
	}
	
	
	public int getNumOutputs() {
		return 1;
	}
	
	public IOutput getOutput( int nOutput ) {
		return output;
	}
	
	/**
	 * This method connects this encoder to the first input of a data processor.
	 * @param connectTo The processor with which this encoder should be connected.
	 */
	public void connectOutput( IDataProcessor connectTo ) {
		connectOutput(connectTo,0);
	}
	/**
	 * This method connects this encoder to input of a data processor.
	 * @param connectTo The processor with which this encoder should be connected.
	 * @param iInput Which input should be connected
	 */
	public void connectOutput( IDataProcessor connectTo, int iInput ) {
		output.connect( connectTo.getInput( iInput ) );
	}
	
	
	/**
	 * Stores the model in which this encoder is being configured.
	 * @param dm  The model in which this process is being configured.
	 */
	public void configure( DataModel dm ) throws DataModel.ConfigurationException {
		model = dm;
	}
	
	/**
	 * Clears the reference to the model when this encoder is detached from it.
	 */
	public void onDetached() {
		model = null;
	}
 
    /**
     * Returns the name of this processor.
     * @return name of processor.
     */
	public String getName()
	{
		return this.name;
	}
	
    /**
     * Set the name for this processor.
     * @param newName  new name for this processor.
     */
	public void setName( String newName )
	{
		String oldName = name;
		name = newName;
		// A property change is fired only while the encoder is configured in a model.
		if (this.model != null)
		{
			this.model.firePropertyChangeEvent( this, "name", oldName, newName );
		}
	}
	
    
   	/**
	 * Obtain information for the 'Name' property (used to build the editor for that property).
	 */
	public static Object getNameInfo()
	{
		return new PropertyInfo( 6 );
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This persistence delegate is used for specifying how this class and subclasses are persisted to XML.
	 */
	private static class EncoderPersistenceDelegate extends DefaultPersistenceDelegate
	{		
		/**
		 * Writes a connectOutput statement ahead of the default property initialization. Index 0
		 * uses the one-argument form; a negative index means the output is not connected, so
		 * nothing is written.
		 */
		protected void initialize(Class type, Object oldInstance, Object newInstance, java.beans.Encoder out)
		{		
			com.ti.dvt.datamodel.core.Encoder oldEncoder = (com.ti.dvt.datamodel.core.Encoder)oldInstance;
			DataProcessor.Output output = 
				(DataProcessor.Output)oldEncoder.getOutput( 0 );
			int iInput = output.getConnectedInputIndex();
			if (iInput >= 0)
			{
				if (iInput > 0)
				{
					out.writeStatement(new Statement(
						oldInstance, 
						"connectOutput",
						new Object[] { output.getConnection(), new Integer(iInput)} ));				
				}
				else
				{
					out.writeStatement(new Statement(
						oldInstance, 
						"connectOutput",
						new Object[] { output.getConnection()} ));				
				}
			}
			   
			 super.initialize(type,oldInstance,newInstance,out);
		}
	}



	
	/**
	 * Convenience method so subclasses don't need to have advanced knowledge of
	 * IMetadata and IDataSource.  Provides a default method of pass-through of
	 * metadata to be overriden.
	 */
	protected void sendMetadata(IMetadata metadata) {
		// Does nothing when there is no output or nothing is connected to it.
		if (output == null) return;
		
		IInput connectedTo = output.getInput();
		if (connectedTo != null) {
			connectedTo.processMetadata(metadata);
		}
	}

	
	
	
	
}
