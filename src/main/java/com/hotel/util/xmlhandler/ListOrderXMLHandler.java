/*
 * SAX handler that turns each orderinfo element into an Order filled only from its formid,
 * hotelName and zhuangtai attributes. Each Order is appended to orders in document order. Text and
 * all other elements are ignored, so orders is complete once parsing returns.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.Order;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 订单列表的xml解析
 */
public class ListOrderXMLHandler extends DefaultHandler {
	// =========================================================== 
	// Fields 
	// =========================================================== 
	public ArrayList<Order> orders = null;

	// =========================================================== 
	// Constructors 
	// =========================================================== 
	public ListOrderXMLHandler() {
		super();
		orders = new ArrayList<Order>();
	}

	// =========================================================== 
	// Methods 
	// =========================================================== 
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Matches on localName, which SAX parsers fill only when namespace processing is on. An
		// absent attribute leaves its field null, and a repeated orderinfo adds another Order.
		if ("orderinfo".equals(localName)) {
			Order order = new Order();
			order.formid = attr.getValue("formid");
			order.hotelName = attr.getValue("hotelName");
			order.zhuangtai = attr.getValue("zhuangtai");
			orders.add(order);
		}
	}
}
