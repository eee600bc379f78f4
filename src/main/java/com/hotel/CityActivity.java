/*
 * Lets the user pick a check-in city from a list parsed out of the bundled Citys.xml asset, shown
 * in an expandable list grouped under sorted keys, and returns the chosen city's id and name as a
 * KV result. The parsed map cxh.hm_citys stays the master copy, while hm_citys_for_show and
 * keys_for_show hold the filtered view that the inner adapter reads. Each change to the search
 * text rebuilds that view from the master, keeps matching cities, and then expands or collapses
 * every group. A child click resolves the city through the same view, so positions match what is
 * on screen.
 */
package com.hotel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hotel.util.SysUtil;
import com.hotel.util.xmlhandler.CityXMLHandler;
import com.hotel.vo.City;
import com.hotel.vo.KV;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class CityActivity extends Activity {
	private CityXMLHandler cxh = null;
	private HashMap<String, ArrayList<City>> hm_citys_for_show;
	private ArrayList<String> keys_for_show;
	private CityExpandableListAdapter ceAdapter = null;
	private EditText city_et = null;
	private TextView dialog_title = null;
	private LayoutInflater mInflater = null;
	private ExpandableListView elv = null;
	private DisplayMetrics dm = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dm = this.getResources().getDisplayMetrics();
		mInflater = LayoutInflater.from(CityActivity.this);
		View view = mInflater.inflate(R.layout.city, null);
		// The window is sized to 95% of the screen, e.g. 1080x1920 pixels gives 1026x1824.
		setContentView(view, new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.95), (int)(dm.heightPixels * 0.95)));
		
		dialog_title = (TextView)this.findViewById(R.id.dialog_title);
		dialog_title.setText(" 请选择入住城市");
		// Tapping the header closes the picker without setting a result.
		this.findViewById(R.id.dialog_header).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		city_et = (EditText)findViewById(R.id.city_et);
		city_et.addTextChangedListener(watcher);
		
		InputStream is = null;
		// Parse errors are only printed; the finally block closes the stream whether or not
		// parsing succeeds.
		try {
			is = this.getAssets().open("Citys.xml");
			cxh = new CityXMLHandler();
			SysUtil.parseXML(is, cxh);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The initial view is a shallow copy of the full map, and the keys are sorted so groups
		// appear in key order.
		hm_citys_for_show = (HashMap<String, ArrayList<City>>)cxh.hm_citys.clone();
		keys_for_show = new ArrayList<String>(cxh.hm_citys.keySet());
		Collections.sort(keys_for_show);
		
		elv = (ExpandableListView)findViewById(R.id.citys);
		ceAdapter = new CityExpandableListAdapter();
		elv.setAdapter(ceAdapter);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Positions are resolved through the current filtered view, and the city is returned
			// under extra "c" with its id as k and its name as v.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				
				String key = keys_for_show.get(groupPosition);
				ArrayList<City> citys = hm_citys_for_show.get(key);
				City city = citys.get(childPosition);
				KV kv = new KV();
				kv.k = city.id;
				kv.v = city.name;
				intent.putExtra("c", kv);
				
				setResult(Activity.RESULT_OK, intent);
				
				finish();
				return false;
			}
		});
	}
	private TextWatcher watcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@SuppressLint("DefaultLocale")
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// HashMap.clone is shallow, but below each kept entry gets a new list via setValue and
			// removals act only on the clone, so the master lists are never changed.
			hm_citys_for_show = (HashMap<String, ArrayList<City>>)cxh.hm_citys.clone();
			if(s.toString().trim().length() != 0) {
				Iterator<Map.Entry<String, ArrayList<City>>> iterator = hm_citys_for_show.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<String, ArrayList<City>> entry = iterator.next();
					ArrayList<City> citys = entry.getValue();
					ArrayList<City> new_citys = new ArrayList<City>();
					for(City city : citys) {
						// The name is matched case-sensitively against the raw text, while pinyin
						// is matched case-insensitively, e.g. typing "Bei" matches pinyin
						// "beijing".
						if(city.name.contains(s) || city.pinyin.toLowerCase().contains(s.toString().toLowerCase())) {
							new_citys.add(city);
						}
					}
					// Groups with no matching city are removed, so empty headings are not shown.
					if(new_citys.size() <= 0) {
						iterator.remove();
					} else {
						entry.setValue(new_citys);
					}
				}
			}
			keys_for_show = new ArrayList<String>(hm_citys_for_show.keySet());
			Collections.sort(keys_for_show);
			ceAdapter.notifyDataSetChanged();
			// Blank text collapses every group, and any other text expands every remaining group
			// so the matches are visible.
			int ceCount = ceAdapter.getGroupCount();
			for(int i = 0; i < ceCount; i++) {
				if(s.toString().trim().length() == 0) {
					elv.collapseGroup(i);
				} else {
					elv.expandGroup(i);
				}
			}
		}
	};
	
	public class CityExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Ids are the positions themselves, so they are stable only while the filtered view does
		 * not change.
		 */
		public boolean hasStableIds() {
			return true;
		}
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null when the group key is not in the current map.
			String key = keys_for_show.get(groupPosition);
			ArrayList<City> citys = hm_citys_for_show.get(key);
			City city = null;
			if(citys != null) {
				city = citys.get(childPosition);
			}
			return city;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public int getChildrenCount(int groupPosition) {
			String key = keys_for_show.get(groupPosition);
			ArrayList<City> citys = hm_citys_for_show.get(key);
			int count = 0;
			if(citys != null) {
				count = citys.size();
			}
			return count;
		}
		/**
		 * Builds a fresh row each time without reusing convertView: rows are 70 pixels high with
		 * 100 pixels of left padding, or 90 and 120 on screens taller than 1000 pixels, with a
		 * fixed opaque text colour.
		 */
		public TextView getGenericView() {
			int itemHeight = 70;
			int paddLeft = 100;
			if(dm.heightPixels > 1000) {
				itemHeight = 90;
				paddLeft = 120;
			}
			@SuppressWarnings("deprecation")
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight);
			
			TextView textView = new TextView(CityActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(paddLeft, 0, 0, 0);
			textView.setTextColor(0xFF424955);
			return textView;
		}
		/**
		 * A child row shows the group key and the city name, e.g. key K and name N give "K - N"; a
		 * missing city gives an empty row.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			
			City city = (City)this.getChild(groupPosition, childPosition);
			String name = "";
			if(city != null) {
				String v = (String)this.getGroup(groupPosition);
				name = v + " - " + city.name;
			}
			textView.setText(name);
			return textView;
		}
		public Object getGroup(int groupPosition) {
			return keys_for_show.get(groupPosition);
		}
		public int getGroupCount() {
			return keys_for_show.size();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			String v = (String)this.getGroup(groupPosition);
			if(v == null) v = "";
			textView.setText(v);
			return textView;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
