/*
 * Builds endpoint metadata during config by parsing an RTA file and a UIA file into a fresh
 * EndpointMetaModel. File names come from setFileNames, reached through the three-string config,
 * or from the deployment endpoint data, which overrides them when present. The parse runs before
 * the inherited config. A shared factory, created on first use, hands out plain instances.
 */
package com.ti.uia.host.endpoint;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.IEndpointFactory;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.util.SimpleMetaDataParser;

public class RuntimeEndpoint extends Endpoint{

	protected String rtaFile;
	protected String uiaFile;

	static RuntimeEndpointFactory runtimeEndpointFactory = null;
	/**
	 * Gets the runtime endpoint factory
	 * @return endpoint factory
	 */
	public static IEndpointFactory getFactory(){
		if(runtimeEndpointFactory == null){
			runtimeEndpointFactory = new RuntimeEndpointFactory();
		}

		return runtimeEndpointFactory;
	}

	/**
	 * The first argument is stored through setOutFile, not in a field of this class. Call this
	 * before config so the parser sees the names.
	 */
	public void setFileNames(String fndatDir, String rtaFile, String uiaFile){
		setOutFile(fndatDir);
		setUiaFile(uiaFile);
		this.rtaFile = rtaFile;
	}
	
	/**
	 * Configure the endpoint
	 * @param fndatDir
	 * @param rtaFile
	 * @param uiaFile
	 */
	public void config(String fndatDir, String rtaFile, String uiaFile){
		setFileNames(fndatDir,rtaFile,uiaFile);
		// Passing null makes config keep the names just set instead of reading them from
		// deployment data.
		config(null);
		
	}

	/**
	 * Configure the endpoint
	 * @param deploymentEndpointData
	 */
	@Override
	public void config(Session.Config.Endpoint deploymentEndpointData) {
		// A new model is made on every call, so reconfiguring discards previously parsed metadata.
		metaModel = new EndpointMetaModel();
		SimpleMetaDataParser parser = new SimpleMetaDataParser();
		if(deploymentEndpointData != null){
			setOutFile(deploymentEndpointData.getOutFile());
			setUiaFile(deploymentEndpointData.getUiaFile());
			setRtaFile(deploymentEndpointData.getRtaFile());
			setProcessEndpointID(deploymentEndpointData.getProcessEndpointID());
		}
		parser.setFileName(rtaFile, uiaFile);
		parser.parse(metaModel);
		super.config(deploymentEndpointData);
	}

	public void launch(){}
	public void terminate(){}
	public String getRtaFile(){
		return rtaFile;
	}



	public void setRtaFile(String rtaFile) {
		this.rtaFile = rtaFile;
	}



	public String getUiaFile() {
		return uiaFile;
	}



	public void setUiaFile(String uiaFile) {
		this.uiaFile = uiaFile;
	}



	/**
	 * Runtime endpoint factory
	 */
	public static class RuntimeEndpointFactory implements IEndpointFactory {
		public Endpoint createInstance() throws IFactory.FactoryException{
			return new RuntimeEndpoint();
		}

	}


}
