/*
 * Draws one callout beside a hotel marker on an AMap map and opens that hotel's detail when the
 * callout is tapped. The constructor splits the marker's snippet on commas into info, which draw
 * and onTap read by index: 0 is passed to HotelService, 1 is the price, 2 is the star level and 4
 * is the distance shown in kilometres. DrawVO picks the font size and pixel offsets from the
 * activity's screen height. The context must be a WhereMapHotelActivity, because its app and
 * screenHeight fields are read.
 */
package com.hotel.cui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;
import com.hotel.HotelApplication;
import com.hotel.R;
import com.hotel.WhereMapHotelActivity;
import com.hotel.util.HotelService;

import java.io.Serializable;

public class HotelAlertOverlay extends ItemizedOverlay<OverlayItem> {
	private Context mContext = null;
	private OverlayItem marker = null;
	private Drawable defaultMarker = null;
	private HotelApplication app = null;
	private String[] info = null;
	
	public HotelAlertOverlay(Drawable defaultMarker , OverlayItem item , Context context) {
		// boundCenterBottom anchors the bottom centre of the drawable on the marker's geo point.
		super(boundCenterBottom(defaultMarker));

		this.marker = item;
		this.mContext = context;
		this.defaultMarker = defaultMarker;
		// This cast throws ClassCastException unless the context is a WhereMapHotelActivity.
		app = ((WhereMapHotelActivity)mContext).app;
		
		// 填充OverlayItem对象
		populate();  
		// populate runs first so the single item is registered before focus is set on it.
		setFocus(marker);  

		// The snippet needs at least five comma-separated fields, or the info[4] read in draw
		// throws ArrayIndexOutOfBoundsException.
		info = marker.getSnippet().split(",");
	}

	@Override
	protected OverlayItem createItem(int i) {
		return marker;
	}
	
	@Override
	public int size() {
		// Because the size is fixed at 1, createItem is asked only for index 0, and it returns the
		// one marker.
		return 1;
	}
	
	// 自定义绘制标记
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Nothing is drawn in the shadow pass, so the callout appears once per frame.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			Point myPoint = new Point();
			// toPixels gives the marker's screen position, and every DrawVO offset below is added
			// to it.
			projection.toPixels(marker.getPoint(), myPoint);
			int screenHeight = ((WhereMapHotelActivity)mContext).screenHeight;
			DrawVO dvo = new DrawVO(screenHeight);
			drawAt(canvas, defaultMarker, myPoint.x, myPoint.y, shadow);
			
			Paint paint1 = new Paint();
			paint1.setColor(Color.GRAY);
			paint1.setTextSize(dvo.fontSize);
			paint1.setAntiAlias(true);
			canvas.drawText(marker.getTitle(), myPoint.x + dvo.left1, myPoint.y + dvo.top1, paint1);
			
			Paint paint2 = new Paint();
			paint2.setColor(Color.GRAY);
			paint2.setTextSize(dvo.fontSize - 3);
			paint2.setAntiAlias(true);
			canvas.drawText("距离：" + info[4] + "公里", myPoint.x + dvo.left2, myPoint.y + dvo.top2, paint2);
			
			String priceTxt;
			// A price of "0" shows the unknown-price label, and any other value gets a yuan sign,
			// so "268" is drawn as "￥268".
			if ("0".equals(info[1])) 
				priceTxt = "未知价";
			else 
				priceTxt = "￥" + info[1];
			Paint paint3 = new Paint();
			paint3.setColor(Color.GRAY);
			paint3.setTextSize(dvo.fontSize - 3);
			paint3.setAntiAlias(true);
			canvas.drawText(priceTxt, myPoint.x + dvo.left3, myPoint.y + dvo.top3, paint3);
			
			BitmapDrawable bmpDraw;
			// Star levels "1" to "5" pick the matching image, and any other value, including an
			// empty field, falls back to star0.
			if ("1".equals(info[2])) {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star1);
			} else if ("2".equals(info[2])) {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star2);
			} else if ("3".equals(info[2])) {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star3);
			} else if ("4".equals(info[2])) {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star4);
			} else if ("5".equals(info[2])) {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star5);
			} else {
				bmpDraw = (BitmapDrawable)app.res.getDrawable(R.drawable.star0);
			}
			Bitmap bmp = bmpDraw.getBitmap();
			canvas.drawBitmap(bmp, myPoint.x + dvo.left4, myPoint.y + dvo.top4, null);
		}
	}

	// 处理标记点击事件的方法
	protected boolean onTap(int index) {
		if (mContext != null) {
			// The first snippet field goes to HotelService to load the detail, and returning true
			// consumes the tap.
			HotelService hs = new HotelService(mContext , info[0]);
			hs.loadHotelDetail();
			return true;
		}
		return false;
	}

	public class DrawVO implements Serializable {
		private static final long serialVersionUID = -2713690034490067331L;
		public int fontSize = 14;
		public int left1 = 0;
		public int top1 = 0;
		public int left2 = 0;
		public int top2 = 0;
		public int left3 = 0;
		public int top3 = 0;
		public int left4 = 0;
		public int top4 = 0;
		
		public DrawVO(int screenHeight) {
			// For example, a screen height of 800 gives font 23 with the title 190 px left of and
			// 52 px above the marker point, while 1280 gives font 28 at 250 px left and 72 px
			// above.
			if (screenHeight <= 1000) {
				fontSize = 23;
				left1 = -190;
				top1 = -52;
				left2 = -190;
				top2 = -21;
				left3 = -15;
				top3 = -21;
				left4 = 60;
				top4 = -38;
			} else {
				fontSize = 28;
				left1 = -250;
				top1 = -72;
				left2 = -250;
				top2 = -36;
				left3 = -15;
				top3 = -36;
				left4 = 80;
				top4 = -58;
			}
		}
	}
}
