/*
 * Shows the products of one category, whose name and id come from the intent extras "cname" and
 * "cid", and lets the user change each product's quantity in the local cart table. A Timer,
 * started in onResume and cancelled in onPause, fetches the list off the main thread every 20
 * seconds and hands it to the handler, which installs a new adapter. Every plus or minus tap
 * writes the new count through CartSkuDao, adjusts the running total addup_price, and calls
 * isenough to enable or disable the go-to-cart button.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import ren.rrzp.domain.Product;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.ProductPaser;
import ren.rrzp.util.NetUtil;

/**
 * 商品
 * 
 * 
 */
public class ProductActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message code the polling task uses to hand a fetched product list to the handler.
	 */
	protected static final int GetProducts_OK = 10;
	private ImageView iv_back;
	private TextView tv_cname;
	private ListView lv_product;
	private LayoutInflater inflater;
	private List<Product> products;
	private TextView tv_addup_price;
	private TextView tv_gocart;
	/**
	 * Running cart total: initaddup seeds it from the saved cart rows, each plus or minus tap
	 * adjusts it, and isenough reads it to decide the go-to-cart button state.
	 */
	private BigDecimal addup_price;
	
	/**
	 * The fields from tv_num down to prodt_price hold the values of the latest plus or minus tap;
	 * every tap overwrites them and uses them only inside that listener.
	 */
	private TextView tv_num;
	private int num;
	private String prodt_id;
	private String prodt_name;
	private String prodt_num;
	private String prodt_pic;
	private String prodt_price;
	private CartSkuDao dao;
	private boolean isalter;
	private List<CartSku> cartProducts;
	private ProgressDialog progressDialog;
	
	private Timer mTimer;
	private TimerTask mTask;
	
	/**
	 * Runs on the main thread, so the list and adapter are replaced there even though the fetch
	 * runs on the timer thread; each successful poll rebuilds every row from the new list.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {	
			switch (msg.what) {
			case GetProducts_OK:
				closeProgressDialog();
				products = (List<Product>) msg.obj;
				lv_product.setAdapter(new LvProductAdapter());
				break;
			default:
				break;
			}
		};
	};
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		findViewById();
		initView();
	}

	private void findViewById(){
		lv_product = (ListView) findViewById(R.id.lv_product);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_cname= (TextView) findViewById(R.id.tv_cname);
		tv_addup_price = (TextView) findViewById(R.id.tv_addup_price);
		tv_gocart = (TextView) findViewById(R.id.tv_gocart);
	}
	
	/**
	 * The spinner shown here stays up until the first successful fetch reaches the handler. Cart
	 * rows must be loaded before initaddup, which sums them.
	 */
	private void initView(){
		showProgressDialog();
		dao = new CartSkuDao(ProductActivity.this);
		cartProducts = dao.getCartProducts();
		// The same placeholder is shown while loading, for an empty URL and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.logo_background)
		.showImageForEmptyUri(R.drawable.logo_background)
		.showImageOnFail(R.drawable.logo_background)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		tv_cname.setText(getIntent().getStringExtra("cname"));
		iv_back.setOnClickListener(this);
		lv_product.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tv_gocart.setOnClickListener(this);
		initaddup();
		isenough();
	}
	
	/**
	 * 初始化其实价格
	 */
	private void initaddup() {
		// Sums price times count over the saved cart rows and skips rows whose price is null; e.g.
		// a row priced "2.5" with count "3" adds 7.5. Both strings must be decimal text, or the
		// BigDecimal constructor throws NumberFormatException.
		addup_price = new BigDecimal(String.valueOf(0));
		for (int i = 0; i < cartProducts.size(); i++) {
			if(cartProducts.get(i).getP_price()!=null){
				BigDecimal temp = new BigDecimal(cartProducts
						.get(i).getP_price()).multiply(
						new BigDecimal(cartProducts
								.get(i).getCount()));
				addup_price = addup_price.add(temp);
			}
		}
		tv_addup_price.setText(String.valueOf(addup_price.floatValue()));
	}
	
	/**
	 * The category id from the "cid" extra is sent as "clg_id". A null result sends no message, so
	 * the previous list, or on first load the spinner, stays on screen.
	 */
	private void startTask(){
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				if(NetUtil.hasNetwork(ProductActivity.this)){
				if(NetUtil.hasNetwork(ProductActivity.this)){
					BaseParser<List<Product>> jsonParser = new ProductPaser() ;
					String cid = getIntent().getStringExtra("cid");
					HashMap<String, String> data = new HashMap<String,String>();
					data.put("clg_id", cid);
					RequestBean requestbean = new RequestBean(R.string.url_product, ProductActivity.this, data, jsonParser);
					List<Product> result = (List<Product>) NetUtil.post(requestbean);
					if (result != null) {
						Message msg = new Message();
						msg.what = GetProducts_OK;
						msg.obj = result;
						ProductActivity.this.handler.sendMessage(msg);
					}
				}
				}
			}
		};
		// Delay 0 runs the first fetch at once; after that it repeats every 20000 ms on the
		// Timer's own thread.
		mTimer.schedule(mTask, 0, 20000);
	}
	
	/**
	 * A cancelled Timer cannot be reused, which is why startTask builds a new one on every
	 * onResume.
	 */
	private void stopTask(){
		mTimer.cancel();
	}
	
	/**
	 * The button is enabled only when the total reaches 6. Below that it shows the shortfall: a
	 * total of 4.5 gives a balance of 1.5 and the text "差1.5元起送" on a grey, unclickable button.
	 */
	private void isenough(){
		if(addup_price.doubleValue()<6){
			BigDecimal balance = new BigDecimal(6).subtract(addup_price);
			tv_gocart.setText("差"+balance.toString()+"元起送");
			tv_gocart.setBackgroundColor(getResources().getColor(
					android.R.color.darker_gray));
			tv_gocart.setClickable(false);
		}else{
			tv_gocart.setClickable(true);
			tv_gocart.setText("选好了");
			tv_gocart.setBackgroundColor(getResources()
					.getColor(R.color.basecolor));
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.tv_gocart:
			// Result code 1002 tells the caller that the user chose to go to the cart.
			setResult(1002);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 数据适配器
	 * 
	 */
	private class LvProductAdapter extends BaseAdapter {
		
		/**
		 * Sets the activity's shared inflater and replaces its dao with a new one.
		 */
		public LvProductAdapter() {
			inflater = LayoutInflater.from(ProductActivity.this);
			//购物车数据库初始化
			dao = new CartSkuDao(ProductActivity.this);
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

		/**
		 * Inflates a new row on each call and fills the count from the cart table by product id;
		 * if no row is stored, the layout's own text stays.
		 */
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			 View view = inflater.inflate(R.layout.product_item_layout, null);
			 ViewHolder holder = new ViewHolder();
			 holder.goods_price =  (TextView) view.findViewById(R.id.tv_goods_price);
			 holder.goods_price.setText(products.get(position).getPrice());
			 holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			 holder.goods_icon = (ImageView) view.findViewById(R.id.iv_goods_icon);
			 holder.iv_add = (ImageView) view.findViewById(R.id.iv_add_to_shopcar);
			 holder.iv_add.setFocusable(false);
			 holder.iv_del = (ImageView) view.findViewById(R.id.iv_del_to_shopcar);
			 holder.iv_del.setFocusable(false);
			 holder.goods_num =  (TextView) view.findViewById(R.id.tv_goods_num);
			 String count = dao.findByPid(products.get(position).getId());
			 if(count!=null){
				 holder.goods_num.setText(count);
			 }
			 // Click listeners find this row's count through this tag. findViewWithTag(position)
			 // returns this TextView, and findViewById on a view returns the view itself when its
			 // id matches.
			 holder.goods_num.setTag(position);
			 view.setTag(holder);
			ImageLoader.getInstance().displayImage(products.get(position).getPic(),
					holder.goods_icon ,options, new SimpleImageLoadingListener());
			 holder.goods_name.setText(products.get(position).getName());
			 holder.iv_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Plus: a text of "2" becomes 3 and is saved through Alterdata. The label
					// changes only if Alterdata returns true, but the price is added to the total
					// either way. The current text must parse as an integer.
					tv_num = (TextView) lv_product.findViewWithTag(position)
							.findViewById(R.id.tv_goods_num);
					num = Integer.parseInt(tv_num.getText().toString());
					num += 1 ;
					prodt_id = products.get(position).getId();
					prodt_name = products.get(position).getName();
					prodt_pic = products.get(position).getPic();
					prodt_num = String.valueOf(num);
					prodt_price = products.get(position).getPrice();
					isalter = dao.Alterdata(prodt_id,prodt_num,prodt_name,prodt_pic,prodt_price);
					if(isalter){
						tv_num.setText(prodt_num);
					}
					//addup
					if(prodt_price!=null){
						BigDecimal temp = new BigDecimal(prodt_price);
						addup_price = addup_price.add(temp);
						tv_addup_price.setText(String.valueOf(addup_price));
					}
					isenough();
					
				}
			});
			 holder.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_num = (TextView) lv_product.findViewWithTag(position)
							.findViewById(R.id.tv_goods_num);
					num = Integer.parseInt(tv_num.getText().toString());
					//addup
					if(num>0){
						num -= 1 ;
						prodt_num = String.valueOf(num);
						prodt_id = products.get(position).getId();
						prodt_name = products.get(position).getName();
						prodt_pic = products.get(position).getPic();
						prodt_price = products.get(position).getPrice();
						isalter = dao.Alterdata(prodt_id,prodt_num,prodt_name,prodt_pic,prodt_price);
						if(isalter){
							tv_num.setText(prodt_num);
						}
					if(prodt_price!=null){
						BigDecimal temp = new BigDecimal(prodt_price);
						addup_price = addup_price.subtract(temp);
						tv_addup_price.setText(addup_price.toString());
					}
					}
					isenough();
				}
			});
			 // Re-evaluates the button each time a row is built.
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
	 * Reuses a single dialog instance across calls.
	 */
	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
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
		// Polling runs only while the activity is in the foreground; onPause stops it.
		startTask();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		stopTask();
	}
}
