/*
 * Supplies a list view with notification-mode rows, each showing a label and a check icon. The
 * check is visible only on the row whose position equals lastSelectedIndex, which starts at the
 * mode passed in. Callers swap the labels or move the mark through the setters, but these only
 * store values, so the list shows the change the next time it asks for views.
 */
package com.dorravex.custom.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class NotificationModeAdapter extends BaseAdapter {
	
	private String[] options;
	
	private LayoutInflater inflater = null;
	private ApplicationData appData = null;
	private Activity activity;
	/**
	 * Row position that carries the check mark; a value outside 0 to getCount()-1 leaves every row
	 * unchecked.
	 */
	private int lastSelectedIndex = 0;
	
	public NotificationModeAdapter (Activity act, String[] options, int curMode) {
		inflater = LayoutInflater.from(act);
		appData = ApplicationData.getSharedInstance();
		
		activity = act;
		
		this.options = options;
		lastSelectedIndex = curMode;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public void setLastSelectedIndex(int curIndex) {
		lastSelectedIndex = curIndex;
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int position) {
		return options[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids stay stable only while the options order is
		// unchanged.
		int id = position;
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		CellHolder cellHolder = null;
		
		View itemView = convertView;
		
		// A row and its holder are built once; recycled rows get the holder back from the tag and
		// skip the findViewById lookups.
		if (itemView == null) {
			cellHolder = new CellHolder();
			
			itemView = inflater.inflate(R.layout.cell_notification_modes, viewGroup, false);
			
			cellHolder.txtLbl = (TextView) itemView.findViewById(R.id.txtLbl);
			cellHolder.iconChecked = (ImageView) itemView.findViewById(R.id.iconChecked);
			
			itemView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) itemView.getTag();
		}
		
		cellHolder.txtLbl.setText(options[position]);
		
		// Colour and visibility are reset on every bind because a recycled row may still show the
		// check from an earlier position.
		cellHolder.txtLbl.setTextColor(ContextCompat.getColor(activity, R.color.black));
		cellHolder.iconChecked.setVisibility(View.INVISIBLE);
		
		int notificationIndex = appData.getCurNotificationModeIndex(activity);
		
		if (lastSelectedIndex == position) 
			cellHolder.iconChecked.setVisibility(View.VISIBLE);

		return itemView;
	}

	
	private class CellHolder {
		private TextView txtLbl;
		private ImageView iconChecked;
	}
}
