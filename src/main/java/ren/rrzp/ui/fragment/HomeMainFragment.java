/*
 * Shows the home tab: a banner pager filled from the network, a grid of six fixed product
 * categories, four themed panels and the chosen college name. onCreateView inflates the layout and
 * binds the views. initView then starts the banner request on a new thread and wires the
 * listeners. Results and timer ticks come back through the main-thread handler. A Timer started in
 * onResume and cancelled in onPause posts a tick every five seconds to advance pageIndex, and a
 * touch drag pauses it. Category and panel clicks hide this fragment and add a detail fragment in
 * R.id.realtabcontent on the back stack.
 */
package ren.rrzp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ren.rrzp.R;
import ren.rrzp.adapter.GvCategoryAdapter;
import ren.rrzp.adapter.VpBannerAdapter;
import ren.rrzp.domain.HomeBanner;
import ren.rrzp.domain.HomeCategory;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.HomeBannerParser;
import ren.rrzp.ui.activity.SelectAreaActivity;
import ren.rrzp.util.NetUtil;

public class HomeMainFragment extends Fragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
	/**
	 * Codes read by handler: 12 advances the banner and 11 means banners arrived; handleMessage
	 * has no case for 13.
	 */
	public static final int MSG_CHANGE_PHOTO = 12;
	public static final int GetBanners_OK = 11;
	public static final int GetCATEGORIES_OK  = 13;
	// 默认配置
	private DisplayImageOptions options;
	// 布局文件
	private ViewPager vp;
	private GridView gv;
	private LinearLayout ll_college;
	private LinearLayout ll_search;
	private TextView tv_college;
	private RelativeLayout rl_spec1;
	private RelativeLayout rl_spec2;
	private RelativeLayout rl_spec3;
	private RelativeLayout rl_spec4;
	/**
	 * True between startTask and stopTask. The pager listener reads it, so a drag stops only a
	 * running timer and the idle state restarts only a stopped one.
	 */
	boolean isTaskRun;
	Timer mTimer;
	TimerTask mTask;
	/**
	 * Index of the banner to show next. Page selection sets it and each timer tick increments it.
	 * setCurrentItem resets it to 0 when it passes the end or when no banners are loaded.
	 */
	int pageIndex = 1;
	private View v;
	// 数据
	private List<HomeBanner> banners;
	private List<HomeCategory> categories;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			
			case GetBanners_OK:

				// Reached once the background request has stored a non-null list in banners. The
				// adapter and page listener are attached only then, so before the first load the
				// pager has no adapter.
				vp.setAdapter(new VpBannerAdapter(getActivity(), options, banners));
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps the timer in step with swipes, so the next tick moves on from the
						// page the user left.
						pageIndex = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						
						// A finished swipe resyncs and restarts auto-play from the current page.
						// Starting a drag cancels it, so the timer does not move the page under
						// the finger.
						if (state == ViewPager.SCROLL_STATE_IDLE && !isTaskRun) {
							setCurrentItem();
							startTask();
						} else if (state == ViewPager.SCROLL_STATE_DRAGGING && isTaskRun) {
							stopTask();
						}
					}
				});
				break;
			case MSG_CHANGE_PHOTO:
				pageIndex++;
				setCurrentItem();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Taken in onCreate and used for the transactions in onItemClick and gotoSpec.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;
	private SharedPreferences spfs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_home_main, null);
		findViewById();
		initView();
		return v;

	}

	/**
	 * findViewById
	 */
	private void findViewById() {
		
		//布局文件
		vp = (ViewPager) v.findViewById(R.id.vp_banner);
		gv = (GridView) v.findViewById(R.id.gv_category);
		ll_college = (LinearLayout) v.findViewById(R.id.ll_college);
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);
		tv_college = (TextView) v.findViewById(R.id.tv_college);
		rl_spec1 = (RelativeLayout) v.findViewById(R.id.rl_spec1);
		rl_spec2 = (RelativeLayout) v.findViewById(R.id.rl_spec2);
		rl_spec3 = (RelativeLayout) v.findViewById(R.id.rl_spec3);
		rl_spec4 = (RelativeLayout) v.findViewById(R.id.rl_spec4);
	}

	/**
	 * initView
	 */
	private void initView() {
		
		// Shared by the banner and category adapters: stub, empty and error drawables for each
		// loading state, memory and disk caching, and RGB_565, which uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		//请求数据
		new Thread(new GetBannersTask()).start();
		
		// The college is read from the private "rrzp" preferences. When it is absent, the picker
		// opens at once with request code 1; the ll_college tap uses 0.
		spfs = getActivity().getSharedPreferences("rrzp", getActivity().MODE_PRIVATE);
		String college = spfs.getString("college", "");
		//如果未记录大学
		if(college.isEmpty()){
			Intent intent = new Intent(getActivity(), SelectAreaActivity.class);
			startActivityForResult(intent, 1);
		}else{
			setcollege(spfs.getString("college", ""));
		}
		ll_college.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		rl_spec1.setOnClickListener(this);
		rl_spec2.setOnClickListener(this);
		rl_spec3.setOnClickListener(this);
		rl_spec4.setOnClickListener(this);
		setCategories();
		gv.setAdapter(new GvCategoryAdapter(getActivity(), categories, options));
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(this);
		vp.setCurrentItem(0);

	}
	
	public void setcollege(String college){
		tv_college.setText(college);
	}
	/* 商品类目 */
	private void setCategories() {
		
		categories = new ArrayList<HomeCategory>();
		HomeCategory c1 = new HomeCategory("01","休闲零食","drawable://" + R.drawable.category1);
		HomeCategory c2 = new HomeCategory("02","方便速食","drawable://" + R.drawable.category2);
		HomeCategory c3 = new HomeCategory("03","糖果甜点","drawable://" + R.drawable.category3);
		HomeCategory c4 = new HomeCategory("04","饮料酒水","drawable://" + R.drawable.category4);
		HomeCategory c5 = new HomeCategory("05","牛奶乳品","drawable://" + R.drawable.category5);
		HomeCategory c6 = new HomeCategory("06","生活用品","drawable://" + R.drawable.category6);
		categories.add(c1);
		categories.add(c2);
		categories.add(c3);
		categories.add(c4);
		categories.add(c5);
		categories.add(c6);
	}
	
	//让banner滚起来~\(≥▽≤)/~啦啦啦
	private void startTask(){
		isTaskRun = true;
		// A new Timer is built on each call because a cancelled Timer cannot be scheduled again.
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread. It only posts MSG_CHANGE_PHOTO, so the counter
				// and the ViewPager are changed only from handleMessage on the main thread.
				Message msg = new Message();
				msg.what = MSG_CHANGE_PHOTO;
				handler.sendMessage(msg);
			}
		};
		// timerTask调度 (在开始前延时2s，间隔5s)
		mTimer.schedule(mTask, 2000, 5000);
	};
	
	//切换到当前页
	private void setCurrentItem(){
		// pageIndex wraps here after the last banner. With four banners, page 3 is bumped to 4 by
		// the timer and shown as page 0.
		if (banners == null || pageIndex >= banners.size()) {
			pageIndex = 0;
		}
		vp.setCurrentItem(pageIndex, false);
	};
	
	private void stopTask(){
		isTaskRun = false;
		// Cancelling ends all future ticks of this Timer, so startTask must build a new one before
		// auto-play can resume.
		mTimer.cancel();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The item is a HomeCategory from setCategories. Its id goes in as "clg_id" and its name
		// as "name", and ProductFragment reads both for its request and title.
		HomeCategory cate = (HomeCategory) parent.getItemAtPosition(position);
		String id1 = cate.getId();
		String name = cate.getName();
		
		
		ProductFragment productFragment = new ProductFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("clg_id", id1);
		productFragment.setArguments(bundle);
		ft = fm.beginTransaction();
		// Hiding rather than replacing keeps this fragment and its views alive under the product
		// list. The back stack entry lets Back undo the hide and the add.
		ft.hide(this).add(R.id.realtabcontent, productFragment).addToBackStack(null).commit();
	}

	
	
	
	
	private class GetBannersTask implements Runnable{
		
		@Override
		public void run() {
			// Runs off the main thread. With no network, or when NetUtil.get returns null, no
			// message is sent and the pager stays without an adapter.
			if(NetUtil.hasNetwork(getActivity())){
				
				BaseParser<List<HomeBanner>> jsonParser = new HomeBannerParser();
				RequestBean<List<HomeBanner>> requestbean = new RequestBean<List<HomeBanner>>(
						R.string.url_banner, getActivity(), null, jsonParser);
				banners = NetUtil.get(requestbean);
				if (banners != null) {
					Message msg = new Message();
					msg.what = GetBanners_OK;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_college:
			Intent intent = new Intent(getActivity(), SelectAreaActivity.class);
			startActivityForResult(intent, 0);
			//切换动画
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.rl_spec1:
			// Each panel passes a fixed theme id, "10" to "13", and a title to SpecialFragment
			// through gotoSpec.
			gotoSpec("10","一元专区");
			break;
		case R.id.rl_spec2:
			gotoSpec("11","经典味道");
			break;
		case R.id.rl_spec3:
			gotoSpec("12","麻辣专区");
			break;
		case R.id.rl_spec4:
			gotoSpec("13","男生勿点");
			break;
		default:
			break;
		}
	}
	//跳转到各主题
	private void gotoSpec(String spec_id,String name){
		SpecialFragment specialFragment = new SpecialFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("spec_id", spec_id);
		specialFragment.setArguments(bundle);
		ft = fm.beginTransaction();
		ft.hide(this).add(R.id.realtabcontent, specialFragment).addToBackStack(null).commit();
	}
	
	
	
	// 接收从选择大学界面返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker returns without an intent. Either request code shows the
		// chosen "college".
		if (data != null) {
			Log.i(getTag(), data.getStringExtra("college"));
			setcollege(data.getStringExtra("college"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resyncs before starting the timer. If banners have not loaded yet, setCurrentItem resets
		// pageIndex to 0.
		setCurrentItem();
		startTask();
	}
	@Override
	public void onPause() {
		super.onPause();	
		// Stops the ticks while the fragment is not resumed; onResume starts a fresh Timer.
		stopTask();
	}
	

}
