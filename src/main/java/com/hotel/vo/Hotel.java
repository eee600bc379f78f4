package com.hotel.vo;

import java.io.Serializable;

/**
 * Most fields default to "" and xingji to "0", so unset values read as empty, not null;
 * zhuna_city_id alone starts null.
 */
public class Hotel implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 酒店id
	 */
	public String id = "";
	/**
	 * 酒店名称 
	 */
	public String name = "";
	/**
	 * 	酒店星级
	 */
	public String xingji = "0";
	/**
	 * 	酒店商圈
	 */
	public String shangyequ = "";
	/**
	 * 	酒店地址
	 */
	public String address = "";
	/**
	 * 	离商圈的距离
	 */
	public String juli = "";
	/**
	 * 	美家评分
	 */
	public String mjiage = "";
	/**
	 * 酒店图片
	 */
	public String imgurl = "";
	/**
	 * x
	 */
	public String x = "";
	/**
	 * y
	 */
	public String y = "";
	
	public String lat = "";
	public String lng = "";
	
	
	public String vdate = "";
	
	/**
	 * 通兑城市类别id
	 */
	public String zhuna_city_id;
	
	public String city_id = "";
	/**
	 * "1" when the hotel has a promotion
	 */
	public String cx = "";
	
}
