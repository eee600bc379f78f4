/*
 * Loads a city's subway data from an XML asset, shows the lines as expandable groups with their
 * stations as children, and opens ListHotelActivity with a HotelIf query when a station is picked.
 * groupList and childList feed the grouped adapter, while lineList feeds a flat list of stations
 * that match the typed text. swxh keeps the parsed lines so the text filter always searches the
 * city that is currently loaded. Switching city clears both grouped lists, parses the new asset,
 * refills the lists and resets the filter.
 */
package com.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hotel.util.DateUtil;
import com.hotel.util.StringUtil;
import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.SubWayXMLHandler;
import com.hotel.vo.HotelIf;
import com.hotel.vo.NL;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen that either browses stations by line or searches them by name; both paths build the same
 * kind of hotel query.
 */
public class SubwayActivity extends BaseActivity{
    
    /**
     * Stations matching the filter text, in line order; replaced with a new list on every filter
     * change and read by SlowAdapter.
     */
    private ArrayList<String> lineList = null;
	/**
	 * Line names; index i here matches the station list at index i of childList.
	 */
	private ArrayList<String> groupList = null;
	private ArrayList<ArrayList<String>> childList = null; 
	
	/**
	 * Holds the parsed data for the loaded city; the text filter reads its nls directly, not
	 * groupList/childList.
	 */
	private SubWayXMLHandler swxh = null;
	private SubWayExpandableListAdapter swAdapter = null;
	private ExpandableListView expan_subway = null;
	private ListView list_subway = null;
	private SlowAdapter sAdapter = null;
	
	private Button pro_city = null;
	private EditText sw_key = null;
	private AlertDialog.Builder builder = null;
	private CharSequence[] items = null;
	/**
	 * Sent as the hotel query's city; it also names the asset file subway_<city_id>.xml.
	 */
	private String city_id = "";
	/**
	 * Last trimmed filter text, kept so SlowAdapter can highlight it in each row.
	 */
	private String txt = "";
	
	/**
	 * Pixel sizes for rows; these defaults are always overwritten in onCreate.
	 */
	private int left = 20;
	private int unit_height = 50;
	private int unit_topB_padding = 10;
	private int unit_left = 10;
	
