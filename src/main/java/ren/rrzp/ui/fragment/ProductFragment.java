/*
 * Lists the products of one category, given by the "clg_id" and "name" arguments set by the
 * caller. A spinner dialog shows from onCreateView until the first list arrives. In onResume a
 * Timer posts the category id to R.string.url_product at once and then every 20 seconds, and
 * onPause cancels it. Each non-null result goes to the main-thread handler, which replaces
 * products and sets a new LvProductAdapter. Each row shows a product with its cart count from
 * CartSkuDao. The plus and minus icons write the new count through the DAO before updating the
 * row.
 */
package ren.rrzp.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ren.rrzp.R;
import ren.rrzp.db.dao.CartSkuDao;
import ren.rrzp.domain.Product;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.ProductPaser;
import ren.rrzp.util.NetUtil;

/**
 * 产品列表
 */
public class ProductFragment extends Fragment implements View.OnClickListener {

	/**
	 * The only code this handler knows. Its value equals one in HomeMainFragment, but each
	 * fragment has its own handler, so the messages do not mix.
	 */
	public static final int GetProducts_OK = 11;

	private ListView lv;
	private FragmentTransaction ft;
	private ImageView iv_back;
	private TextView tv_clg_name;

	private ProgressDialog progressDialog;
	// 默认配置
	private DisplayImageOptions options;
	private View v;
	private LayoutInflater inflater;
	private List<Product> products;
	/**
	 * These prodt_ fields, like num, tv_num and isalter, are scratch values filled by the row
	 * click handlers just before each DAO write.
	 */
	private String prodt_num;
	private String prodt_id;
	private String prodt_name;
	private String prodt_pic;
	private String prodt_price;
	private int num;
	private TextView tv_num;
	// 用于判断数据是否添加成功
	private boolean isalter;
	private CartSkuDao dao;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case GetProducts_OK:
				closeProgressDialog();
				// A new adapter on every refresh makes the ListView rebuild all rows, so the cart
				// counts are read again from the database each time.
				products = (List<Product>) msg.obj;
				lv.setAdapter(new LvProductAdapter());
				break;
			default:
				break;
			}
		}
	};
	private Timer mTimer;
	private TimerTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_productlist, null);
		findViewById();
		// Shown before the first request; only a GetProducts_OK message dismisses it.
		showProgressDialog();
		initView();
		return v;
	}

	private void findViewById() {
		lv = (ListView) v.findViewById(R.id.lv_product);
		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		tv_clg_name = (TextView) v.findViewById(R.id.tv_clg_name);
	}

	private void initView() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_background)
				.showImageForEmptyUri(R.drawable.logo_background)
				.showImageOnFail(R.drawable.icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 从HomeMainfragment页面获取参数
		tv_clg_name.setText(getArguments().getString("name"));
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		iv_back.setOnClickListener(this);
	}

	private void startTask() {

		// A new Timer is built on each resume because stopTask cancelled the previous one. The 1
		// ms delay makes the first fetch nearly immediate.
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// The inner check repeats the outer one before the request is made.
				if (NetUtil.hasNetwork(getActivity())) {
					if (NetUtil.hasNetwork(getActivity())) {
						BaseParser<List<Product>> jsonParser = new ProductPaser();
						// Reads the argument set by HomeMainFragment.onItemClick; the request body
						// holds only this key.
						String clg_id = getArguments().getString("clg_id");
						Log.i(getTag(), clg_id);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("clg_id", clg_id);
						RequestBean<List<Product>> requestbean = new RequestBean<List<Product>>(
								R.string.url_product, getActivity(), data, jsonParser);
						// The list reaches the main thread with GetProducts_OK, which sets products.
						// A null result leaves the dialog showing and the list as it was.
						List<Product> result = NetUtil.post(requestbean);
						if (result != null) {
							Message msg = new Message();
							msg.what = GetProducts_OK;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}
				}
			}
		};
		// 每隔20秒重新请求数据
		mTimer.schedule(mTask, 1, 20 * 1000);
	}
	private void stopTask() {
		mTimer.cancel();
	}

	protected void showProgressDialog() {
		// One dialog instance is reused across calls; closeProgressDialog only dismisses it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ft = getFragmentManager().beginTransaction();
			HomeMainFragment homeMainFragment = (HomeMainFragment) getFragmentManager()
					.findFragmentByTag("home_main");
			// Animations must be set before the remove and show for them to apply to both.
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Finds the home fragment by the "home_main" tag and shows it again while removing
			// this list, and adds the change to the back stack.
			ft.remove(this).show(homeMainFragment).addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	// listview适配器
	private class LvProductAdapter extends BaseAdapter {
		ViewHolder holder;

		public LvProductAdapter() {
			// Sets the outer inflater and dao that getView and the click handlers use.
			inflater = LayoutInflater.from(getActivity());
			dao = new CartSkuDao(getActivity());
			
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Product getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on each call, so every row gets its own holder and listeners
			// bound to its position.
			View view = inflater.inflate(R.layout.product_item_layout, null);
			holder = new ViewHolder();
			holder.goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
			holder.goods_price.setText(products.get(position).getPrice());
			
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.goods_icon = (ImageView) view.findViewById(R.id.iv_goods_icon);
			holder.iv_add = (ImageView) view.findViewById(R.id.iv_add_to_shopcar);
			// Non-focusable buttons leave row focus to the ListView.
			holder.iv_add.setFocusable(false);
			
			holder.iv_del = (ImageView) view.findViewById(R.id.iv_del_to_shopcar);
			holder.iv_del.setFocusable(false);
			
			holder.goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
			// findByPid returns the stored cart count as text. When it returns null, the count
			// keeps the layout's default text, which the click handlers parse as an integer.
			String count = dao.findByPid(products.get(position).getId());
			if (count != null)
				holder.goods_num.setText(count);
			// Tagging the count view with its position lets the click handlers find it again with
			// lv.findViewWithTag(position).
			holder.goods_num.setTag(position);
			

			view.setTag(holder);
			
			ImageLoader.getInstance().displayImage(products.get(position).getPic(),
					holder.goods_icon, options, new SimpleImageLoadingListener());
			holder.goods_name.setText(products.get(position).getName());
			
			holder.iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_num = (TextView)lv.findViewWithTag(position).findViewById(R.id.tv_goods_num);
					// Example: a shown count of "2" becomes 3. "3" is written with the product's
					// id, name, picture and price, and the text changes only if Alterdata returns
					// true.
					num = Integer.parseInt(tv_num.getText().toString());
					num = num + 1;
					
					prodt_id = products.get(position).getId();
					prodt_name = products.get(position).getName();
					prodt_pic = products.get(position).getPic();//添加购物车需要的产品信息
					prodt_num = String.valueOf(num);
					prodt_price = products.get(position).getPrice();
					isalter = dao.Alterdata(prodt_id, prodt_num,prodt_name,prodt_pic,prodt_price);
					
					if (isalter){
						tv_num.setText(prodt_num);
					}
				}
			});
			
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_num = (TextView)lv.findViewWithTag(position).findViewById(R.id.tv_goods_num);
					num = Integer.parseInt(tv_num.getText().toString());
					// At 0 the tap does nothing, so the count never goes below zero. Otherwise "1"
					// becomes "0" and is stored the same way as an add.
					if (num > 0) {
						num = num - 1;
						prodt_num = String.valueOf(num);
						prodt_id = products.get(position).getId();
						prodt_name = products.get(position).getName();
						prodt_pic = products.get(position).getPic();//添加购物车需要的产品信息
						prodt_price = products.get(position).getPrice();
						isalter = dao.Alterdata(prodt_id, prodt_num, prodt_name,prodt_pic,prodt_price);
						
						if (isalter){
							tv_num.setText(prodt_num);
						}
					}
				}
			});
			
			return view;
		}

		private final class ViewHolder {
			ImageView goods_icon;
			TextView goods_name;
			TextView goods_price;
			TextView goods_num;
			ImageView iv_add;
			ImageView iv_del;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume fetches at once, so the list and its counts are rebuilt after the user
		// returns.
		startTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		 // Cancelling here stops requests while the list is hidden or removed.
		 stopTask();
	}
}
