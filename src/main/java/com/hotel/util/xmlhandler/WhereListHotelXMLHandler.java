package com.hotel.util.xmlhandler;

import com.hotel.util.StringUtil;
import com.hotel.vo.Hotel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 列出附近The hotel near you
 */

public class WhereListHotelXMLHandler extends DefaultHandler {
	public ArrayList<Hotel> hotels=null;//酒店列表
	public int totalput=0;//酒店记录的总条数
	public int pageIdx=0;//页数
	public int extCount=0;//外部计数
	private Hotel hotel=null;//酒店
	private String tagName="";//标签名
	public int currPosition=0;
	public boolean isSmall=true;//是否是小图
	/**
	 * 构造xml解析器
	 */
	public WhereListHotelXMLHandler()
	{
		hotels=new ArrayList<Hotel>();//新建酒店列表
	}
	/**
	 * 填空数据
	 * @param dataCount 填充多少个数据
	 */
	public void putEmptyData(int dataCount)
	{
		extCount+=dataCount;
		for(int i=1;i<=dataCount;i++)
		{
			hotels.add(new Hotel());
		}
	}
	public void startDocument() throws SAXException
	{
		// Resumes at the first hotel with an empty id, e.g. 10 filled plus 10 blank gives
		// currPosition 10.
		if(extCount!=0)
		{
			//定位到第一个空数据的位置
			int i=0;
			for(;i<hotels.size();i++)
			{
				Hotel h=hotels.get(i);
				if(h.id==null||"".equals(h.id.trim()))
					break;
			}
			currPosition=i;
		}
	}
	public void startElement(String namespaceURI, String localName,
	String qName, Attributes attr) throws SAXException {
		tagName=localName;
		if("list".equals(tagName))
		{
			String tput=attr.getValue("totalput");//酒店记录的总条数
			String idx=attr.getValue("PageIdx");//页数
			try
			{
				// If either value is missing or non-numeric, both are reset to 0.
				totalput=Integer.parseInt(tput);
				pageIdx=Integer.parseInt(idx);
			}
			catch(Exception e)
			{
				totalput=0;
				pageIdx=0;
			}
		}
		//解析酒店列表
		else if("hotel".equals(tagName))
		{//酒店
			// With blanks present, each hotel fills the next slot instead of being appended. More
			// hotel elements than slots left makes hotels.get throw.
			if(extCount==0)
			{
				hotel=new Hotel();
			}
			else
			{
				hotel=hotels.get(currPosition);
				currPosition++;
			}
			hotel.id=attr.getValue("ID");//酒店ID
			hotel.name=StringUtil.filterSpecialChar(attr.getValue("Name").trim());//酒店名称
			hotel.xingji=attr.getValue("xingji");//酒店星级
			hotel.mjiage=attr.getValue("mjiage");//最低价格
		}
		else if("Address".equals(tagName))
		{//地址
			hotel.address=StringUtil.filterSpecialChar(attr.getValue("v").trim());//酒店地址
		}
		else if("shangyequ".equals(tagName))
		{//商业区
			hotel.shangyequ=StringUtil.filterSpecialChar(attr.getValue("v").trim());//酒店所属商圈
		}
		else if("JuLi".equalsIgnoreCase(tagName))
		{//距离
			hotel.juli=attr.getValue("v");//距离
		}
		else if("Picture".equalsIgnoreCase(tagName))
		{//图片
			hotel.imgurl=attr.getValue("v");//酒店图片
			if(hotel.imgurl!=null)
				hotel.imgurl=hotel.imgurl.trim();
			//判断是否要小图
			if(isSmall&&hotel.imgurl!=null)
			{
				int ind=hotel.imgurl.lastIndexOf("/");//最后一个斜杠位置
				String fn = hotel.imgurl.substring(ind+1);//图片名
				//判断图片是否已经是小图
				if(fn.indexOf("_")==-1)
				{//确实未是小图
					String qz = hotel.imgurl.substring(0, ind+1);
					// Only file names without "_" are rewritten, e.g. ".../abc.jpg" becomes
					// ".../160x120_abc.jpg". With no slash, ind is -1 and the prefix goes before
					// the whole url.
					hotel.imgurl=qz+"160x120_"+fn;//默认的分辨率为160x120
				}
			}
		}
		else if("mapbz".equalsIgnoreCase(tagName))
		{//地图GPS标注
			hotel.x=attr.getValue("x");//X坐标
			hotel.y=attr.getValue("y");//Y坐标
			hotel.lat=attr.getValue("lat");//纬度
			hotel.lng=attr.getValue("lng");//经度
		}
	}
	public void endElement(String namespaceURI, String localName,String qName) throws SAXException 
	{
		// Added only in append mode, because a filled slot is already in the list.
		if("hotel".equals(localName)&&extCount==0)
		{//酒店添加到数组
			hotels.add(hotel);
		}
		tagName="";
	}
	@Override
	public void endDocument() throws SAXException
	{
		// After an append-mode parse, extCount becomes the list size. Later parses then run in
		// slot mode and need putEmptyData first.
		if(extCount==0)
		{
			extCount=hotels.size();
		}
	}
}