	/**
	 * Index of the current city in the chooser dialog's items array.
	 */
	private int selected = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_subway);
        
        //获取Dispaly信息
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		//根据屏幕高度动态调整UI
		left = 55;
		unit_height = 90;
		unit_topB_padding = 27;
		unit_left = 20;
		// Taller screens get larger sizes, e.g. heightPixels 1280 gives left 85 and row height
		// 120, while 800 keeps 55 and 90.
		if(dm.heightPixels>1000){
			//HD
			left = 85;
			unit_height = 120;
			unit_topB_padding = 40;
			unit_left = 30;
		}
        
        Intent intent = this.getIntent();
		city_id = intent.getStringExtra("city_id");
		String city_txt = intent.getStringExtra("city_txt");
		
		// Try the asset for the requested city; if it cannot be opened, load the fallback asset
		// and reset city_id and the label so that later queries and the button match the data
		// actually shown.
		InputStream is = null;
		try{
			is = this.getAssets().open("subway_"+city_id+".xml");
		}
		catch (IOException e1) {
			try{
			  is = this.getAssets().open("subway_0101.xml");
			}
			catch (IOException e){//没有定义默认城市为北京
			  e.printStackTrace();
			}
			city_id = "0101";
			city_txt = "北京";
			selected = 0;
		}
		finally{
			// Parsing sits in finally so it runs after either the direct open or the fallback;
			// parse errors are only printed.
			try{
				swxh = new SubWayXMLHandler();
				SysUtil.parseXML(is, swxh);
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		((TextView)this.findViewById(R.id.title_tv)).setText("【地铁站】附近酒店");
		((ProgressBar)this.findViewById(R.id.pbar)).setVisibility(View.GONE);
		
		ImageButton fh_btn = (ImageButton)this.findViewById(R.id.left_btn);
		fh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubwayActivity.this.finish();
			}
		});
		ImageButton home = (ImageButton)this.findViewById(R.id.right_btn);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent main_intent = new Intent(SubwayActivity.this,ActivityMain.class);
				// CLEAR_TOP finishes any activities above ActivityMain in the task, so Home
				// returns to it.
				main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SubwayActivity.this.startActivity(main_intent);
			}
		});
		
		childList = new ArrayList<ArrayList<String>>();
		groupList = new ArrayList<String>();
		lineList = new ArrayList<String>();
		
		// One group per parsed line, with its stations as that group's children.
		for(NL nl: swxh.nls){
			groupList.add(nl.name);
			childList.add(nl.sbs);
		}
		
		expan_subway = (ExpandableListView)this.findViewById(R.id.expan_subway);
		swAdapter = new SubWayExpandableListAdapter();
        expan_subway.setAdapter(swAdapter);
        expan_subway.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
				HotelIf hif = new HotelIf();
				hif.city_id = city_id;
				hif.px = "0";
				hif.pg = 1;
				// The chosen station name, trimmed, becomes the "near" search term; results start
				// at page 1 with ordering "0".
				hif.near = childList.get(groupPosition).get(childPosition).toString().trim();
				
				// Both stay dates come from the current time through DateUtil.
				String tm = DateUtil.getCurrentTime();
    			String tm1 = DateUtil.getTomorrowReturnString(tm);
    			String tm2 = DateUtil.getDay(tm, 2);
    			hif.tm1 = tm1;
    			hif.tm2 = tm2;
    			
				Intent intent = new Intent(); 
				intent.putExtra("hif", hif); 
				intent.setClass(SubwayActivity.this, ListHotelActivity.class);
				SubwayActivity.this.startActivity(intent);
				// Returning false reports the click as not consumed to the ExpandableListView.
				return false;
			}
        });
        
        pro_city = (Button)this.findViewById(R.id.pro_city);
        pro_city.setText(city_txt);
        pro_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(SubwayActivity.this);
		         
				// The selection is recomputed from the button text each time the dialog opens; if
				// the text matches no entry, the previous index is kept.
				items = new CharSequence[]{"北京","上海","天津","南京","广州","深圳"};
		        
				for(int i=0;i<items.length;i++){
					if(items[i].toString().equals(pro_city.getText().toString())){
						selected = i;
						break;
					}
				}
				
		        builder.setTitle("选择地铁城市");
		        builder.setSingleChoiceItems(items,selected, new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int item) {
		        	    	// Picking the city already shown only closes the dialog, with no
		        	    	// reload.
		        	    	if(item!=selected){
		        	    		// Emptying the lists first means that a failed load leaves an
		        	    		// empty list rather than the previous city's stations.
		        	    		groupList.clear();
		        	    		childList.clear();
		        	    		swAdapter.notifyDataSetChanged();
		        	    		
		        	    		selected = item;
		        	    		
		        	    		// These ids must stay in the same order as the items array; each
		        	    		// id picks the asset file to load.
		        	    		if(item==0){city_id = "0101";}
		        	    		else
		        	    		if(item==1){city_id = "0201";}
		        	    		else
		        	    		if(item==2){city_id = "0301";}
		        	    		else
		        	    		if(item==3){city_id = "1101";}
		        	    		else
		        	    		if(item==4){city_id = "2001";}
		        	    		else
		        	    		if(item==5){city_id = "2003";}
		        	    		
		        	    		InputStream is = null;
		        	    		try{
		        	    			is = getAssets().open("subway_"+city_id+".xml");
		        	    			// The button label changes only after the asset opened
		        	    			// successfully.
		        	    			pro_city.setText(items[item]);
		        	    			
		        	    			swxh = new SubWayXMLHandler();
		        	    			SysUtil.parseXML(is, swxh);
		        	    			for(NL nl: swxh.nls){
		        	    				groupList.add(nl.name);
		        	    				childList.add(nl.sbs);
		        	    			}
		        	    			swAdapter.notifyDataSetChanged();
		        	    		}
		        	    		catch (Exception e) {
		        	    			e.printStackTrace();
		        	    		}
		        	    		finally{
		        	    			if(is!=null){
		        	    				try{
		        	    					is.close();
		        	    				}
		        	    				catch (IOException e) {
		        	    					e.printStackTrace();
		        	    				}
		        	    			}
		        	    		}
		        	    		
		        	    		//清空
		        	    		sw_key.setText("");
		        	    		// sw_key and list_subway are assigned later in onCreate, but this
		        	    		// callback runs only after a user click, so both are set by then;
		        	    		// clearing the text also brings back the grouped view.
		        	    		expan_subway.setVisibility(View.VISIBLE);
		        	    		list_subway.setVisibility(View.GONE);
		        	    	}
		        	    	dialog.dismiss();
		                }
		            });
		         
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		});
        
        sw_key = (EditText)this.findViewById(R.id.sw_key);
        sw_key.addTextChangedListener(watcher);
        
        list_subway = (ListView)this.findViewById(R.id.list_subway);
    	sAdapter = new SlowAdapter();
    	list_subway.setAdapter(sAdapter);
    	list_subway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				HotelIf hif = new HotelIf();
				hif.city_id = city_id;
				// position indexes the filtered lineList, not the grouped data.
				hif.near = lineList.get(position).toString().trim();
				
				String tm = DateUtil.getCurrentTime();
    			String tm1 = DateUtil.getTomorrowReturnString(tm);
    			String tm2 = DateUtil.getDay(tm, 2);
    			hif.tm1 = tm1;
    			hif.tm2 = tm2;
    			
    			Intent intent = new Intent(); 
				intent.putExtra("hif", hif); 
				intent.setClass(SubwayActivity.this, ListHotelActivity.class);
				SubwayActivity.this.startActivity(intent);
			}
    	});
    }
	
	/**
	 * Switches between grouped browsing (empty text) and a flat list of matches (any other text).
	 */
	private TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	
        	txt = sw_key.getText().toString().trim();
        	if(!"".equals(txt)){//非空匹配
        		expan_subway.setVisibility(View.GONE);
        		list_subway.setVisibility(View.VISIBLE);
        		
        		//查询包含该字符串的地铁名
        		lineList = new ArrayList<String>();
        		
        		for(NL nl : swxh.nls){
        			for(String sb : nl.sbs){
        				if (sb.contains(txt)) {
        					lineList.add(sb);
						}
        			}
        		}
        		//更新
        		sAdapter.notifyDataSetChanged();
        	}
        	else{//空匹配
        		// The old matches stay in lineList but are hidden.
        		expan_subway.setVisibility(View.VISIBLE);
        		list_subway.setVisibility(View.GONE);
        	}
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        
        public void onTextChanged(CharSequence s, int start, int before,int count) {}
    };
	
    /**
     * Reads groupList and childList on every call, so notifyDataSetChanged is enough after those
     * lists change.
     */
    private class SubWayExpandableListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions; hasStableIds returns true.
			return childPosition;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}
		/**
		 * Builds a fresh row each time, with height unit_height and left padding left.
		 */
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,unit_height);
			TextView textView = new TextView(SubwayActivity.this);
			textView.setTextSize(17);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(left, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(getChild(groupPosition, childPosition).toString());
			return textView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return groupList.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			// Only group rows get the item background, which sets them apart from station rows.
			textView.setBackgroundResource(R.drawable.item_bg);
			textView.setText(getGroup(groupPosition).toString());
			return textView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

    /**
     * Flat adapter over lineList; it reads the field on every call, so it sees each new list the
     * watcher builds.
     */
    private class SlowAdapter extends BaseAdapter {
		public int getCount() {
			return lineList.size();
		}

		public Object getItem(int position) {
			return lineList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String s = (String) getItem(position);
			TextView tv = (TextView)convertView;
			// Reuses the recycled row when one is given.
			if (tv == null) {
				tv = new TextView(SubwayActivity.this);
			}
			
			// Wraps the filter text in a colored font tag through StringUtil.replace and adds a
			// 1-based number, e.g. position 0 shows "1.".
			s = StringUtil.replace(s, txt, "<font color='#FF5801'>"+txt+"</font>");
			String text = ("<font color='#FF5801'>") + (position+1) + ".</font> " + s;
			tv.setText(Html.fromHtml(text));
			
			tv.setPadding(unit_left, unit_topB_padding, 10, unit_topB_padding);
			tv.setTextSize(18);
			
			return tv;
		}
	}
}
