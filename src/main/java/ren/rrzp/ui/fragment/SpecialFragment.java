/*
 * Shows the products of one special, whose id and title come from the fragment arguments "spec_id"
 * and "name". While the fragment is resumed, a Timer thread posts the id to the special URL every
 * two seconds. Each non-null parsed list goes to the handler, which swaps in a new adapter and
 * closes the loading dialog. Each row shows a cart count from CartSkuDao, and its plus and minus
 * buttons write the new count back through the DAO. The back button removes this fragment and
 * shows the one tagged "home_main".
 */
package ren.rrzp.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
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
import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.Special_Product;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.SpecProParser;
import ren.rrzp.util.NetUtil;

public class SpecialFragment extends Fragment implements View.OnClickListener {
	private View v;
	private ListView lv_product;
	private CartSkuDao dao;
	/**
	 * Scratch values filled by the row buttons before each DAO write; all rows share them, and
	 * they hold only the last click's data.
	 */
	private String prodt_id;
	private String prodt_name;
	private String prodt_pic;
	private String prodt_price;
	private String prodt_num;
	private boolean isalter;
	protected static final int GetProducts_OK = 0;
	private List<Special_Product> products;
	private DisplayImageOptions options;
	private int num;
	private TextView tv_num;
	private ProgressDialog progressDialog;
	private Timer mTimer;
	private TimerTask mTask;
	private LayoutInflater inflater;
	private ImageView iv_back;
	private FragmentTransaction ft;
	private TextView tv_spec_name;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the timer thread reaches
	 * the list only through messages sent here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetProducts_OK:
				products = (List<Special_Product>) msg.obj;
				// Each successful poll replaces the list and sets a brand-new adapter, so the
				// whole list is rebuilt every two seconds while data keeps arriving.
				lv_product.setAdapter(new LvProductAdapter());
				closeProgressDialog();
				break;
			default:
				break;
			}
		}

	};


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_special, null);
		// 找id
		findViewById();
		// The dialog is shown before the first poll and stays up until a poll returns a list or a
		// null result.
		showProgressDialog();
		initView();
		return v;
	}



	private void findViewById() {
		lv_product = (ListView) v.findViewById(R.id.lv_product);
		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		tv_spec_name=(TextView) v.findViewById(R.id.tv_spec_name);
	}

	private void initView() {
		// 设置图片加载参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_background)
				.showImageForEmptyUri(R.drawable.logo_background)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Requires arguments to be set; without them getArguments() returns null and this line
		// throws.
		tv_spec_name.setText(getArguments().getString("name"));
		iv_back.setOnClickListener(this);

	}
	private void startTask() {// 开启定时任务
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Without a network the tick does nothing, and the dialog stays open until a later
				// tick gets a result.
				if (NetUtil.hasNetwork(getActivity())) {
					if (NetUtil.hasNetwork(getActivity())) {
						BaseParser<List<Special_Product>> jsonParser = new SpecProParser();
						String spec_id = getArguments().getString("spec_id");
						Log.i(getTag(), spec_id);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("spec_id", spec_id);
						RequestBean requestbean = new RequestBean(
								R.string.url_special, getActivity(), data,
								jsonParser);
						List<Special_Product> result = (List<Special_Product>) NetUtil
								.post(requestbean);

						// A null result keeps the current list and only closes the dialog.
						if (result != null) {
							Message msg = new Message();
							msg.what = GetProducts_OK;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							closeProgressDialog();
						}
					}

				}
			}

		};
		// The first run comes after 1 ms, then one every 2000 ms, until onPause cancels the timer.
		mTimer.schedule(mTask, 1, 2000);
	}

	private void stopTask() {// 关闭定时任务
		// A cancelled Timer cannot take new tasks, which is why startTask builds a new Timer on
		// every resume.
		mTimer.cancel();
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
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
	public void onResume() {
		super.onResume();
		// Polling is tied to the resumed state; onPause stops it again.
		startTask();

	}


	@Override
	public void onPause() {
		super.onPause();
		stopTask();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
				// Slides this fragment out and shows the home fragment again; findFragmentByTag
				// must find it for show() to have a fragment to show.
				ft = getFragmentManager().beginTransaction();
				HomeMainFragment homeMainFragment = (HomeMainFragment) getFragmentManager()
						.findFragmentByTag("home_main");
				ft.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				ft.remove(this).show(homeMainFragment);
				ft.commit();
			break;
		}
	}
	/**
	 * Reads products on demand, so it is only created by the handler after that field is filled.
	 * Its constructor also sets the fragment's inflater and dao, which getView and the buttons
	 * use.
	 */
	private class LvProductAdapter extends BaseAdapter {
		ViewHolder holder;

		public LvProductAdapter() {
			inflater = LayoutInflater.from(getActivity());
			dao = new CartSkuDao(getActivity());
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Special_Product getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates a fresh row on each call and ignores convertView, so every row gets its own
			// holder and listeners.
			View view = inflater.inflate(R.layout.product_item_layout, null);

			holder = new ViewHolder();
			holder.goods_price = (TextView) view
					.findViewById(R.id.tv_goods_price);
			holder.goods_price.setText(products.get(position).getPrice());

			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.goods_icon = (ImageView) view
					.findViewById(R.id.iv_goods_icon);

			holder.iv_add = (ImageView) view.findViewById(R.id.iv_add_to_shopcar);
			holder.iv_add.setFocusable(false);
			holder.iv_del = (ImageView) view.findViewById(R.id.iv_del_to_shopcar);
			holder.iv_del.setFocusable(false);
			holder.goods_num = (TextView) view.findViewById(R.id.tv_goods_num);

			// Null means the product has no cart entry; the count then keeps the layout's default
			// text.
			String count = dao.findByPid(products.get(position).getPid());
			if (count != null) {
				holder.goods_num.setText(count);
			}
			// 设置tag
			holder.goods_num.setTag(position);
			view.setTag(holder);
			ImageLoader.getInstance().displayImage(
					products.get(position).getPic(), holder.goods_icon,
					options, new SimpleImageLoadingListener());

			holder.goods_name.setText(products.get(position).getName());

			holder.iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// findViewWithTag compares tags with equals, so it finds the count TextView
					// tagged with this position among the attached rows. findViewById on that view
					// then returns the view itself, because its own id matches.
					tv_num = (TextView) lv_product.findViewWithTag(position)
							.findViewById(R.id.tv_goods_num);
					// The text must parse as a whole number; for example "2" becomes 3, and the
					// DAO is asked to store "3" with the product's id, name, picture and price.
					num = Integer.parseInt(tv_num.getText().toString());
					num = num + 1;
					prodt_id = products.get(position).getPid();
					prodt_name = products.get(position).getName();
					prodt_pic = products.get(position).getPic();
					prodt_num = String.valueOf(num);
					prodt_price = products.get(position).getPrice();

					isalter = dao.Alterdata(prodt_id, prodt_num, prodt_name,
							prodt_pic, prodt_price);
					// The shown count changes only when the DAO reports that the write succeeded.
					if (isalter) {
						tv_num.setText(prodt_num);
					}

				}
			});

			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_num = (TextView) lv_product.findViewWithTag(position)
							.findViewById(R.id.tv_goods_num);
					num = Integer.parseInt(tv_num.getText().toString());
					// A count of 0 is left alone, so minus never stores a negative count; from "1"
					// it stores "0".
					if (num > 0) {
						num = num - 1;
						prodt_num = String.valueOf(num);
						prodt_id = products.get(position).getPid();
						prodt_name = products.get(position).getName();
						prodt_pic = products.get(position).getPic();
						prodt_price = products.get(position).getPrice();

						isalter = dao.Alterdata(prodt_id, prodt_num,
								prodt_name, prodt_pic, prodt_price);
						if (isalter) {

							tv_num.setText(prodt_num);
						}

					}

				}
			});
			return view;
		}

		/**
		 * Set as each row's tag; the button listeners find the count view by its position tag
		 * instead of reading this holder.
		 */
		private final class ViewHolder {
			ImageView goods_icon;
			TextView goods_name;
			TextView goods_price;
			TextView goods_num;
			ImageView iv_add;
			ImageView iv_del;
		}
	}
}
