/*
 * Shows one hotel as a marker on an AMap map. The starting intent must carry "xy" as a
 * "latitude,longitude" string and the hotel "name". onCreate turns the coordinates into integer
 * microdegrees, zooms to level 16, adds a one-item overlay drawn with the marker image and
 * animates the map to that point.
 */
package com.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.hotel.cui.WhereAmIItemizedOverlay;

public class HotelMapActivity extends MapActivity {
    private MapView mMapView = null;
    private MapController mc = null;
    private HotelApplication app = null;
    private WhereAmIItemizedOverlay waio = null;
    private TextView title_tv = null;
    private ProgressBar pbar = null;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hotel_map);
        mMapView = (MapView) findViewById(R.id.my_map);
        mMapView.setClickable(true);
        mMapView.setFocusable(true);
        app = (HotelApplication) getApplicationContext();
        
        Intent intent = getIntent();
        String xy = intent.getStringExtra("xy");
        String name = intent.getStringExtra("name");
        String[] lalg = xy.split(",");
        // Degrees become integer microdegrees: 121.47 times 1E6 gives 121470000, and the int cast
        // drops any fraction. The second part of xy is the longitude.
        int x = (int) (Double.parseDouble(lalg[1]) * 1E6);
        int y = (int) (Double.parseDouble(lalg[0]) * 1E6);
        
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        title_tv.setText("酒店地图");
        pbar = (ProgressBar) findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        
        ImageButton left_btn = (ImageButton) this.findViewById(R.id.left_btn);
        left_btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            HotelMapActivity.this.finish();
          }
        });
        ImageButton right_btn = (ImageButton) this.findViewById(R.id.right_btn);
        // This screen has no home button, so the right button is hidden.
        right_btn.setVisibility(View.GONE);
        
        
        TextView hotel_title_vw = (TextView) this.findViewById(R.id.title);
        hotel_title_vw.setText(name);
        
        mc = mMapView.getController();          
        mc.setZoom(16);
        // GeoPoint takes latitude first, so y, from the first part of xy, leads.
        GeoPoint point = new GeoPoint(y,x);
        OverlayItem marker = new OverlayItem(point, name, name);
        // app.res is set in HotelApplication.onCreate, which runs before any activity is created.
        waio = new WhereAmIItemizedOverlay(this.app.res.getDrawable(R.drawable.maker), marker);
        mMapView.getOverlays().add(waio);
        mc.animateTo(point);
    }
    
    /**
     * The map shows no route, so the map library is told none is displayed.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    } 
}
