/*
 * Shows the parent's position and the hotels parsed into wai.lhx as pins on a map. When the
 * activity resumes at a new point, it replaces the position pin, re-pins the hotels and animates
 * the map to that point. When it resumes at the same point, it re-pins the hotels only if their
 * number has changed since the last visit. mapTheHotel rebuilds the hotel overlay from scratch
 * each time.
 */
package com.hotel;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.hotel.cui.HotelItemizedOverlay;
import com.hotel.cui.WhereAmIItemizedOverlay;
import com.hotel.vo.Hotel;

public class WhereMapHotelActivity extends MapActivity{
	
	public HotelApplication app=null;
	public int screenHeight=0;//屏幕高度
	
	private MapController mapController=null;
	private MapView mMapView=null;
	private WhereAmIItemizedOverlay waio=null;//我的位置图钉
	private HotelItemizedOverlay oiv=null;//显示酒店图钉
	private WhereAmIActivity wai=null;
	/**
	 * Starts at -1 so it cannot equal a real hotel count on the first comparison.
	 */
	private int hotel_count=-1;
	
	private int old_x=-1;
	private int old_y=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_hotel_where);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		screenHeight=dm.heightPixels;
		app=(HotelApplication) getApplicationContext();
		wai=(WhereAmIActivity)this.getParent();
		
		//map
		mMapView=(MapView) this.findViewById(R.id.my_map);
		mMapView.setBuiltInZoomControls(true);
		mapController=mMapView.getController();
		int zoom=15;
		// Screens taller than 1000 pixels get zoom 17 instead of 15.
		if(dm.heightPixels>1000)
			zoom=17;
		mapController.setZoom(zoom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same truncated units as the list view, so both treat the same moves as the same
		// point.
		int x=(int)(wai.longitude*100000);
		int y=(int)(wai.latitude*100000);
		if(x==old_x&&y==old_y){
			// Hotels can be added while the map is hidden, for example by paging in the list, so a
			// changed count triggers re-pinning.
			if(wai.lhx.hotels.size()!=hotel_count)
				mapTheHotel();
		}else{
			//初始化地图位置和创建位置图钉
			int lat=(int)(wai.latitude*1E06);					
			int lon=(int)(wai.longitude*1E06);	
			GeoPoint my_location_point=new GeoPoint(lat,lon);
			OverlayItem my_location_marker=new OverlayItem(my_location_point,"我的位置","我的位置");
			// The pin of the earlier position goes, as the hotel pins do.
			if(waio!=null)
				mMapView.getOverlays().remove(waio);
			waio=new WhereAmIItemizedOverlay(app.res.getDrawable(R.drawable.mylocation),my_location_marker);
			mMapView.getOverlays().add(waio);
			mapTheHotel();//加载地图
			//移动到我的位置
			mapController.animateTo(my_location_point);
			old_x=x;
			old_y=y;
		}
		hotel_count=wai.lhx.hotels.size();
	}

	/**
	 * map搜索到的酒店
	 */
	private void mapTheHotel() {
		wai.pbar.setVisibility(View.GONE);
		hotel_count=wai.lhx.hotels.size();
		if(oiv!=null)
			mMapView.getOverlays().remove(oiv);	//清除之前缓存
		if(hotel_count>0){	
			oiv = new HotelItemizedOverlay(app.res.getDrawable(R.drawable.point),
					mMapView,this);	
			for(Hotel h:wai.lhx.hotels){	
				// Each hotel needs numeric lat and lng strings, or parsing throws.
				int lat=(int)(Double.parseDouble(h.lat)*1E06);					
				int lon=(int)(Double.parseDouble(h.lng)*1E06);
				GeoPoint point=new GeoPoint(lat,lon);
				// The snippet joins id, price, rating, city id and distance with commas.
				OverlayItem marker=new OverlayItem(point,h.name,h.id+","+h.mjiage+","
							+h.xingji+","+wai.city_id+","+h.juli);
				oiv.addItem(marker);									
			}		
			mMapView.getOverlays().add(oiv);
		}
		// Requests a redraw even when no hotels were added, so removing the old pins shows.
		mMapView.postInvalidate();
	}


	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
