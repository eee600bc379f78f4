/*
 * Serializable hotel search criteria. Most fields default to empty strings, except price_fw "0",
 * px "4" and the int page pg, which starts at 1.
 */
package com.hotel.vo;

import java.io.Serializable;

public class HotelIf implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 身份识别码
	 */
	public String pid = "";
	/**
	 * 城市码
	 */
	public String city_id = "";
	/**
	 * 酒店id
	 */
	public String hotel_id = "";
	/**
	 * 开房日
	 */
	public String tm1 = "";
	/**
	 * 离店日
	 */
	public String tm2 = "";
	/**
	 * 搜索距离
	 */
	public String near = "";
	/**
	 * 关键字
	 */
	public String key = "";
	/**
	 * 平均价格范围区间
	 */
	public String price_fw = "0";
	/**
	 * px 列表的排序方式
	 */
	public String px = "4";
	public String lsid = "";
	public String bid = "";
	/**
	 * 分页
	 */
	public int pg = 1;
}
