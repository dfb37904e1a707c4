/*
 * Pages banner images for a ViewPager. Each page is a view inflated from the banner layout, and
 * its ImageView is filled from that banner's picture URL through the shared ImageLoader. The page
 * view itself serves as the key object: instantiateItem adds and returns it, isViewFromObject
 * matches it by identity, and destroyItem removes it from the container.
 */
package ren.rrzp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import ren.rrzp.R;
import ren.rrzp.domain.HomeBanner;

public class VpBannerAdapter extends PagerAdapter {
	private List<HomeBanner> banners;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;

	public VpBannerAdapter(Context context, DisplayImageOptions options,
			List<HomeBanner> banners) {
		this.context = context;
		this.options = options;
		this.banners = banners;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.vp_banner_item, null);
		assert v != null;
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_banner);
		ImageLoader.getInstance().displayImage(banners.get(position).getPic(),
				imageView, options, new SimpleImageLoadingListener());
		// Index 0 puts the page first among the container's children. The pager finds pages
		// through the returned object, not through child order.
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
