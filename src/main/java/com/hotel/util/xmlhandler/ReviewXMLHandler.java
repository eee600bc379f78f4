/*
 * SAX handler that builds one Review per review element. startElement creates it from the
 * element's attributes, characters fills its content with trimmed text, and endElement appends it
 * to reviews. tagName carries the current element name between these callbacks, and review is the
 * object being filled.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.Review;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 酒店点评的xml解析
 */
public class ReviewXMLHandler extends DefaultHandler {
	// =========================================================== 
	// Fields 
	// =========================================================== 
	public ArrayList<Review> reviews = null;

	// =========================================================== 
	// Constructors 
	// =========================================================== 
	public ReviewXMLHandler() {
		super();
		reviews = new ArrayList<Review>();
	}

	private Review review = null;
	private String tagName = "";

	// =========================================================== 
	// Methods 
	// =========================================================== 
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Every element start, nested or not, overwrites tagName, so text is kept only while the
		// innermost open element is review.
		this.tagName = localName;
		if ("review".equals(tagName)) {
			review = new Review();
			// The list shows yonghu through length(), so it is never left null.
			String yonghu = attr.getValue("yonghu");
			review.yonghu = yonghu == null ? "" : yonghu;
			review.xingHao = attr.getValue("xingHao");
			review.addtime = attr.getValue("addtime");
			// Starting content at "" keeps it non-null for a review element that has no text.
			review.content = "";
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("review".equals(localName)) {
			reviews.add(review);
		}
		// Clearing tagName on every end keeps whitespace between elements out of the content of
		// the review just closed.
		this.tagName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if ("review".equals(tagName)) {
			review.content = new String(ch, start, length).trim();
		}
	}
}
