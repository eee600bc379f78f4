/*
 * Turns one JSON hotel-search reply into Hotel objects. parseHotelJson checks the status code,
 * copies the paging header into totalput and pageIdx, then appends one Hotel per element of
 * reqdata to hotels. The list is only appended to, so calling the method again for another page
 * accumulates results, while the two counters are overwritten.
 */
package com.hotel.util.json;

import com.hotel.util.StringUtil;
import com.hotel.vo.Hotel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListHotelJson
{
	public ArrayList<Hotel> hotels=null;//酒店列表
	public int totalput=0;//酒店记录的总条数
	public int pageIdx=0;//页数
	public ListHotelJson()
	{
		hotels=new ArrayList<Hotel>();
		totalput=0;//酒店记录的总条数
		pageIdx=0;//页数
	}
	public void parseHotelJson(String json)
	throws JSONException,IndexOutOfBoundsException{
			JSONObject jSon=new JSONObject(json);
			if(jSon!=null)
			{//解析酒店列表
				int s=jSon.getInt("retmsg");//正常为1
				// Any other status leaves hotels, totalput and pageIdx as earlier calls left them.
				if(s==1){
					//解析返回的数据头
					JSONObject rHeader=jSon.getJSONObject("retHeader");
					totalput=rHeader.getInt("totalput");//酒店记录的总条数
					pageIdx=rHeader.getInt("page");//页数
					// optJSONArray yields null for a missing reqdata, so a reply with only a
					// header parses without error.
					JSONArray reqdatas =jSon.optJSONArray("reqdata");//查询结果
					if(reqdatas!=null)
					{//解析酒店列表
						JSONObject jsonHotel;
						for(int i=0;i<reqdatas.length();i++)
						{//酒店
							jsonHotel=reqdatas.getJSONObject(i);
							Hotel hotel=new Hotel();
							hotel.id=jsonHotel.getString("ID");//酒店ID
							int xingji = jsonHotel.getInt("xingji");//星级
							if(xingji>=6&&xingji<=17)//二星级：6-17
							{
								hotel.xingji="2";
							}
							else if(xingji>=4&&xingji<=7)//三星级：4-7
							{
								hotel.xingji="3";
							}
							else if(xingji>=2&&xingji<=5)//四星级：2-5
							{
								hotel.xingji="4";
							}
							else if(xingji>=0&&xingji<=3)//五星级：0-3
							{
								hotel.xingji="5";
							}
							hotel.zhuna_city_id=jsonHotel.getString("cityid");//酒店所在城市ID
							// The integer price is stored as text, e.g. 198 becomes "198".
							hotel.mjiage=""+jsonHotel.getInt("min_jiage");//最低价格
							hotel.imgurl=jsonHotel.getString("Picture");//酒店图片
							hotel.address="";//酒店地址
							hotel.juli=""+jsonHotel.optInt("juli", 0);//距离
							String cbd = jsonHotel.getString("cbd");//酒店所属商圈
							// A JSON null read as a string comes back as the text "null", so that
							// literal is treated as no business district.
							if(cbd==null||"null".equalsIgnoreCase(cbd))
							{
								cbd="";
							}
							hotel.shangyequ=cbd;//酒店所属商圈
							hotel.address=jsonHotel.getString("Address");//酒店地址
							hotel.name=StringUtil.filterSpecialChar(jsonHotel.getString("HotelName").trim());//酒店名称
							hotels.add(hotel);
						}
					}
				}
			}
	}
}
