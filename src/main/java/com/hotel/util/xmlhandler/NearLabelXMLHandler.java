/*
 * Reads each near element into a Near with its key and distance, converting the distance from
 * kilometres to a label in metres.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.Near;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NearLabelXMLHandler extends DefaultHandler
{
	private String tagName;//标签名
	private Near near;
	public ArrayList<Near> nears=new ArrayList<Near>();
	
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		if("near".equals(tagName))
		{
			near=new Near();
			near.key=attr.getValue("key");
			near.juli=attr.getValue("juli");
			try
			{
				//公里换算为米
				float j=Float.parseFloat(near.juli);
				// The cast truncates, e.g. "1.2345" gives 1234米.
				int i=(int)(j*1000);
				near.juli=i+"米";
			}
			catch(Exception e)
			{
				// On a non-numeric distance the raw text is kept and the Near is still added.
				e.printStackTrace();
			}
			nears.add(near);
		}
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		tagName="";
	}

}
