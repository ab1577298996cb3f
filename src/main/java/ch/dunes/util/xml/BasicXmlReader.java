/*
 * Turns SAX callbacks into four hooks for subclasses. Document start and end run
 * preProcessDocument and postProcessDocument, and element start and end pass the qualified element
 * name. parseFromInputStream parses one stream with a new parser and this instance as handler, so
 * a subclass keeps its state in fields between hooks and reads text by overriding characters().
 */
package ch.dunes.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX reader base: subclasses get the document start and end and each element's start and end
 * by name, and text through characters().
 */
public abstract class BasicXmlReader extends DefaultHandler {

    protected abstract void processStartElement(String elm, Attributes att) throws SAXException;

    protected abstract void processEndElement(String elm) throws SAXException;

    protected abstract void preProcessDocument() throws SAXException;

    protected abstract void postProcessDocument() throws SAXException;

    public void parseFromInputStream(InputStream in, String encoding) throws IOException {
        InputSource source = new InputSource(in);
        // The given encoding overrides the one declared in the XML; null leaves the parser to
        // detect it.
        source.setEncoding(encoding);
        try {
            // The default factory is not namespace-aware, so the hooks receive qName, prefix
            // included, rather than a localName that may be empty.
            SAXParserFactory.newInstance().newSAXParser().parse(source, this);
        } catch (SAXException | ParserConfigurationException e) {
            // Setup and parse errors, including a SAXException thrown by a hook, are rethrown as
            // IOException with the original as the cause.
            throw new IOException("Unable to parse XML: " + e.getMessage(), e);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        preProcessDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        postProcessDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        processStartElement(qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        processEndElement(qName);
    }
}
