/*
 * SAX handler that turns an info-list XML into Info objects. After a parse with no placeholders,
 * endDocument sets extCount to the number of entries read. putEmptyData adds placeholder entries
 * and raises extCount. Whenever extCount is non-zero, startDocument finds the first entry without
 * an id, and each Info element fills entries from there in place instead of appending. The Root
 * element supplies the paging counts.
 */
package com.hotel.util.xmlhandler;

import com.hotel.vo.Info;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Description: 信息列表的xml解析
 */
public class ListInfoXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// =========================================================== 

	public ArrayList<Info> infos = null;
	/**
	 * extCount counts placeholder or already parsed entries; currPosition is the next entry an
	 * Info element will fill when extCount is non-zero.
	 */
	public int count = 0, curr_page = 0, page_count = 0, par_page_record_count = 0, extCount = 0, currPosition = 0;

	// =========================================================== 
	// Constructors 
	// =========================================================== 

	public ListInfoXMLHandler() {
		super();
		infos = new ArrayList<Info>();
	}

	/**
	 * For example, putEmptyData(10) on an empty handler adds ten blank Info entries, and the next
	 * parse fills them in order from index 0.
	 */
	public void putEmptyData(int dataCount) {
		extCount += dataCount;
		for (int i = 1; i <= dataCount; i++) {
			infos.add(new Info());
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// 定位到第一个尚未填充的占位条目
		if (extCount != 0) {
			// An entry counts as unfilled when its id is null or blank; if none is, currPosition
			// ends at infos.size().
			int i = 0;
			while (i < infos.size()) {
				Info info = infos.get(i);
				if (info.id == null || "".equals(info.id.trim())) {
					break;
				}
				i++;
			}
			currPosition = i;
		}
	}

	private Info info = null;
	private String tagName = "";
	// The element's text so far: the parser may hand it over in several pieces
	private StringBuilder text = new StringBuilder();

	// =========================================================== 
	// Methods 
	// =========================================================== 

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		this.tagName = localName;
		text.setLength(0);
		if ("Root".equals(tagName)) {
			// Each of these four attributes must be present and numeric, otherwise parseInt throws
			// and the parse stops.
			count = Integer.parseInt(attr.getValue("count"));
			curr_page = Integer.parseInt(attr.getValue("curr_page"));
			page_count = Integer.parseInt(attr.getValue("page_count"));
			par_page_record_count = Integer.parseInt(attr.getValue("par_page_record_count"));
		} else if ("Info".equals(tagName)) {
			if (extCount == 0) {
				info = new Info();
			} else {
				info = infos.get(currPosition);
				currPosition++;
			}

			info.id = attr.getValue("id");
			info.title = attr.getValue("title");
			info.date = attr.getValue("date");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// In fill mode the entry already sits in the list, so it is only appended when new.
		if ("Info".equals(localName)) {
			if (extCount == 0) {
				infos.add(info);
			}
		}
		this.tagName = "";
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The whole text gathered since the last element boundary is trimmed and stored on each
		// call, so the final value holds every piece.
		String temp = text.append(ch, start, length).toString().trim();
		if ("Info".equals(tagName)) {
			info.content = temp;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Sets extCount after the first parse, so later parses with this handler fill existing
		// entries in place.
		if (extCount == 0) {
			extCount = infos.size();
		}
	}
}
