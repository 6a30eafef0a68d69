/*
 * Fills the settings list from two parallel string arrays, labels and icon names, which are read
 * once in the constructor. Each row shows a label, an icon looked up by name and tinted, an arrow
 * and a divider. The notifications, theme and ad volume rows also show a sub label with the
 * current value from the shared app data. The theme is captured at construction, so a later theme
 * change shows only in a new adapter.
 */
package com.dorravex.custom.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.dorravex.ui.settings.SettingsActivity;
import com.nortevia.dorravex.R;

public class SettingsAdapter extends BaseAdapter {
	
	private String[] settingOptions = null;
	private String[] setting_icons = null;
	
	private LayoutInflater inflater = null;
	private Activity activity = null;
	private ApplicationData appData = ApplicationData.getSharedInstance();
	private AppTheme appTheme = null;
	
	public SettingsAdapter (Activity act) {
		// Read once here; every getView call uses these colours until the adapter is rebuilt.
		appTheme = appData.getAppTheme();
		activity = act;
		
		inflater = LayoutInflater.from(activity);
		
		settingOptions = activity.getResources().getStringArray(R.array.setting_options);
		// Indexed by the same position as the labels, so both arrays must keep the same order.
		setting_icons = activity.getResources().getStringArray(R.array.setting_icons);
	}

	@Override
	public int getCount() {
		// The last label is never shown: with five entries only positions 0 to 3 are rendered.
		return settingOptions.length - 1;
	}

	@Override
	public Object getItem(int position) {
		return settingOptions[position];
	}

	@Override
	public long getItemId(int position) {
		int id = position;
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		CellHolder cellHolder = null;
		
		View itemView = convertView;
		
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.cell_settings, viewGroup, false);
			
			cellHolder = new CellHolder();
			
			cellHolder.settingLbl = (TextView) itemView.findViewById(R.id.settingLbl);
			cellHolder.settingSubLbl = (TextView) itemView.findViewById(R.id.settingSubLbl);
			
			// The icon view is looked up with an id from the androidx.media R class, not the app's
			// own R.
			cellHolder.icon = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
			cellHolder.arrow = (ImageView) itemView.findViewById(R.id.arrowIcon);
			cellHolder.divider = (ImageView) itemView.findViewById(R.id.divider);
			
			itemView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) itemView.getTag();
		}
		
		cellHolder.settingLbl.setText(settingOptions[position]);
		
		// A recycled cell may have had its sub label hidden
		cellHolder.settingSubLbl.setVisibility(View.VISIBLE);
		
		// Positions are matched against SettingsActivity constants, so the array order must agree
		// with them.
		if (position == SettingsActivity.OPTION_NOTIFICATIONS) {
			int notificationIndex = appData.getCurNotificationModeIndex(activity);
			
			String[] modes = activity.getResources().getStringArray(R.array.notification_modes);
			// The stored mode index must fall inside notification_modes, or this lookup throws
			// ArrayIndexOutOfBoundsException.
			String curModeName = modes[notificationIndex];
			
			cellHolder.settingSubLbl.setText(curModeName);
		} else if (position == SettingsActivity.OPTION_APP_THEME) {
			String[] themes = activity.getResources().getStringArray(R.array.app_themes);
			String curThemeName = themes[appData.getAppThemeIndex()];
			
			cellHolder.settingSubLbl.setText(curThemeName);
		} else if (position == SettingsActivity.OPTION_ADS_VOLUME) {
			String option = appData.getAdVolumeOption();
			cellHolder.settingSubLbl.setText(option);
		} else {
			// GONE, not INVISIBLE, so rows without a current value also drop the sub label's
			// space.
			cellHolder.settingSubLbl.setVisibility(View.GONE);
		}
		
		String iconStr = setting_icons[position];
		
		// Turns the icon name from the array into a drawable resource id.
		int resId = appData.getResId(iconStr, activity, R.drawable.class);
		
		cellHolder.icon.setImageResource(resId);
		
		cellHolder.divider.setVisibility(View.VISIBLE);
		
		// SRC_ATOP keeps each image's alpha and replaces its colour, so icon and arrow take the
		// current button colour while the divider takes the normal one.
		cellHolder.icon.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
		cellHolder.arrow.setColorFilter(appTheme.getCellButtonCurrentColor(), PorterDuff.Mode.SRC_ATOP);
		cellHolder.divider.setColorFilter(appTheme.getCellButtonNormalColor(), PorterDuff.Mode.SRC_ATOP);
		
		return itemView;
	}

	private class CellHolder {
		private TextView settingLbl;
		private TextView settingSubLbl;
		private ImageView icon;
		private ImageView arrow;
		private ImageView divider;
	}
}
