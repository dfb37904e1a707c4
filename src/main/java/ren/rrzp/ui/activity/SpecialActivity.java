/*
 * Lists the products of one subcategory, taken from the "spec_id" extra, with plus and minus
 * buttons that write quantities to the cart database. A running cart total decides when the
 * checkout button unlocks. In onCreate a progress dialog is shown, the total is computed from the
 * stored cart rows, and the button state is set. While the activity is resumed, a Timer fetches
 * the product list every 2 seconds and posts it to the main-thread handler, which closes the
 * dialog and installs a fresh adapter. Each plus or minus click updates the row count, the
 * database, the total and the button, and the button returns result 1002.
 */
package ren.rrzp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ren.rrzp.R;
import ren.rrzp.db.dao.CartSkuDao;
import ren.rrzp.domain.CartSku;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.Special_Product;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.SpecProParser;
import ren.rrzp.util.NetUtil;

/**
 * 该类需要从分类列表界面跳过来，需要从分类列表界面获得分类名，用于显示在标题，
 * 同时需要获得每一分类的小分(Spec_id)类来获取改商品的每一款商品
 */
public class SpecialActivity extends Activity implements View.OnClickListener {

	private ListView lv_product;
	private ImageView iv_back;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private List<Special_Product> products;
	/**
	 * Code for a message whose obj carries the fetched product list.
	 */
	protected static final int GetProducts_OK = 10;
	private ProgressDialog progressDialog;
	/**
	 * Created in each onResume and cancelled in onPause, so polling runs only while the activity
	 * is in the foreground.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	private TextView tv_num;
	private CartSkuDao dao;
	private String prodt_num;
	private String prodt_id;
	private String prodt_name;
	private String prodt_price;
	private String prodt_pic;
	private boolean isalter;
	private TextView tv_cname;
	private TextView tv_addup_price;
	/**
	 * Starts from the stored cart rows in initaddup and then moves by one unit price per plus or
	 * minus click.
	 */
	private BigDecimal addup_price;
	private TextView tv_gocart;
	private int num;
	private List<CartSku> cartProducts;

