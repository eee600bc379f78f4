/*
 * Serializable order summary holding the hotel name, order number and status as strings.
 */
package com.hotel.vo;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	public String hotelName ;//酒店名称
	public String formid;//订单号
	public String zhuangtai;//状态
}
