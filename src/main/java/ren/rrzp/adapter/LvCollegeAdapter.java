/*
 * Feeds a list view with one row per Area, and each row shows only the school name from
 * getCollege. getItem hands back the Area itself, so a click handler can read both its name and
 * its college_id.
 */
package ren.rrzp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import ren.rrzp.R;
import ren.rrzp.domain.Area;

/**
 * School list of the chosen city; getItem gives the Area.
 */
public class LvCollegeAdapter extends BaseAdapter {
	private List<Area> areas;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * The list is kept by reference. If a caller refills that same list and then calls
	 * notifyDataSetChanged, the rows follow it, because getCount and getView read it on every
	 * call.
	 */
	public LvCollegeAdapter(List<Area> areas, Context context, DisplayImageOptions options) {
		this.areas = areas;
		this.context = context;
		this.options = options;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.lv_college_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_clg_name);
		tv.setText(areas.get(position).getCollege());
		return view;
	}

}
