/*
 * Serializable order submission holding guest, hotel, room type, stay dates and timing as strings.
 * The price is an int, so it is 0 until set.
 */
package com.hotel.vo;

import java.io.Serializable;

public class PostOrder implements Serializable {
	private static final long serialVersionUID = 685462598223672776L;
	/**
	 * 身份识别
	 */
	public String pid;
	/**
	 * 入住人
	 */
	public String guest;
	/**
	 * 入住人电话
	 */
	public String mobile;
	/**
	 * 酒店ID
	 */
	public String hid;
	/**
	 * 房型ID
	 */
	public String rid;
	/**
	 * 入住日期
	 */
	public String tm1;
	/**
	 * 离店日期
	 */
	public String tm2;
	/**
	 * 预离时间
	 */
	public String latetime;
	public String rm;
	/**
	 * 用户
	 */
	public String cc_user_id;
	
	/**
	 * 住店价格
	 */
	public int price;
	
}
