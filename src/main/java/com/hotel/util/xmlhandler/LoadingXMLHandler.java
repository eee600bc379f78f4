/*
 * Collects one three-string array per Item element into zus, in document order.
 */
package com.hotel.util.xmlhandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoadingXMLHandler extends DefaultHandler {
	public ArrayList<String[]> zus=null;//城市、酒店、状态
	private String tagName="";//标签名
	/**
	 * 构造xml解析器
	 */
	public LoadingXMLHandler()
	{
		zus=new ArrayList<String[]>();
	}
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		//解析最新城市、酒店
		if("Item".equals(tagName))
		{
			// Positions are fixed: 0 is cm, 1 is hm and 2 is zstatus; an absent attribute leaves
			// null in its slot.
			String[] zu=new String[]{attr.getValue("cm"),attr.getValue("hm"),attr.getValue("zstatus")};
			zus.add(zu);
		}
		
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		tagName="";
	}
}
