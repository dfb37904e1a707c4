/*
 * Lets the user pick a college, with the colleges grouped by city. On creation, two worker threads
 * run at the same time: one fetches the colleges for the starting city id "001" and one fetches
 * the city list. Each stores its result in a field and posts a code to the main-thread handler,
 * which then builds the matching adapter. Tapping the city label opens a popup list of cities, and
 * choosing one refetches the colleges for that city. Choosing a college saves it in the "rrzp"
 * preferences, returns its name with result code 1001 and finishes the activity.
 */
package ren.rrzp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

import ren.rrzp.R;
import ren.rrzp.adapter.LvCollegeAdapter;
import ren.rrzp.domain.Area;
import ren.rrzp.domain.City;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.AreaPaser;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.CityParser;
import ren.rrzp.util.NetUtil;

public class SelectAreaActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView tv_city;
	private ListView lv_city;
	private ListView lv_college;
	private ImageView iv_title_back;
	/**
	 * Message codes posted by the worker threads; the handler uses them to decide which list gets
	 * a new adapter.
	 */
	public static final int GETCITYS_OK = 11;
	public static final int GETAREAS_OK = 12;
	private LayoutInflater inflater;
	private List<City> cities;
	private List<Area> areas;
	private PopupWindow popupWindow;
	private boolean isfirst;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 * Adapters are attached only here because the worker threads must not touch views; the lists
	 * reach it through the cities and areas fields, not through the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETCITYS_OK:
				lv_city.setAdapter(new LvCityAdapter());
				break;
			case GETAREAS_OK:
				LvCollegeAdapter adapter = new LvCollegeAdapter(areas, SelectAreaActivity.this, options);
				lv_college.setAdapter(adapter);
				break;
			}
		};
	};
	/**
	 * Sent as the only parameter of the college request; replaced by the picked city's id before
	 * each refetch.
	 */
	private String city_id;
	private String college;
	private View popupView;
	private DisplayImageOptions options;
	private SharedPreferences spfs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectarea);
		findViewById();
		initView();
	}

	private void findViewById() {
		// The city list lives in the popup layout, not in the activity's content view, so it must
		// be looked up from popupView.
		popupView = View.inflate(this, R.layout.popmenu_city, null);
		tv_city = (TextView) findViewById(R.id.tv_city);
		lv_city = (ListView) popupView.findViewById(R.id.lv_city);
		lv_college = (ListView) findViewById(R.id.lv_college);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		//判断是否是第一次进入应用
		isfirst = false;
		// When the "isfirst" extra is true, the back arrow is hidden and onBackPressed refuses to
		// leave until a college is chosen.
		if (!getIntent().equals(null)) {
			isfirst =getIntent().getBooleanExtra("isfirst", false);
			if(isfirst){
				iv_title_back.setVisibility(View.GONE);
			}
		}

		// These options are passed to LvCollegeAdapter by the handler, so they are built before
		// the college thread is started.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource or drawable
				.showImageForEmptyUri(R.drawable.logo_background) // resource or drawable
				.showImageOnFail(R.drawable.logo_background) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		city_id="001";
		// Both requests run concurrently and finish in any order; each sets only its own list's
		// adapter.
		new Thread(new GetAreasTask()).start();
		new Thread(new getCitysTask()).start();

		//学校保存
		spfs= getSharedPreferences("rrzp", MODE_PRIVATE);

		//创建窗体
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		tv_city.setOnClickListener(this);
		lv_city.setOnItemClickListener(this);
		lv_college.setOnItemClickListener(this);
		iv_title_back.setOnClickListener(this);
	}

	/**
	 * Only the what code is carried; the fetched data travels through the activity fields.
	 */
	private void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	public void showAsDropDown(View v) {
		// 它有多个重载的方法来实现，我们这里只需要弹出在选择城市的Button下面即可
		popupWindow.showAsDropDown(v, 0, this.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		// Focus and outside-touch are set after showing, and update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long ItemId) {
		Log.i(this.getPackageName(), v.getId() + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// One listener serves both lists, so the parent list's id selects the branch.
		switch (parent.getId()) {
		case R.id.lv_city:	
			popupWindow.dismiss();
			tv_city.setText(cities.get(position).getCity());
			// LvCityAdapter.getItem returns the city id string rather than the City, hence the
			// String cast.
			city_id=(String) parent.getItemAtPosition(position);
			new Thread(new GetAreasTask()).start();
			break;
		case R.id.lv_college:
			Area area = (Area) parent.getItemAtPosition(position);
			college = area.getCollege();
			String college_id = area.getCollege_id();
			// An empty college name saves nothing and sets no result, but the activity still
			// finishes below.
			if (!college.isEmpty()) {
				spfs.edit().clear().clear();
				SharedPreferences.Editor editor = spfs.edit();
				editor.putString("college", college);
				editor.putString("college_id", college_id);
				editor.commit();
				// 添加意図传值
				Intent data = new Intent();
				data.putExtra("college", college);
				// Callers read result code 1001 together with the "college" extra.
				setResult(1001, data);
			}
			// 结束当前activity
			finish();
			break;
		}
	}

	//城市
	private class LvCityAdapter extends BaseAdapter {
		/**
		 * Sets the outer inflater field, which getView relies on.
		 */
		public LvCityAdapter() {
			inflater = LayoutInflater.from(SelectAreaActivity.this);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			City city = cities.get(position);
			// Returns the id, which is what onItemClick stores as city_id.
			return city.getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			
			// Recycled rows keep their ViewHolder in the tag, so only new rows are inflated and
			// searched.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lv_city_item, null);
				holder= new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.tv_city_item);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(cities.get(position).getCity());
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
		}
	}

	/**
	 * 
	 * @param view
	 *            按钮view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_back:
			finish();
			// Called after finish() so that the closing uses a slide-right animation.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.tv_city:
			showAsDropDown(view);
			break;
		default:
			break;
		}

	}

	//获取学校线程
	private class GetAreasTask implements Runnable {

		@Override
		public void run() {
			// Any exception is swallowed, and the college list keeps whatever adapter it had.
			try {
				// 首先检查网络
				if (NetUtil.hasNetwork(SelectAreaActivity.this)) {
					BaseParser<List<Area>> jsonParser = new AreaPaser();
					final RequestBean requestbean = new RequestBean();
					requestbean.context = SelectAreaActivity.this;
					// 设置解析器
					requestbean.jsonParser = jsonParser;
					requestbean.requestUrl = R.string.url_area;
					HashMap<String, String> data = new HashMap<>();
					data.put("city_id", city_id);
					requestbean.requestDataMap = data;
					Log.i(getPackageName(),city_id);
					// 通过网络请求数据
					areas = (List<Area>) NetUtil.post(requestbean);
					if (areas != null) {
						// 发送消息
						sendMessage(GETAREAS_OK);
					}
				}
			} catch (Exception e) {
			}
		}

	}

	private class getCitysTask implements Runnable {

		@Override
		public void run() {
			try {
				// 首先检查网络
				if (NetUtil.hasNetwork(SelectAreaActivity.this)) {
					BaseParser<List<City>> jsonParser = new CityParser();
					// The city request is a GET with no parameters.
					RequestBean requestbean = new RequestBean(R.string.url_city, SelectAreaActivity.this, null, jsonParser);
					// 通过网络请求数据
					cities = (List<City>) NetUtil.get(requestbean);
					if (cities != null) {
						// 发送消息
						sendMessage(GETCITYS_OK);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 当点击返回键时执行的操作，覆盖此方法，执行一定的操作
	 */
	@Override
	public void onBackPressed() {
		// Blocks leaving on first launch; the back arrow is already hidden in that case.
		if(isfirst){
			Toast.makeText(this, "请先选择学校", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
}
