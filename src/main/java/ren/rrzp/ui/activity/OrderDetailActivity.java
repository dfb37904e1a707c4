/*
 * Shows one order's details and keeps them fresh while the screen is visible. onResume starts a
 * Timer whose task, every 10 seconds when a network is present, posts the "orderid" intent extra
 * to the order-detail URL. It stores the parsed Order in a field shared with the main thread and
 * signals the Handler, which fills the product list and text views and dismisses the loading
 * dialog. onPause cancels the timer, and each resume builds a new Timer and task.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ren.rrzp.R;
import ren.rrzp.adapter.LvOrderProductAdapter;
import ren.rrzp.domain.Order;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.OrderParser;
import ren.rrzp.util.NetUtil;

/** 订单详情界面 */

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code the timer task sends once an order has been fetched; the handler ignores every
	 * other code.
	 */
	protected static final int GETORDERPRODUCT_OK = 10;
	/**
	 * Replaced on every startTask call; stopTask cancels it, and a cancelled Timer cannot be
	 * scheduled again, so each resume needs a new one.
	 */
	Timer mTimer;
	TimerTask mTask;
	// 控件
	private ListView lv_list;
	private ImageView iv_back;
	private TextView tv_orderid;
	private TextView tv_ordertime;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_status;
	private TextView tv_status_content;
	// 数据
	private Order order;
	// 对话框
	private ProgressDialog progressDialog;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; it reads the
	 * order field written by the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETORDERPRODUCT_OK:
				// 获取listview数据
				lv_list.setAdapter(new LvOrderProductAdapter(
						OrderDetailActivity.this, order.getOrderproducts()));
				tv_orderid.setText(order.getOrderid());
				tv_ordertime.setText(order.getOrdertime().toString());
				tv_address.setText(order.getAddress());
				tv_phone.setText(order.getPhone());
				// Status 0 to 3 map to submitted, delivering, completed and cancelled; cancelled
				// leaves the detail text unchanged, and other values leave both views as they
				// were.
				switch (order.getStatus()) {
				case 0:
					tv_status.setText("订单提交");
					tv_status_content.setText("您已提交订单,请耐心等待后台人员确认,我们将以最快的速度确认您的订单");
					break;
				case 1:
					tv_status.setText("配送中");
					tv_status_content.setText("物流员正在拼命赶往您宿舍的途中,绝不让用户多等一分钟");
					break;
				case 2:
					tv_status.setText("交易完成");
					tv_status_content.setText("您对本次服务满意吧,感谢您的使用,欢迎再次使用HI购");
					break;
				case 3:
					tv_status.setText("订单取消");
					break;
				default:
					break;
				}

				// Every later successful poll calls this again after the dialog is already gone.
				closeProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// 控件初始化
		findViewById();
		// 事件初始化
		initView();
	}

	/** 控件初始化 */
	private void findViewById() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status_content = (TextView) findViewById(R.id.tv_status_content);
	}

	/** 控件数据和事件初始化 */
	private void initView() {
		// The dialog stays up until the first successful fetch reaches the handler.
		showProgressDialog();
		lv_list.setDividerHeight(0);
		iv_back.setOnClickListener(this);
	}

	/** 定时更新数据 */
	private void startTask() {
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// Without a network this tick does nothing and the views keep their previous data.
				if (NetUtil.hasNetwork(OrderDetailActivity.this)) {
					// 解析json
					BaseParser<Order> jsonParser = new OrderParser();
					// 请求数据
					HashMap<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("orderid", getIntent()
							.getStringExtra("orderid"));
					// 请求url
					RequestBean requestbean = new RequestBean(
							R.string.url_orderdetail, OrderDetailActivity.this,
							requestDataMap, jsonParser);

					// Each tick overwrites the shared field; a null reply sends no message, so the
					// screen is not redrawn for that tick.
					order = (Order) NetUtil.post(requestbean);
					if (order != null) {
						// 发送给主线程通知完成
						Message msg = new Message();
						msg.what = GETORDERPRODUCT_OK;
						handler.sendMessage(msg);
					}
				}
			}
		};
		// The first run comes after 1 ms, then one every 10000 ms, on the Timer's own background
		// thread.
		mTimer.schedule(mTask, 1, 10000);
	}

	/** 关闭定时器 */
	private void stopTask() {
		// Drops the pending runs; a run already in progress may still finish and post its message.
		mTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// overridePendingTransition is called after finish so the closing uses these slide
		// animations.
		case R.id.iv_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	/** 显示加载框 */
	protected void showProgressDialog() {
		// One dialog instance is reused across calls.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	/** 关闭加载框 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开始定时更新数据
		startTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止定时更新数据
		stopTask();
	}
}
