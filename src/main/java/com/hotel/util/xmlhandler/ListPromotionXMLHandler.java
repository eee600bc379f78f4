/*
 * SAX handler that builds one Promotion per huodong element. Attributes fill the hotel, city,
 * date, title and room fields at the start tag. The element's text is gathered into the content
 * field, and the promotion is added to pros at its end tag. ListHotelXMLHandler can use the
 * resulting list to mark hotels.
 */
package com.hotel.util.xmlhandler;

import com.hotel.util.StringUtil;
import com.hotel.util.SysUtil;
import com.hotel.vo.Promotion;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 酒店优惠活动列表的xml解析
 */
public class ListPromotionXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// =========================================================== 

	public ArrayList<Promotion> pros = null;

	// =========================================================== 
	// Constructors 
	// =========================================================== 

	public ListPromotionXMLHandler() {
		super();
		pros = new ArrayList<Promotion>();
	}

	private Promotion pro = null;
	private String tagName;
	// The element's text so far: the parser may hand it over in several pieces
	private StringBuilder text = new StringBuilder();

	// =========================================================== 
	// Methods 
	// =========================================================== 

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		this.tagName = localName;
		// The buffer restarts at every element boundary, so content holds only the text since the
		// last start or end tag.
		text.setLength(0);
		if ("huodong".equals(tagName)) {
			pro = new Promotion();

			pro.hotelid = attr.getValue("hotelid");
			pro.hotelname = attr.getValue("hotelname");

			pro.cityid = attr.getValue("cityid");

			pro.kaishi = attr.getValue("kaishi");
			pro.title = attr.getValue("title");
			pro.jieshu = attr.getValue("jieshu");

			// roomid must be present, because trim is called on it before the helper is applied.
			String ks = attr.getValue("roomid").trim();
			pro.roomid = SysUtil.trimString(ks, ", ");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("huodong".equals(localName)) {
			pros.add(pro);
		}
		this.tagName = "";
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Each call rebuilds content from the whole buffer, so text split over several calls ends
		// up complete.
		String temp = text.append(ch, start, length).toString().trim();
		if ("huodong".equals(tagName)) {
			// Rewrites two fixed phrases to the same neutral wording, then applies the SysUtil
			// helpers for the full-width space and the two br tag forms before storing the result.
			temp = StringUtil.replace(temp, "住哪网", "本软件");
			temp = StringUtil.replace(temp, "住那网", "本软件");
			temp = SysUtil.trimEndString(temp, "　");
			temp = SysUtil.trimString(temp, "<br/>");
			temp = SysUtil.trimString(temp, "<br>");

			pro.content = temp;
		}
	}
}
