/*
 * Supplies grid cells for a list of HomeCategory items. The cell count comes from the category
 * list, but each cell's picture is picked by position from a fixed array of drawable URIs. That
 * picture is loaded through the shared ImageLoader with the options passed to the constructor. A
 * new cell is inflated on every getView call.
 */
package ren.rrzp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import ren.rrzp.R;
import ren.rrzp.domain.HomeCategory;

public class GvCategoryAdapter extends BaseAdapter {
	private List<HomeCategory> categories;
	String[] imageUris = new String[] {
		"drawable://" + R.drawable.ic_category_yifu, "drawable://" + R.drawable.ic_category_shenghuo, "drawable://" + R.drawable.ic_category_meishi,
		"drawable://" + R.drawable.ic_category_home, "drawable://" + R.drawable.ic_category_cpu, "drawable://" + R.drawable.ic_category_qingdian
		};
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	
	public GvCategoryAdapter() {
		super();
	}
	/**
	 * Every field that getView and getCount read is set only here, because the class has no
	 * setters.
	 */
	public GvCategoryAdapter(Context context, List<HomeCategory> categories, DisplayImageOptions options) {
		this.context = context;
		this.categories = categories;
		this.options = options;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and each cell is inflated without a parent. The icon is chosen by
		// position alone: position 2 loads the third URI, whatever categories.get(2) holds.
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.gv_category_item, null);
		assert view != null;
		ImageView iv = (ImageView) view.findViewById(R.id.iv_category);
		ImageLoader.getInstance().displayImage(imageUris[position], iv, options, new SimpleImageLoadingListener());
		return view;
	}

}
