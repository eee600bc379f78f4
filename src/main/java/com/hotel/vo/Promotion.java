/*
 * Serializable record of one promotion. Every field, kaishi and jieshu included, is a String, so
 * no parsing or checking happens here.
 */
package com.hotel.vo;

import java.io.Serializable;

/**
 * A hotel's promotion (活动), as cuxiao.asp lists it.
 */
public class Promotion implements Serializable {
	private static final long serialVersionUID = 1L;
	public String hotelid;
	public String hotelname;
	public String cityid;
	public String kaishi;
	public String title;
	public String jieshu;
	public String roomid;
	public String content;
}
