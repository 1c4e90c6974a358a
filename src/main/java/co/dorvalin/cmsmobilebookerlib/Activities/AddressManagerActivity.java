/*
 * Hosts three tabs, Search, Places and Map, each backed by its own activity launched through an
 * intent. After the tabs are added it restyles their indicators by child index and enlarges their
 * title text. It then hides the soft keyboard whenever the user moves to the Places or Map tab,
 * and leaves it alone on Search.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.R;

@SuppressWarnings("deprecation")
public class AddressManagerActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager_layout);

		TabHost tabHost = getTabHost();

		// Tab for search
		TabHost.TabSpec searchPlacesSpec = tabHost.newTabSpec("Search");
		searchPlacesSpec.setIndicator("Search");
		Intent searchPlacesIntent = new Intent(this, SearchPlacesActivity.class);
		searchPlacesSpec.setContent(searchPlacesIntent);

		// Tab for places
		TabHost.TabSpec placesSpec = tabHost.newTabSpec("Places");
		placesSpec.setIndicator("Places");
		Intent placesIntent = new Intent(this, PlacesActivity.class);
		placesSpec.setContent(placesIntent);

		// Tab for map
		TabHost.TabSpec mapSpec = tabHost.newTabSpec("Map");
		mapSpec.setIndicator("Map");
		Intent mapIntent = new Intent(this, MapActivity.class);
		mapSpec.setContent(mapIntent);

		// add all tabs 
		tabHost.addTab(searchPlacesSpec);
		// The tab widget children 0 to 2 styled below exist only after all three addTab calls have
		// run; with fewer tabs, getChildAt would return null for the missing index.
		tabHost.addTab(placesSpec);
		tabHost.addTab(mapSpec);

		/* Global styling of the Tabs */
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bg_settings_list_item); 
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bg_settings_list_item); 
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bg_settings_list_item);

		// Styling of the Tab titles
		TabWidget tw=(TabWidget)tabHost.findViewById(android.R.id.tabs);
		// getChildTabViewAt returns each tab's indicator view, whose default layout holds its
		// label in a TextView with id android.R.id.title; that label is set to size 18, which
		// setTextSize reads as scaled pixels.
		View tabView1 = tw.getChildTabViewAt(0);
		View tabView2 = tw.getChildTabViewAt(1);
		View tabView3 = tw.getChildTabViewAt(2);
		TextView tv1 = (TextView)tabView1.findViewById(android.R.id.title);
		TextView tv2 = (TextView)tabView2.findViewById(android.R.id.title);
		TextView tv3 = (TextView)tabView3.findViewById(android.R.id.title);
		tv1.setTextSize(18);
		tv2.setTextSize(18);
		tv3.setTextSize(18);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the tags passed to newTabSpec, so a switch to "Places" or "Map"
				// hides the keyboard while "Search" leaves it as is.
				if(tabId.contains("Places") || tabId.contains("Map")){
					hideKeyboard();
				}
			}});
	}

	public void hideKeyboard() {   
		// The window token comes from this activity's decor view rather than from any particular
		// widget.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);
		// Hides the keyboard if it is open; a closed one stays closed.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
