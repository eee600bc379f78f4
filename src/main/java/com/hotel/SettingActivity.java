/*
 * Builds the screen from R.xml.preferences and wires the clear_cache entry: its summary shows the
 * count FileUtils reports for the CACHE prefixes, and a click deletes those files and recounts, so
 * the summary shows what is left after the delete.
 */
package com.hotel;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.hotel.util.FileUtils;

/**
 * 软件设置: shows how many files the cache holds and clears them.
 */
public class SettingActivity extends PreferenceActivity {
	/**
	 * The cache prefixes that SplashActivity and ActivityMain name; loading.xml stays.
	 */
	private static final String[] CACHE = {"hotel_", "price_", "review_", "promotion_", "near_hotel_", "near_label_", "ls_", "wel_"};

	private Preference clear = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findPreference, which otherwise finds nothing and leaves clear null for
		// showCount and the listener.
		addPreferencesFromResource(R.xml.preferences);
		clear = findPreference("clear_cache");
		showCount();
		clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FileUtils.delFiles(CACHE);
				showCount();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void showCount() {
		clear.setSummary("缓存文件: " + FileUtils.countCacheFile(CACHE) + " 个");
	}
}
