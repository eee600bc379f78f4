/*
 * SAX handler that turns a hotel-list XML into Hotel objects. The list element supplies paging
 * numbers, each hotel element starts a new Hotel that the following Address, shangyequ, JuLi and
 * Picture elements fill, and the closing hotel tag appends it to hotels. A caller may assign pros
 * before parsing, so hotels with a promotion still running get marked.
 */
package com.hotel.util.xmlhandler;

import com.hotel.util.DateUtil;
import com.hotel.util.StringUtil;
import com.hotel.vo.Hotel;
import com.hotel.vo.Promotion;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 酒店列表的xml解析
 */
public class ListHotelXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// =========================================================== 

	public ArrayList<Hotel> hotels = null;
	/**
	 * Both come from the list element; a missing or non-numeric attribute makes both 0.
	 */
	public int totalput = 0, pageIdx = 0;

	/**
	 * Stays null unless a caller assigns it; when it is null or empty no hotel is marked.
	 */
	public ArrayList<Promotion> pros = null;

	// 加载小图
	private boolean small = true;

	// =========================================================== 
	// Constructors 
	// =========================================================== 

	public ListHotelXMLHandler() {
		super();
		hotels = new ArrayList<Hotel>();
		small = true;
	}

	private Hotel hotel = null;
	private String tagName = "";

	// =========================================================== 
	// Methods 
	// =========================================================== 

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		this.tagName = localName;
		if ("list".equals(this.tagName)) {
			String tput = attr.getValue("totalput");
			String idx = attr.getValue("PageIdx");
			try {
				totalput = Integer.parseInt(tput);

				pageIdx = Integer.parseInt(idx);
			} catch (Exception e) {
				totalput = 0;
				pageIdx = 0;
			}
		} else if ("hotel".equals(this.tagName)) {

			hotel = new Hotel();
			hotel.id = attr.getValue("ID");

			// 第一个属于本酒店且未结束的活动标记为促销
			if (pros != null && pros.size() > 0) {
				for (Promotion p : pros) {
					if (p.hotelid.equals(hotel.id)) {
						// Only the first promotion with this hotel's id is checked: the loop
						// breaks on it whether or not it has ended, and it marks the hotel only
						// while its end date is still days away (c > 0).
						int c = DateUtil.distanceDays(p.jieshu, DateUtil.getCurrentTime());
						if (c > 0)
							hotel.cx = "1";
						break;
					}
				}
			}

			// 酒店名
			hotel.name = StringUtil.filterSpecialChar(attr.getValue("Name").trim());
			hotel.xingji = attr.getValue("xingji");
			hotel.mjiage = attr.getValue("mjiage");
		} else if ("Address".equals(this.tagName)) {
			// Child elements write into the Hotel that the last hotel element created, so they are
			// only expected inside a hotel element.
			hotel.address = StringUtil.filterSpecialChar(attr.getValue("v").trim()); // 地址
		} else if ("shangyequ".equals(this.tagName)) {
			hotel.shangyequ = StringUtil.filterSpecialChar(attr.getValue("v").trim());
		} else if ("JuLi".equalsIgnoreCase(this.tagName)) {
			hotel.juli = attr.getValue("v");
		} else if ("Picture".equalsIgnoreCase(this.tagName)) {
			hotel.imgurl = attr.getValue("v");

			if (hotel.imgurl != null) {
				hotel.imgurl = hotel.imgurl.trim();
			}

			// Points the image at its small variant when the file name has no underscore, e.g.
			// ".../img/a.jpg" becomes ".../img/160x120_a.jpg", while ".../img/x_a.jpg" stays as it
			// is; with no slash, ind is -1 and the prefix is empty.
			if (small && hotel.imgurl != null) {
				int ind = hotel.imgurl.lastIndexOf("/");
				String fn = hotel.imgurl.substring(ind + 1);
				if (fn.indexOf("_") == -1) {
					String qz = hotel.imgurl.substring(0, ind + 1);
					hotel.imgurl = qz + "160x120_" + fn;
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("hotel".equals(localName)) {
			// A hotel is appended only at its end tag, after all its child elements have filled
			// it.
			hotels.add(hotel);
		}
		this.tagName = "";
	}
}
