/*
 * SAX handler that copies the text of version, size, name, url and feature elements into static
 * update fields of AppConfig. startElement records the element's local name, and characters
 * assigns text according to it. endElement clears the name, so text between elements is not
 * assigned.
 */
package com.talletia.fullshare.xml;

import com.talletia.fullshare.common.config.AppConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parser xml handler
 *
 */
public class XmlConfigHandler extends DefaultHandler {
	private String currentTag;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException { 
		// version and size go through parseInt, so non-numeric text throws NumberFormatException
		// and ends the parse.
		if("version".equals(currentTag))
			AppConfig.updateVersion = Integer.parseInt(new String(ch,start,length));
		else if("size".equals(currentTag))
			AppConfig.updateSize = Integer.parseInt(new String(ch,start,length));
		else if("name".equals(currentTag))
			AppConfig.updateName = new String(ch,start,length);
		else if("url".equals(currentTag))
			AppConfig.updateUrl = new String(ch,start,length);
		else if("feature".equals(currentTag))
			AppConfig.updateFeature = new String(ch,start,length);
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared so whitespace after a closing tag is not taken as the element's value.
		currentTag = "";
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = localName;
		super.startElement(uri, localName, qName, attributes);
	}
}
