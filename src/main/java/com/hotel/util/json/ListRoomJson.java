/*
 * Builds a three-level tree from a JSON room reply. The first object of the top-level array holds
 * rooms, each room holds booking plans, and each plan holds per-day prices; nested loops turn
 * these into Room, Room.Plan and Room.DP. Results are appended to rooms, so repeated calls keep
 * earlier rooms. A required key that is absent makes org.json throw JSONException, and rooms
 * already finished stay in the list.
 */
package com.hotel.util.json;

import com.hotel.util.StringUtil;
import com.hotel.vo.Room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRoomJson
{
	public ArrayList<Room> rooms=null;//房间列表
	public ListRoomJson()
	{
		rooms=new ArrayList<Room>();
	}
	/**
	 * 从json数据源中取出所有数据
	 * @param json
	 */
	public void parseRoomJson(String json)
	throws JSONException,IndexOutOfBoundsException{
			JSONArray jArr=new JSONArray(json);
			// Only the first array element is read; an empty array makes getJSONObject throw
			// JSONException.
			JSONObject jSon=jArr.getJSONObject(0);
			if(jSon!=null)
			{//解析房间列表
				JSONArray jArr_rooms =jSon.optJSONArray("rooms");
				if(jArr_rooms!=null)
				{
					JSONObject jSon_room;
					for(int i=0;i<jArr_rooms.length();i++)
					{//Room
						jSon_room=jArr_rooms.getJSONObject(i);
						Room room=new Room();
						room.rid=jSon_room.getString("rid");//房间ID
						room.title=StringUtil.filterSpecialChar(jSon_room.getString("title")).trim();//房间名称
						room.adsl=StringUtil.filterSpecialChar(jSon_room.getString("adsl")).trim();//宽带
						room.bed=StringUtil.filterSpecialChar(jSon_room.getString("bed")).trim();//床铺
						room.notes=StringUtil.filterSpecialChar(jSon_room.optString("notes")).trim();//扩展说明
						room.floor=StringUtil.filterSpecialChar(jSon_room.getString("floor")).trim();//楼层
						room.area=StringUtil.filterSpecialChar(jSon_room.getString("area")).trim();//面积
						room.status=jSon_room.getString("status");//状态
						// The plan list is created even when plans is absent, so callers get an
						// empty list for such a room.
						room.plans=new ArrayList<Room.Plan>();
						//解析套餐列表
						JSONArray jArr_plans =jSon_room.optJSONArray("plans");//Plan
						if(jArr_plans!=null)
						{
							JSONObject jSon_plan;
							for(int j=0;j<jArr_plans.length();j++)
							{//Room.Plan
								jSon_plan=jArr_plans.getJSONObject(j);
								// Plan and DP are inner classes, so they are created through the
								// owning room instance.
								Room.Plan plan=room.new Plan();
								plan.planid=jSon_plan.getString("planid");//套餐编号
								plan.name=StringUtil.filterSpecialChar(jSon_plan.getString("planname")).trim();//套餐名
								plan.status=jSon_plan.getString("status");//同上room的status
								plan.price=jSon_plan.getString("totalprice");//价格
								//描述
								JSONObject jSon_desc=jSon_plan.getJSONObject("description");
								String add_value=jSon_desc.optString("AddValues");
								if(add_value==null||"null".equals(add_value))
								{//没有附加值
									plan.add_value="";
								}
								else
								{
									plan.add_value=StringUtil.filterSpecialChar(add_value);//附加值
								}
								plan.dps=new ArrayList<Room.DP>();
								//解析每日房价DP(date-price)
								JSONArray jArr_DP =jSon_plan.optJSONArray("date");//DP
								if(jArr_DP!=null)
								{
									JSONObject jSon_date;
									for(int z=0;z<jArr_DP.length();z++)
									{//DP
										jSon_date=jArr_DP.getJSONObject(z);
										Room.DP dp=room.new DP();
										dp.date=jSon_date.getString("day");//日期
										String t=jSon_date.optString("price");//价格
										// Prices that are blank or fail StringUtil.isNum become 0,
										// e.g. " 320 " becomes 320 and "" becomes 0.
										if(t!=null&&!"".equals(t.trim())&&StringUtil.isNum(t.trim()))
										{
											dp.price=Integer.parseInt(t.trim());
										}
										else
										{
											dp.price=0;
										}
										plan.dps.add(dp);
									}
								}
								room.plans.add(plan);
							}
						}
						rooms.add(room);
					}
				}
			}
	}
}
