/*
 * Binds a list of MyGridDTO items to grid cells, with each position used directly as a list index.
 * getView reuses recycled cells through a ViewHolder kept in the cell's tag, so the two
 * findViewById lookups run only when a cell is first inflated.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;

import java.util.List;

/**
 * Adapter for the main screen grid. Each cell is inflated from the given layout and shows the
 * item's icon above its name.
 */
public class MyGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layout;
	private List<MyGridDTO> list;

	public MyGridAdapter(Context context, int layout, List<MyGridDTO> list) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items carry no ids of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the GridView adds the cell itself. The parent is
			// passed only so the layout's params can be resolved.
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.imgGridIcon = (ImageView) convertView.findViewById(R.id.imgGridIcon);
			holder.txtGridName = (TextView) convertView.findViewById(R.id.txtGridName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGridDTO item = list.get(position);
		holder.imgGridIcon.setImageResource(item.getImageIcon());
		holder.txtGridName.setText(item.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView imgGridIcon;
		TextView txtGridName;
	}
}
