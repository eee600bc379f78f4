/*
 * Gives every subclass a shared options menu. onCreateOptionsMenu adds five items with fixed ids,
 * and onOptionsItemSelected maps each id to the activity it opens. Both hand the result back
 * through the superclass methods.
 */
package com.hotel;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/* 封装菜单点击事件 */
public class BaseActivity extends Activity {
	private static final int MENU_SET = 0;
	private static final int MENU_GY = 1;
	/**
	 * The ids are chained, so the five ids are distinct: 0 to 4.
	 */
	private static final int MENU_MY_LOCATION = MENU_GY + 1;
	private static final int MENU_HELP = MENU_MY_LOCATION + 1;
	private static final int MENU_UPDATE = MENU_HELP + 1;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case MENU_GY: {
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			}
			case MENU_MY_LOCATION: {
				intent = new Intent(this, WhereAmIActivity.class);
				startActivity(intent);
				break;
			}
			case MENU_HELP: {
				intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				break;
			}
			case MENU_UPDATE: {
				intent = new Intent(this, HiStoryActivity.class);
				startActivity(intent);
				break;
			}
			case MENU_SET: {
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			}
		}
		// Even after an activity is started, the superclass result is returned, not true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each item has order 0, so the menu shows them in the order they are added here.
		menu.add(Menu.NONE, MENU_MY_LOCATION, 0, "周边酒店").setIcon(
				android.R.drawable.ic_menu_mylocation);
		menu
				.add(Menu.NONE, MENU_SET, 0, "软件设置").setIcon(
						android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_HELP, 0, "预订介绍").setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, MENU_UPDATE, 0, "最新功能").setIcon(
				android.R.drawable.ic_menu_slideshow);
		menu
				.add(Menu.NONE, MENU_GY, 0, "关于我们")
				.setIcon(android.R.drawable.ic_menu_compass);

		return super.onCreateOptionsMenu(menu);
	}
}
