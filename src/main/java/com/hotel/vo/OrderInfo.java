package com.hotel.vo;

import java.io.Serializable;

/**
 * Every field, including count and the prices, is a String; parse before doing arithmetic.
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String hotelName;//酒店名称
	public String formid;//订单号
	public String address;//地址
	public String ruzhuren;//入住人
	public String lidian;//离店日期
	public String fangxing;//房型
	public String count;//间数
	public String daily_price;//每晚价格
	public String zongjia;//总价
	public String mobile;//手机
	public String telphone;//座机
	public String daodian;//到店时间
	public String bak;//备注
	public String zhuangtai;//状态
	public String hotel_id ;
	public String cityid;
	
}
