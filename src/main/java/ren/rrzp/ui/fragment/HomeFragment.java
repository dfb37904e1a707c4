/*
 * Builds the home screen: a banner ViewPager filled from the network, a fixed grid of six
 * categories, and tiles that open special-offer lists. A background thread fetches the banners,
 * and a Handler on the fragment's thread installs the pager adapter and page listener once
 * GetBanners_OK arrives. Auto-paging uses a Timer that posts MSG_CHANGE_PHOTO, and the handler
 * then advances pageIndex. onResume starts the timer and onPause stops it; a drag stops it and the
 * idle state restarts it. Category and tile clicks start activities that carry ids and names as
 * extras.
 */
package ren.rrzp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import ren.rrzp.ui.activity.ProductActivity;
import ren.rrzp.ui.activity.SpecialActivity;
import ren.rrzp.util.NetUtil;

public class HomeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Message codes shared by the background senders and the handler.
	 */
	public static final  int GetBanners_OK=11;
	public static final int GetCATEGORIES_OK =13;
	public static final int MSG_CHANGE_PHOTO = 12;
	//广告条自动翻页
	int pageIndex = 1;
	/**
	 * isTaskRun stops the scroll listener from starting a second timer while one is running.
	 * pageIndex is written on the main thread only.
	 */
	boolean isTaskRun;
    /**
     * startTask makes a new Timer and task each time, because a cancelled Timer cannot be
     * scheduled again.
     */
    TimerTask mTask;
    Timer mTimer;
    
    private View rootView;
    private ViewPager vp;
    private List<HomeBanner> banners;
    private List<HomeCategory> categories;
    private GridView gv;
    private DisplayImageOptions options;
    private LinearLayout ll_college,ll_search;
    private TextView tv_college;
    private ImageView iv_express;
    private RelativeLayout rl_spec1,rl_spec2,rl_spec3,rl_spec4;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_main,null);
		findViewById();
		initView();
		return rootView;
	}

	private void findViewById() {
		vp = (ViewPager) rootView.findViewById(R.id.vp_banner);
		gv = (GridView) rootView.findViewById(R.id.gv_category);
		ll_college=(LinearLayout)rootView.findViewById(R.id.ll_college);
		ll_search=(LinearLayout)rootView.findViewById(R.id.ll_search);
		tv_college=(TextView)rootView.findViewById(R.id.tv_college);
		iv_express=(ImageView)rootView.findViewById(R.id.iv_express);
		rl_spec1=(RelativeLayout)rootView.findViewById(R.id.rl_spec1);
		rl_spec2=(RelativeLayout)rootView.findViewById(R.id.rl_spec2);
		rl_spec3=(RelativeLayout)rootView.findViewById(R.id.rl_spec3);
		rl_spec4=(RelativeLayout)rootView.findViewById(R.id.rl_spec4);
	}

	/**
	 * options must be built before the banner thread starts, because the handler passes it to
	 * VpBannerAdapter.
	 */
	private void initView() {
		//初始化图片加载配置
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		//获取轮播
		new Thread(new GetBannersTask()).start();
		ll_college.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		rl_spec1.setOnClickListener(this);
		rl_spec2.setOnClickListener(this);
		rl_spec3.setOnClickListener(this);
		rl_spec4.setOnClickListener(this);
		iv_express.setOnClickListener(this);
		setCategories();
		gv.setAdapter(new GvCategoryAdapter(getActivity(),categories, options));
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(this);
		vp.setCurrentItem(0);
	}

	/**
	 * Public setter for the college label; it works only after onCreateView has assigned
	 * tv_college.
	 */
	public void setcollege(String text){
		tv_college.setText(text);
	}
	
	private void setCategories() {
		categories=new ArrayList<HomeCategory>();
		HomeCategory category1=new HomeCategory("01", "休闲零食", "drawable://" + R.drawable.category1);
		HomeCategory category2=new HomeCategory("02", "方便速食", "drawable://" + R.drawable.category2);
		HomeCategory category3=new HomeCategory("03", "糖果甜点", "drawable://" + R.drawable.category3);
		HomeCategory category4=new HomeCategory("04", "饮料酒水", "drawable://" + R.drawable.category4);
		HomeCategory category5=new HomeCategory("05", "牛奶乳品", "drawable://" + R.drawable.category5);
		HomeCategory category6=new HomeCategory("06", "生活用品", "drawable://" + R.drawable.category6);
		categories.add(category1);
		categories.add(category2);
		categories.add(category3);
		categories.add(category4);
		categories.add(category5);
		categories.add(category6);
	}

	/**
	 * Runs off the main thread and stores the result in the banners field before signalling the
	 * handler. With no network or a null result, no message is sent, so the pager stays empty and
	 * setCurrentItem keeps resetting pageIndex to 0.
	 */
	private class GetBannersTask implements Runnable{
		@Override
		public void run() {
			if(NetUtil.hasNetwork(getActivity())){
				BaseParser<List<HomeBanner>> jsonParser = new HomeBannerParser(); 
				RequestBean requestbean = new RequestBean(R.string.url_banner,getActivity(),null, jsonParser);
				banners = (List<HomeBanner>) NetUtil.get(requestbean);
				if(banners!=null){
					Message msg=new Message();
					msg.what=GetBanners_OK;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the fragment, and it handles messages from both the loader thread and the timer
	 * there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetBanners_OK:
				// 填充页面
				vp.setAdapter(new VpBannerAdapter(getActivity(),options,banners));
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					@Override
					public void onPageScrollStateChanged(int state) {
						 // Coming back to idle with no timer running resyncs the page and restarts
						 // the timer. Starting a drag while the timer runs stops it, so an
						 // automatic flip cannot interrupt the user's swipe.
						 if (state == ViewPager.SCROLL_STATE_IDLE && !isTaskRun){
		                     setCurrentItem();
		                     startTask();
						 }else if(state==ViewPager.SCROLL_STATE_DRAGGING && isTaskRun){
		                     stopTask();
						 }
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
					}

					@Override
					public void onPageSelected(int index) {
						 // Keeps pageIndex in step with manual swipes, so the next timer tick
						 // continues from the page the user left.
						 pageIndex = index;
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
	
	//下面代码实现广告条自动翻页
	   private void startTask() {  
		   isTaskRun = true;
		   mTimer = new Timer();
		   mTask = new TimerTask()  {  
		            public void run() {  
		                // Runs on the timer thread. The counter and the page change in the handler.
		                Message msg = new Message();  
		                msg.what = MSG_CHANGE_PHOTO;  
		                handler.sendMessage(msg);  
		            }  
		        };  
		    // The first tick comes after 2000 ms, then one every 5000 ms.
		    mTimer.schedule(mTask, 2000, 5000);   
		}  
   
	   private void setCurrentItem() {  
		   // Wraps to 0 after the last banner, so four banners cycle 1, 2, 3, 0, 1. For example,
		   // the timer raises 3 to 4, which is shown as page 0.
		   if(banners==null||pageIndex>=banners.size()){
			   pageIndex=0;
		   }
		   // false jumps straight to the page with no smooth-scroll animation.
		   vp.setCurrentItem(pageIndex,false);  
		}  
   
		/**
		 * Cancelling discards the timer and its scheduled task. The next startTask builds fresh
		 * ones.
		 */
		private void stopTask() {  
			isTaskRun = false;  
		    mTimer.cancel();  
		}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// The cast requires the grid adapter's getItem to return a HomeCategory.
		HomeCategory category=(HomeCategory) adapterView.getItemAtPosition(i);
		String cid=category.getId();
		String cname=category.getName();
		Intent intent=new Intent(getActivity(),ProductActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("cname", cname);
		startActivityForResult(intent, 1002);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Each tile maps to a fixed spec id from "10" to "14" and a title, which are passed to
	 * SpecialActivity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_spec1:
			gotoSpec("10", "一元专区");
			break;
		case R.id.rl_spec2:
			gotoSpec("11", "经典味道");
			break;
		case R.id.rl_spec3:
			gotoSpec("12", "麻辣专区");
			break;
		case R.id.rl_spec4:
			gotoSpec("13", "男生勿点");
			break;
		case R.id.iv_express:
			gotoSpec("14", "快递代取");
			break;
		}
	}
	
	private void gotoSpec(String spec_id,String cname) {
		Intent intent=new Intent(getActivity(),SpecialActivity.class);
		intent.putExtra("spec_id", spec_id);
		intent.putExtra("cname", cname);
		startActivityForResult(intent, 1002);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onResume() {
		super.onResume();
		setCurrentItem();
        startTask(); 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer so it does not keep posting page changes while the fragment is paused.
		stopTask(); 
	}
	
}
