package com.hotel.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 酒店基本信息
 */
public class HotelInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;//酒店编号
	public String name;//酒店名称
	public String xingji; //酒店星级
	public String shangyequ; //酒店商圈名称
	public String address; //地址
	public String x; //经度
	public String y; //纬度
	public String traffic;//交通指南
	public String traffic_zhinan;//交通指南
	public String content;//对酒店描述
	public ArrayList<ImgInfo> imgs;//图片
	public String card;//可用的信用卡
	public String canyin;//餐饮
	public String service;//服务

	/**
	 * Inner, not static: creating an ImgInfo needs a HotelInfo, and serializing one also writes
	 * its enclosing HotelInfo.
	 */
	public class ImgInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String url ;//图片的url
		public String big_url;
		public String t;
	}
}
