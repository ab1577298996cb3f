/*
 * Builds a small XML document describing one licence source in the constructor and writes it as
 * UTF-8 to a stream or a file. The vcLicense and cisLicense flags are always written, while the
 * url, username and password elements appear only when non-null, with their text XML-escaped; the
 * xml string is fixed once construction ends.
 */
package com.vmware.o11n.service.licensecheck.vc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringEscapeUtils;

public class LicenseXmlWriter {

	private String xml; 
	/**
	 * Defaults used by the three-argument constructor: a vCenter licence, not a licensing-service
	 * one.
	 */
	private boolean vcLicense = true;
	private boolean cisLicense = false;
	
	private String url;
	private String username;
	private String password;
	
	public LicenseXmlWriter(final String url, final String username, final String password) {
		this.url = url;
		this.username= username;
		this.password = password;
		generateXml();
	}
	
	public LicenseXmlWriter(final boolean vcLicense, final boolean isCisLicense, final String url, final String username, final String password) {
		this.vcLicense = vcLicense;
		this.cisLicense = isCisLicense;
		this.url = url;
		this.username= username;
		this.password = password;
		generateXml();
	}
	
	public String getXmlString() {
		return this.xml;
	}
	
	/**
	 * Both constructors call this after setting every field, so the XML reflects their values.
	 */
	private void generateXml() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		buffer.append("<licenses-file>\n");
		
		generateLicenseXml(buffer);
		
		buffer.append("</licenses-file>");
		this.xml = buffer.toString();
	}
	
	private void generateLicenseXml(StringBuffer buffer) {
		buffer.append("\t<license>\n");
		buffer.append("\t\t<vc-license>" + this.vcLicense + "</vc-license>\n");
		buffer.append("\t\t<cis-license>" + this.cisLicense + "</cis-license>\n");
		if(this.url != null) {
			// Escaping stops characters such as & and < in URLs or credentials from breaking the
			// document.
			buffer.append("\t\t<url>" +  StringEscapeUtils.escapeXml(this.url)+ "</url>\n");
		}
		if(this.username != null) {
			buffer.append("\t\t<administrator-username>"+ StringEscapeUtils.escapeXml(this.username)+ "</administrator-username>\n");
		}
		if(this.password != null) {
			buffer.append("\t\t<administrator-password>"+ StringEscapeUtils.escapeXml(this.password) +"</administrator-password>\n");
		}
		buffer.append("\t</license>\n");
	}

	/**
	 * Closes the stream after writing; use saveToOpenStream when the caller still needs the
	 * stream.
	 */
	public void saveToStream(final OutputStream outStream) throws UnsupportedEncodingException, IOException {
		outStream.write(this.xml.getBytes("UTF-8"));
		outStream.flush();
		outStream.close();
	}

	public void saveToOpenStream(final OutputStream outStream) throws UnsupportedEncodingException, IOException {
		outStream.write(this.xml.getBytes("UTF-8"));
	}
	
	public void saveToFile(final File f) throws UnsupportedEncodingException, IOException {
		OutputStream outStream = new FileOutputStream(f);
		// saveToStream closes the file stream created here once the write succeeds.
		saveToStream(outStream);
	}
}
