/*
 * Fills a caller-supplied HotelInfo from a hotel-detail XML document through SAX. Start tags carry
 * attribute data such as name, address, pictures and map position, which is copied at once. Text
 * elements such as Traffic or Content are collected in text, which is cleared at every start and
 * end tag, and copied to the matching field. The caller reads the results from the object it
 * passed in.
 */
package com.hotel.util.xmlhandler;

import com.hotel.util.StringUtil;
import com.hotel.util.SysUtil;
import com.hotel.vo.HotelInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HotelDetailXMLHandler extends DefaultHandler {
	public HotelInfo hi=null;//详细酒店对象
	private String tagName="";//标签名
	// The element's text so far: the parser may hand it over in several pieces
	private StringBuilder text=new StringBuilder();
	public HotelDetailXMLHandler(HotelInfo hi)
	{
		this.hi=hi;//赋值
	}
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		text.setLength(0);
		if("hotelinfo".equals(tagName))
		{//酒店
			hi.id=attr.getValue("id");
			hi.name=StringUtil.filterSpecialChar(attr.getValue("HotelName").trim());
			hi.xingji=attr.getValue("xingji");
		}
		else if("Address".equals(tagName))
		{//地址
			hi.address=StringUtil.filterSpecialChar(attr.getValue("v").trim());
		}
		else if("shangyequ".equals(tagName))
		{//商业区
			hi.shangyequ=StringUtil.filterSpecialChar(attr.getValue("v").trim());
		}
		else if("Picture".equals(tagName))
		{//图片集合
			ArrayList<HotelInfo.ImgInfo> imgs=new ArrayList<HotelInfo.ImgInfo>();
			String[] urls=attr.getValue("hpicmin").trim().split(",");//小图
			String[] b_urls=attr.getValue("hpicmax").trim().split(",");//大图
			String[] ts=attr.getValue("hpictxt").trim().split(",");//描述（可能为空）
			// Small images, large images and captions are paired by position, and captions are
			// used only when their count equals the small-image count, e.g. 3 images with 2
			// captions leave every caption empty.
			int lim=urls.length;
			HotelInfo.ImgInfo ii;
			int len=ts.length;
			for(int i=0;i<lim;i++)
			{
				// Splitting an empty attribute yields one empty string, which this check skips, so
				// no ImgInfo is made for it.
				if(!"".equals(urls[i]))//去空
				{
					ii=hi.new ImgInfo();
					ii.url=urls[i];
					ii.big_url=b_urls[i];
					if(lim==len)//描述数量与图片数量一致
					{
						ii.t=ts[i];
					}
					else
					{
						ii.t="";
					}
					imgs.add(ii);
				}
			}
			hi.imgs=imgs;
		}
		else if("mapbz".equals(tagName))
		{
			hi.x=attr.getValue("lng");//经度
			hi.y=attr.getValue("lat");//纬度
		}
	}
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		// Each call appends the new chunk and rewrites the field with all the text so far, so the
		// last call leaves the complete value.
		String temp=text.append(ch, start, length).toString().trim();
        temp=SysUtil.trimEndString(temp,"　");//去掉换行造成的空格
		temp=SysUtil.trimString(temp,"<br/>");
		temp=SysUtil.trimString(temp,"<br>");
		if("Traffic".equals(tagName))
		{//交通
			hi.traffic=temp;
		}
		else if("Service".equals(tagName))
		{//服务
			hi.service=temp;
		}
		else if("Canyin".equals(tagName))
		{//餐饮
			hi.canyin=temp;
		}
		else if("Card".equals(tagName))
		{//信用卡
			hi.card=temp;
		}
		else if("Content".equals(tagName))
		{//简介
			hi.content=temp;
		}
		else if("Traffic_zhinan".equals(tagName))
		{//交通指南
			hi.traffic_zhinan=temp;
		}
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		tagName="";
		text.setLength(0);
	}
}
