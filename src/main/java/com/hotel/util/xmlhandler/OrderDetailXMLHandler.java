/*
 * Fills a caller-supplied OrderInfo from an order XML document. myorder supplies the mobile
 * number, and only the orderinfo element whose formid equals the one already set on oi is copied.
 * For that element it also derives a room count by dividing the total price by the sum of the
 * daily prices.
 */
package com.hotel.util.xmlhandler;

import com.hotel.util.StringUtil;
import com.hotel.vo.OrderInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderDetailXMLHandler extends DefaultHandler {
	public OrderInfo oi=null;//订单详细对象
	private String tagName="";//标签名
	public OrderDetailXMLHandler(OrderInfo oi)
	{
		this.oi=oi;//赋值
	}
	public void startElement(String namespaceURI, String localName,String qName, Attributes attr) throws SAXException {
		tagName=localName;
		if("myorder".equals(tagName))
		{//客户
			oi.mobile=attr.getValue("mobile");
		}
		else if("orderinfo".equals(tagName))
		{//订单详细
			// oi.formid must be set before parsing, because it picks which of several orders is
			// read.
			if(oi.formid.equals(attr.getValue("formid")))
			{
				oi.formid=attr.getValue("formid");//查询字符串
				oi.hotel_id=attr.getValue("HotelID");//酒店ID
				oi.hotelName=StringUtil.filterSpecialChar(attr.getValue("hotelName").trim());//酒店名称
				oi.fangxing=attr.getValue("fangxing");//房型
				oi.zongjia=attr.getValue("zongjia");//总价
				oi.daodian=attr.getValue("daodian");//到店日期
				oi.lidian=attr.getValue("lidian");//离店日期
				oi.ruzhuren=attr.getValue("ruzhuren");//入住人
				oi.zhuangtai=attr.getValue("zhuangtai");//状态
				oi.bak=attr.getValue("bak");//备注
				oi.telphone=attr.getValue("telphone");//电话
				oi.address=attr.getValue("address");//地址
				oi.cityid=attr.getValue("cityid");//城市编码
				String dy=attr.getValue("Daily_price");//每天价格(格式如:日期:价格$日期:价格)
				//累加每天的价格
				int u_price=0;
				String[] dd=dy.split("\\$");
				for(String s:dd)
				{
					String[] ddd=s.split(":");
					if(ddd.length>=2)
					{
						try
						{
							u_price+=Integer.parseInt(ddd[1]);
						}
						catch(Exception e)
						{
							// The sum is unknown, and so is the count: a zero sum leaves it blank.
							oi.count="";
							u_price=0;
							break;
						}
					}
				}
				//解析客房数量count
				try
				{
					// Example: zongjia "600" with Daily_price "a:100$b:200" gives 600/300 = 2. A
					// sum of zero throws ArithmeticException and lands in the catch.
					int c=Integer.parseInt(oi.zongjia)/u_price;
					if(c==0)
					{
						oi.count="";
					}
					else
					{
						oi.count=""+c;
					}
				}
				catch(Exception e)
				{
					oi.count="";
				}
				// This runs after the count, so the summing above still sees the $ separators.
				dy=StringUtil.replace(dy, "$", "元，");//替换$为 元，
				oi.daily_price=dy;//每天价格
			}
		}
	}
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		tagName="";
	}
}