	/**
	 * Runs on the UI thread; every successful poll replaces products and sets a new adapter, which
	 * redraws the list every 2 seconds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GetProducts_OK:
				closeProgressDialog();// 取消加载对话框
				products = (List<Special_Product>) msg.obj;
				lv_product.setAdapter(new LvProductAdapter());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		findViewById();
		initView();
	}

	private void findViewById() {
		lv_product = (ListView) findViewById(R.id.lv_product);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_addup_price = (TextView) findViewById(R.id.tv_addup_price);
		tv_gocart= (TextView) findViewById(R.id.tv_gocart);
	}

	private void initView() {
		showProgressDialog();// 弹出加载对话框

		dao = new CartSkuDao(this);
		// These stored rows are used only to compute the starting total.
		cartProducts = dao.getCartProducts();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_background)
				.showImageForEmptyUri(R.drawable.logo_background).showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		tv_cname.setText(getIntent().getStringExtra("cname"));

		iv_back.setOnClickListener(this);

		// 先设置监听，避免setOnClickListener覆盖isenough中设置的不可点击状态
		tv_gocart.setOnClickListener(this);
		// initaddup has to run before isenough, because isenough reads addup_price.
		initaddup();
		isenough();
		
	}

	private void initaddup() {
		// Sums price times count over the cart rows and skips rows with a null price; for example,
		// rows 2.5×2 and 1×3 give 5.0+3 = 8.0.
		addup_price = new BigDecimal(String.valueOf(0));
		for (int i = 0; i <cartProducts.size(); i++) {
			if (cartProducts.get(i).getP_price() != null) {
				BigDecimal temp = new BigDecimal(cartProducts.get(i).getP_price())
						.multiply(new BigDecimal(cartProducts.get(i).getCount()));
				addup_price = addup_price.add(temp);
			}
		}
		tv_addup_price.setText(String.valueOf(addup_price.floatValue()));
	}
	

	/**
	 * @Title: startTask
	 * @Description: 轮询开始
	 */
	private void startTask() {

		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override  
            public void run() { 
				if (NetUtil.hasNetwork(SpecialActivity.this)) {
					if (NetUtil.hasNetwork(SpecialActivity.this)) {
						BaseParser<List<Special_Product>> jsonParser = new SpecProParser();
						// The subcategory id is read again from the launching intent on every run.
						Intent intent = getIntent();// 得到分类里的小分类ID
						String spec_id = intent.getStringExtra("spec_id");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("spec_id", spec_id);
						RequestBean requestbean = new RequestBean(R.string.url_special,
								SpecialActivity.this, data, jsonParser);
						// 通过网络请求数据
						List<Special_Product> result = (List<Special_Product>) NetUtil.post(requestbean);
						if (result != null) {
							// 发送消息
							Message msg = new Message();
							msg.what = GetProducts_OK;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							// A null result only closes the dialog; the current list stays.
							closeProgressDialog();// 取消加载对话框
						}
					}
				}
			}
		};
		// The first run comes after 1 ms, then every 2000 ms.
		mTimer.schedule(mTask, 1, 2000);
	}

	/**
	 * @Title: stopTask
	 * @Description: 轮询停止
	 */
	private void stopTask() {
		// Cancelling discards the timer; the next onResume creates a new one.
		mTimer.cancel();
	}

	private class LvProductAdapter extends BaseAdapter {
		ViewHolder holder;

		public LvProductAdapter() {
			inflater = LayoutInflater.from(SpecialActivity.this);
			// Replaces the dao field with a new instance bound to this activity.
			dao = new CartSkuDao(SpecialActivity.this);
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

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. The count view is tagged with its position so
			// that the click handlers can find the row again with findViewWithTag.
			View view = inflater.inflate(R.layout.product_item_layout, null);
			holder = new ViewHolder();
			holder.goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
			holder.goods_price.setText(products.get(position).getPrice());
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.goods_icon = (ImageView) view.findViewById(R.id.iv_goods_icon);
			holder.iv_add = (ImageView) view.findViewById(R.id.iv_add_to_shopcar);
			holder.iv_add.setFocusable(false);
			holder.iv_del = (ImageView) view.findViewById(R.id.iv_del_to_shopcar);
			holder.iv_del.setFocusable(false);

			holder.goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
			// The stored count for this product id; with no cart row, the layout's default text is
			// kept.
			String count = dao.findByPid(products.get(position).getPid());
			if (count != null) {
				holder.goods_num.setText(count);
			}
			holder.goods_num.setTag(position);
			view.setTag(holder);
			ImageLoader.getInstance().displayImage(products.get(position).getPic(), holder.goods_icon, options,
					new SimpleImageLoadingListener());
			holder.goods_name.setText(products.get(position).getName());

			holder.iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				// 每点击一次加号数量自动加一
				public void onClick(View v) {
					// The row is looked up again at click time and the shown count parsed; "2"
					// becomes 3 here.
					tv_num = (TextView) lv_product.findViewWithTag(position).findViewById(R.id.tv_goods_num);

					num = Integer.parseInt(tv_num.getText().toString());

					num = num + 1;
					prodt_id = products.get(position).getPid();
					prodt_name = products.get(position).getName();
					prodt_pic = products.get(position).getPic();
					prodt_num = String.valueOf(num);
					prodt_price = products.get(position).getPrice();
					// 调用Alterdata更改数据库中数据
					isalter = dao.Alterdata(prodt_id, prodt_num, prodt_name, prodt_pic, prodt_price);
					if (isalter) {
						tv_num.setText(prodt_num);
					}
					// 添加到购物车的商品总价格
					if (prodt_price != null) {
						// Adds one unit price, e.g. a total of 4.5 plus 2.0 gives 6.5, which makes
						// isenough unlock the button.
						BigDecimal temp = new BigDecimal(prodt_price);
						addup_price = addup_price.add(temp);
						tv_addup_price.setText(String.valueOf(addup_price));
					}
					isenough();
				}
			});
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				// 每点击一次减号数量自动减一
				public void onClick(View v) {
					tv_num = (TextView) lv_product.findViewWithTag(position).findViewById(R.id.tv_goods_num);

					num = Integer.parseInt(tv_num.getText().toString());
					// At zero nothing is written or subtracted, so the count never goes below 0.
					if (num > 0) {
						num = num - 1;
						prodt_num = String.valueOf(num);
						prodt_id = products.get(position).getPid();
						prodt_name = products.get(position).getName();
						prodt_pic = products.get(position).getPic();
						prodt_price = products.get(position).getPrice();
						// 调用Alterdata更改数据库中数据
						isalter = dao.Alterdata(prodt_id, prodt_num, prodt_name, prodt_pic, prodt_price);
						if (isalter) {
							tv_num.setText(prodt_num);
						}
						// 更新购物车中商品总价格
						if (prodt_price != null) {
							BigDecimal temp = new BigDecimal(prodt_price);
							// Subtracts one unit price from the total.
							addup_price = addup_price.subtract(temp);
							tv_addup_price.setText(addup_price.toString());
						}
					}
					isenough();
				}
			});
			
			// Also refreshes the button state each time a row is built.
			isenough();
			return view;
		}

		private final class ViewHolder {
			TextView goods_price;
			TextView goods_name;
			ImageView goods_icon;
			ImageView iv_add;
			ImageView iv_del;
			TextView goods_num;
		}
	}

	/**
	 * @Title: showProgressDialog
	 * @Description: 加载对话框
	 */
	protected void showProgressDialog() {
		// The dialog is created once and reused on later calls.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(
					SpecialActivity.this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	/*
	 * 取消对话框
	 */protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/*
	 * 每次调用时都开始轮询查询数据
	 */@Override
	public void onResume() {
		super.onResume();
		startTask();
	}

	/*
	 * 不使用时停止轮询
	 */@Override
	public void onPause() {
		super.onPause();
		stopTask();
	}

	/**
	 * @Description: 返回键
	 */@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			// 动画效果
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.tv_gocart:
			// Callers see result code 1002 when the user proceeds to the cart.
			setResult(1002);
			finish();
			break;
		}
	}

	/**
	 * 购物车中的总价达到6元才允许起送
	 */
	private void isenough() {
		// Below 6, the button shows the shortfall, turns grey and cannot be clicked; e.g. a total
		// of 4.5 gives a balance of 1.5 and the text "差1.5元起送".
		if (addup_price.doubleValue() < 6.0) {
			BigDecimal balance = new BigDecimal(6.0).subtract(addup_price);
			tv_gocart.setText("差" + balance.toString() + "元起送");
			tv_gocart.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			tv_gocart.setClickable(false);
		}else{
			tv_gocart.setClickable(true);
			tv_gocart.setText("选好了");
			tv_gocart.setBackgroundColor(getResources().getColor(R.color.basecolor));
		} 
	}

}
