/*
 * Builds subway lines from SAX events. Each NL start creates a line with an empty station list,
 * and each Sb start appends a station name to the current line. A line joins nls only at its NL
 * end tag, so Sb elements must sit inside an NL.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.NL;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubWayXMLHandler extends DefaultHandler{
	public ArrayList<NL> nls=null;//地铁 
	private NL nl=null;//线路
	private String tagName="";//标签名
	/**
	 * 构造xml解析器
	 */
	public SubWayXMLHandler()
	{
		nls=new ArrayList<NL>();
	}
	
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		//解析地铁
		if("NL".equals(tagName))
		{
			nl=new NL();
			nl.id=attr.getValue("id");
			nl.name=attr.getValue("name");
			ArrayList<String> sbs=new ArrayList<String>();
			nl.sbs=sbs;
		}
		else if("Sb".equals(tagName))
		{
			String sb=attr.getValue("name");
			nl.sbs.add(sb);
		}
		
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		if("NL".equals(localName))
		{//地铁线路添加到数组
			nls.add(nl);
		}
		tagName="";
	}
}
