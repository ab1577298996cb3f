/*
 * Rebuilds license entries during a streaming parse. A license start tag opens an entry, and each
 * start tag resets a text buffer that character data fills. Each end tag either stores that text
 * in the open entry or, for license, adds the entry to the result. preProcessDocument starts a new
 * list, so each parse replaces the entries of the previous one.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;

/**
 * Reads the license entries written by {@link XmlLicenseFileWriter}.
 */
public class XmlLicenseFileReader extends BasicXmlReader {
    private Collection<LicenseElement> elements = new ArrayList<LicenseElement>();
    private LicenseElement current;
    private StringBuilder text;

    public void parseWithPath(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            parseFromInputStream(in, "UTF-8");
        }
    }

    public Collection<LicenseElement> getLicenseElements() {
        return elements;
    }

    @Override
    protected void preProcessDocument() {
        elements = new ArrayList<LicenseElement>();
    }

    @Override
    protected void postProcessDocument() {
    }

    @Override
    protected void processStartElement(String elm, Attributes att) {
        if ("license".equals(elm))
            current = new LicenseElement();
        text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null)
            text.append(ch, start, length);
    }

    @Override
    protected void processEndElement(String elm) {
        String value = text == null ? null : text.toString();
        // Setting the buffer to null stops text between an end tag and the next start tag, such as
        // indentation, from being collected.
        text = null;
        if ("license".equals(elm)) {
            elements.add(current);
            current = null;
        } else if (current != null) {
            if ("owner".equals(elm))
                current.setOwner(value);
            else if ("target".equals(elm))
                current.setPluginTarget(value);
            else if ("license-string".equals(elm))
                current.setLicenseString(value);
            else if ("description".equals(elm))
                current.setLicenseDescription(value);
        }
    }
}
