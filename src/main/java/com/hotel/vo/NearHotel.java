package com.hotel.vo;

import java.io.Serializable;

public class NearHotel implements Serializable{
	private static final long serialVersionUID = -8909021666554891739L;
	public String id;//酒店代码
	public String hotel_name;//酒店名称
	public String cityid;//城市id
	public String mjiage;//美家评分
	/**
	 * Text, not a number; parse it before sorting by distance.
	 */
	public String juli;//酒店离搜索位置的距离 单位：米
}
