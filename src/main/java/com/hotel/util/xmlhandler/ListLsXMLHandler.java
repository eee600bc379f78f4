/*
 * SAX handler that collects one Ls object per liansuo element into lss, reading the id, name,
 * picture URL and count from that element's attributes. Element text is ignored.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.Ls;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 连锁列表的xml解析
 */
public class ListLsXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// =========================================================== 

	public ArrayList<Ls> lss = null;

	// =========================================================== 
	// Constructors 
	// =========================================================== 

	public ListLsXMLHandler() {
		super();
		lss = new ArrayList<Ls>();
	}

	private Ls ls = null;
	private String tagName;

	// =========================================================== 
	// Methods 
	// =========================================================== 

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		this.tagName = localName;
		if ("liansuo".equals(tagName)) {
			ls = new Ls();
			ls.id = attr.getValue("id");
			ls.name = attr.getValue("name");
			ls.picurl = attr.getValue("picurl");
			ls.num = attr.getValue("num");
			// Entries are added as soon as the start tag is read, since every field comes from
			// attributes.
			lss.add(ls);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// tagName is tracked but not used for any decision in this handler.
		this.tagName = "";
	}
}
