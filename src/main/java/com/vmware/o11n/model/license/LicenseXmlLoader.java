/*
 * Collects a URL, administrator credentials and two license flags from an XML document through the
 * SAX callbacks driven by BasicXmlReader. A start tag for one of the five tracked elements opens a
 * fresh text buffer, characters appends to it while it is open, and the matching end tag closes it
 * and stores the text. preProcessDocument resets every value to an empty string or false, so a
 * reused loader keeps no earlier results.
 */
package com.vmware.o11n.model.license;

import ch.dunes.util.xml.BasicXmlReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LicenseXmlLoader extends BasicXmlReader {
	private StringBuffer buffer;

	private boolean vcLicense;
	private boolean cisLicense;
	private String username;
	private String password;
	private String url;

	@Override
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		if ("url".equals(elm) || "administrator-username".equals(elm) || "administrator-password".equals(elm) 
				|| "vc-license".equals(elm) || "cis-license".equals(elm))
			startBuffer();
	}

	@Override
	protected void processEndElement(String elm) throws SAXException {
		if ("url".equals(elm)) {
			url = endBuffer();
		}
		else if ("administrator-username".equals(elm)) {
			username = endBuffer();
		}
		else if ("administrator-password".equals(elm)){
			password = endBuffer();
		}
		else if ("vc-license".equals(elm)){
			// The flag is true only for the text "true" in any letter case; any other text,
			// including " true" with whitespace, gives false.
			vcLicense = new Boolean(endBuffer());
		}
		else if ("cis-license".equals(elm)){
			cisLicense = new Boolean(endBuffer());
		}
	}

	@Override
	protected void postProcessDocument() throws SAXException {
		//nothing
	}

	@Override
	protected void preProcessDocument() throws SAXException {
		username = "";
		password = "";
		url = "";
		vcLicense = false;
		cisLicense = false;
	}

	private void startBuffer() { buffer = new StringBuffer(); }
	/**
	 * Returns an empty string when no buffer is open, for example for an end tag with no tracked
	 * start tag.
	 */
	private String endBuffer() {
		if (buffer != null) {
			String ret = buffer.toString();
			buffer = null;
			return ret;
		}
		return "";
	}
	@Override
	public void characters(char[] chars, int start, int length)  throws SAXException{
		// Text outside a tracked element is dropped, because the buffer is null there.
		if (this.buffer != null) {
			this.buffer.append(chars, start, length);
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isVcLicense() {
		return vcLicense;
	}

	public void setVcLicense(boolean vcLicense) {
		this.vcLicense = vcLicense;
	}

	public boolean isCisLicense() {
		return cisLicense;
	}

	public void setCisLicense(boolean cisLicense) {
		this.cisLicense = cisLicense;
	}
}
