/*
 * SAX handler that builds one Room per room element. A plan element copies the price plan fields
 * into the current room, and each date element adds a per-day price. At the room's end tag the
 * total price is turned into a daily average, the day list is copied into an array on the room,
 * and the room is appended to rooms.
 */
package com.hotel.util.xmlhandler;

import com.hotel.util.StringUtil;
import com.hotel.vo.Room;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 房价信息的xml解析
 */
public class PriceXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// =========================================================== 

	public ArrayList<Room> rooms = null;

	// =========================================================== 
	// Constructors 
	// =========================================================== 

	public PriceXMLHandler() {
		super();
		rooms = new ArrayList<Room>();
	}

	private Room room = null;
	private ArrayList<Room.DP> dps = null;
	private String tagName;

	// =========================================================== 
	// Methods 
	// =========================================================== 

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		this.tagName = localName;
		if ("room".equals(tagName)) {
			room = new Room();
			// The previous room has already copied its entries into its own array at its end tag,
			// so clearing the old list does not change it.
			if (dps != null) {
				dps.clear();
			}
			dps = new ArrayList<Room.DP>();

			room.rid = attr.getValue("rid");
			// title must be present, because trim is called on it.
			room.title = StringUtil.filterSpecialChar(attr.getValue("title").trim());
			room.adsl = attr.getValue("adsl");
			room.bed = attr.getValue("bed");
			room.notes = attr.getValue("notes");
		} else if ("plan".equals(tagName)) {
			// Several plans in one room overwrite one another, so the last plan's values remain.
			room.pid = attr.getValue("planid");
			room.menshi = attr.getValue("menshi");
			room.zaocan = attr.getValue("planname");
			room.status = attr.getValue("status");
			room.price = attr.getValue("totalprice");
		} else if ("date".equals(tagName)) {
			String t = attr.getValue("price");
			Room.DP dp = room.new DP();

			// A missing or non-numeric day price is stored as 0 rather than aborting the parse.
			if (!StringUtil.isNum(t)) {
				dp.price = 0;
			} else {
				dp.price = Integer.parseInt(t);
			}
			dp.date = attr.getValue("day");

			dps.add(dp);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("room".equals(localName)) {
			// 总价按天数折算为日均价
			try {
				// Integer division: a total of 1000 over 3 dates gives "333". With no dates, or a
				// total that is missing or not a whole number, the price stays unchanged.
				if (dps.size() > 0) {
					int prc = Integer.parseInt(room.price);
					room.price = (prc / dps.size()) + "";
				}
			} catch (Exception ex) {

			}

			// Copies the days into an array, so the room keeps them after dps is replaced by the
			// next room.
			room.dps = dps.toArray(new Room.DP[0]);
			rooms.add(room);
		}
		this.tagName = "";
	}

}
