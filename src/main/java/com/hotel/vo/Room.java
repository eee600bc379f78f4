/*
 * Serializable room type holding descriptive strings and a list of Plan price plans, and each Plan
 * holds a list of DP entries with a date and an int price.
 */
package com.hotel.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Room implements Serializable {
	private static final long serialVersionUID = 1L;
	public String rid;//房型ID
	public String title;//标题
	public String content;//内容
	public String area;//面积
	public String bed;//床
	public String floor;//楼层
	public String adsl;//宽带
	public String notes;
	public String status;
	public ArrayList<Plan> plans;
	
	/**
	 * Plan is a non-static inner class, so each one is created through a Room, as room.new Plan(),
	 * and serializing it also writes that enclosing Room.
	 */
	public class Plan implements Serializable {
		private static final long serialVersionUID = 1L;
		public String planid;//房价方案ID
		public String name;//房价方案名称
		public String add_value;
		public String price;//单晚房价
		public String status;
		public ArrayList<DP> dps;
	}
	
	/**
	 * DP is also an inner class, so it needs an enclosing Room, and its int price defaults to 0.
	 */
	public class DP  implements Serializable {
		private static final long serialVersionUID = 6857686151589631998L;
		public int price;//价格
		public String date;//日期
	}
}
