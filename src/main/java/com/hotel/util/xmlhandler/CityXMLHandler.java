/*
 * SAX handler that groups cities by their suoxie attribute. Each city start tag creates a City
 * from its attributes and appends it to the list stored under that key in hm_citys, creating the
 * list the first time a key is seen. Cities keep document order within each group.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.City;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CityXMLHandler extends DefaultHandler {
	private String tagName;
	public HashMap<String,ArrayList<City>> hm_citys=null;//城市hash表
	private City city=null;//城市
	/**
	 * 构造xml解析器
	 */
	public CityXMLHandler()
	{
		hm_citys=new HashMap<String,ArrayList<City>>();
	}
	
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		if("city".equals(tagName))
		{
			city=new City();
			city.id=attr.getValue("ID");
			city.zhuna_id=attr.getValue("zhuna_id");
			city.name=attr.getValue("name");
			city.pinyin=attr.getValue("pinyin");
			city.suoxie=attr.getValue("suoxie");
			// Example: cities with suoxie "B", "S", "B" give two keys, with two cities under "B".
			ArrayList<City> citys=hm_citys.get(city.suoxie);
			if(citys==null)
			{//拼音首字母未出现过,则新建一个记录
				citys=new ArrayList<City>();
				hm_citys.put(city.suoxie, citys);
			}
			citys.add(city);//保存城市
		}
	}
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		tagName="";
	}
}
