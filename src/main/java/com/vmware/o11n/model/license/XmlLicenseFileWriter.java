/*
 * Streams the entries through StAX into a new or truncated file, creating its folders first, and
 * reports every writing failure as an IOException.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes license entries as a "licenses" XML document, one "license" element each with its owner,
 * target, license string and description; {@link XmlLicenseFileReader} reads it back.
 */
public class XmlLicenseFileWriter {
    private final Collection<LicenseElement> licenses;

    public XmlLicenseFileWriter(Collection<LicenseElement> licenses) {
        this.licenses = licenses;
    }

    public void saveToFile(File file) throws IOException {
        // The absolute form yields a parent even for a bare name such as licenses.xml, where
        // getParentFile alone would return null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        // try-with-resources closes the file stream; the XML writer is closed on its own, because
        // closing it does not close the stream beneath it.
        try (OutputStream out = new FileOutputStream(file)) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("licenses");
            for (LicenseElement l : licenses) {
                xml.writeStartElement("license");
                write(xml, "owner", l.getOwner());
                write(xml, "target", l.getPluginTarget());
                write(xml, "license-string", l.getLicenseString());
                write(xml, "description", l.getLicenseDescription());
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException e) {
            // XMLStreamException is wrapped so callers handle one checked type, with the file
            // named in the message.
            throw new IOException("Unable to write license file " + file + ": " + e.getMessage(), e);
        }
    }

    private static void write(XMLStreamWriter xml, String name, String value) throws XMLStreamException {
        // A null value writes no element at all, so on reading that field stays unset instead of
        // becoming empty text.
        if (value != null) {
            xml.writeStartElement(name);
            xml.writeCharacters(value);
            xml.writeEndElement();
        }
    }
}
