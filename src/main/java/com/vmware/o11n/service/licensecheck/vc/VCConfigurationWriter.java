/*
 * Writes a vCenter host configuration as formatted XML through JAXB: one
 * VirtualInfrastructureHosts element holding a single enabled VirtualCenterHost whose shared-login
 * credentials match its administrator credentials. The password is encrypted with EncryptHelper
 * before it is stored in either place. With no stream given, output goes to the configuration path
 * that SDKHelper returns for pluginName, and only that stream is closed here.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.vmware.o11n.configuration.vi4.config.xml.VirtualCenterHost;
import com.vmware.o11n.configuration.vi4.config.xml.VirtualInfrastructureHosts;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class VCConfigurationWriter {

	/**
	 * Plugin name used to look up the default configuration path when saveConfiguration receives a
	 * null stream.
	 */
	public String pluginName = "VC";

	/**
	 * Replaced with a fresh host list on every saveConfiguration call, so hosts from earlier calls
	 * are not kept.
	 */
	protected VirtualInfrastructureHosts hosts;

	public VCConfigurationWriter(){
	}

	public void saveConfiguration(OutputStream os, String url, String username, String password) throws IOException{
		// Records whether this method opened the stream, so that it closes only the streams it
		// owns.
		boolean close = false;
		// encrypt password
		String encryptedPassword = EncryptHelper.encrypt(password);

		VirtualCenterHost vcHost = new VirtualCenterHost();
		vcHost.setUrl(url);
		vcHost.setAdministratorUsername(username);
		vcHost.setAdministratorPassword(encryptedPassword);
		vcHost.setEnabled(true);

		VirtualCenterHost.SharedLoginMode sharedLoginMode = new VirtualCenterHost.SharedLoginMode();
		sharedLoginMode.setUsername(username);
		sharedLoginMode.setPassword(encryptedPassword);
		vcHost.setSharedLoginMode(sharedLoginMode);
		hosts = new VirtualInfrastructureHosts();
		hosts.getVirtualInfrastructureHost().add(vcHost);
		if(os == null){
			String configurationPathForPluginName = SDKHelper.getConfigurationPathForPluginName(pluginName);
			os = new FileOutputStream(configurationPathForPluginName);
			close = true;
		}
		try {
			// The context is built from the generated package using this class's class loader.
			JAXBContext jaxbContext = JAXBContext.newInstance("com.vmware.o11n.configuration.vi4.config.xml",getClass().getClassLoader());
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			// Adds a noNamespaceSchemaLocation attribute with this value to the root element.
			jaxbMarshaller.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "http://vso.dunes.ch/vmware3-plugin.xsd");
			jaxbMarshaller.marshal(hosts, os);
		} 
		catch (Exception e){
			// Any JAXB failure, including marshalling errors, is rethrown as an IOException
			// carrying the cause's message.
			String message = "saveConfiguration() --> Unable to parse xml configuration file , error '" + e.getMessage() + "'";
			System.out.println(message);
			throw new IOException(message);
		}
		if(close)
			os.close();
	}

	public static void main(String[] args) {
		try {
			VCConfigurationWriter writer = new VCConfigurationWriter();
			String tempDir = System.getProperty("java.io.tmpdir");
			// main points server.home.dir at the temp directory, then saves with a null stream, so
			// the default configuration path is used.
			System.setProperty("server.home.dir", tempDir);
			
			writer.saveConfiguration(null, "https://203.0.113.48:443/sdk", "root", "<password>");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
