/*
 * Plain holder for one message's id, title, date and content, all kept as text.
 */
package com.hotel.vo;

/**
 * A news message of ListInfo.
 */
public class Info {
	public String id;
	public String title;
	public String date;
	public String content;
}
