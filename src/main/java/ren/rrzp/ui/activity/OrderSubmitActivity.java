/*
 * Checks out the cart. onCreate reads the cart total from the "amount" extra, shows it minus the
 * discount as the payable sum, and turns the cart products from CartSkuDao into a JSON string.
 * Pressing submit checks that the phone and address are filled in and that the phone format is
 * valid, then shows a non-cancelable dialog. SubmitTask then posts the order on a new thread. On
 * success the handler shows a toast, returns result 1001, empties the cart and closes the screen;
 * on failure the thread only closes the dialog.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import ren.rrzp.R;
import ren.rrzp.db.dao.CartSkuDao;
import ren.rrzp.domain.OrderProduct;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.SuccessParser;
import ren.rrzp.util.CommonUtil;
import ren.rrzp.util.NetUtil;

/** 订单提交界面 */

public class OrderSubmitActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code the submit thread sends after the server accepts the order.
	 */
	public static final int SUBMIT_OK = 11;
	// 控件
	private EditText et_phone;
	private EditText et_address;
	private EditText et_remark;
	private TextView tv_college;
	private TextView tv_submit;
	private ImageView iv_back;
	private TextView tv_payable;
	// 对话框
	private ProgressDialog progressDialog;
	// 数据
	private String mobile;
	private String address;
	private String remark;
	private String productarray;
	private BigDecimal payable;
	/**
	 * Always "0", so the payable sum equals the amount; for example "25.50" minus "0" gives 25.50.
	 */
	private String discount = "0";
	/**
	 * Reads the cart products at startup and clears the cart after a successful submit.
	 */
	private CartSkuDao dao;
	/**
	 * Preferences file "rrzp" supplies college, phone and userid, with "" when a key is missing.
	 */
	private SharedPreferences spfs;
	private String amount;


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_OK:
				Toast.makeText(OrderSubmitActivity.this, "订单提交成功", Toast.LENGTH_LONG)
						.show();
				closeProgressDialog();
				// Result code 1001 tells the starting activity that the order was placed.
				setResult(1001);
				// The cart is emptied only after the server has confirmed the order.
				dao.deleteAll();
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		//获得intent携带的购物车总额
		amount = getIntent().getStringExtra("amount");
		// 控件初始化
		findViewById();
		// 事件初始化
		initView();
	}

	/** 控件初始化 */
	private void findViewById() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_college = (TextView) findViewById(R.id.tv_college);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_payable = (TextView) findViewById(R.id.tv_payable);
		// The back image uses id tv_back, which is the case onClick matches.
		iv_back = (ImageView) findViewById(R.id.tv_back);
	}

	/** 控件数据和事件初始化 */
	private void initView() {
		spfs = getSharedPreferences("rrzp", MODE_PRIVATE);
		tv_college.setText(spfs.getString("college", ""));
		et_phone.setText(spfs.getString("phone", ""));
		tv_submit.setOnClickListener(this);
		dao = new CartSkuDao(OrderSubmitActivity.this);
		// 计算需付款
		payable = new BigDecimal(amount)
				.subtract(new BigDecimal(discount));
		// BigDecimal subtraction keeps the larger scale, so 25.50 minus 0 prints as "25.50".
		tv_payable.setText(String.valueOf(payable));
		// The cart is captured once, so changes to it after this screen opens are not sent.
		productarray = JSON.toJSONString(dao.getCartProducts());
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.tv_submit:

			// Without a network the click does nothing and no message is shown.
			if (NetUtil.hasNetwork(this)) {
				// Copied into fields so SubmitTask, on another thread, sends the values from the
				// moment of the click.
				mobile = et_phone.getText().toString();
				address = et_address.getText().toString();
				remark = et_remark.getText().toString();

				// The trimmed check rejects input that is only blank space, but the untrimmed text
				// is what gets sent; break leaves the switch with no dialog shown.
				if (TextUtils.isEmpty(mobile.trim())
						|| TextUtils.isEmpty(address.trim())) {
					Toast.makeText(this, "手机号或地址不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!CommonUtil.isMobileNO(mobile)) {
					Toast.makeText(this, "请检查手机号格式", Toast.LENGTH_SHORT).show();
					break;
				}
				// 显示加载框
				showProgressDialog();
				// 提交订单数据请求
				new Thread(new SubmitTask()).start();
			}
			break;
		default:
			break;
		}
	}

	// 异步提交订单请求
	private class SubmitTask implements Runnable {

		@Override
		public void run() {
			// The network is checked again on the worker thread; if it is gone, the dialog is
			// closed and nothing is sent.
			if (NetUtil.hasNetwork(OrderSubmitActivity.this)) {
				// 请求数据
				HashMap<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userid", spfs.getString("userid", ""));
				requestDataMap.put("phone", mobile);
				String college = spfs.getString("college", "");
				// The college name is joined directly to the typed address with no separator, e.g.
				// "North" plus "Room 3" gives "NorthRoom 3".
				requestDataMap.put("address", college.concat(address));
				requestDataMap.put("productarray", productarray);
				requestDataMap.put("remark", remark);
				requestDataMap.put("mer_id", "00001");
				requestDataMap.put("college_id", "00001");

				// The JSON is parsed back here only for the log line below.
				List<OrderProduct> products = JSON.parseArray(
						productarray, OrderProduct.class);
				Log.i(getPackageName(), products.toString());

				// 请求url
				RequestBean requestbean = new RequestBean(
						R.string.url_ordersubmit, OrderSubmitActivity.this,
						requestDataMap, new SuccessParser());
				// 发送请求
				Boolean result = (Boolean) NetUtil.post(requestbean);
				// SuccessParser turns the server reply into this Boolean.
				if (result) {
					// 发送给主线程通知完成
					Message msg = new Message();
					msg.what = SUBMIT_OK;
					handler.sendMessage(msg);
				} else {
					// 提交失败时关闭不可取消的加载框
					closeProgressDialog();
				}
			} else {
				closeProgressDialog();
			}

		}
	}

	/** 显示加载框 */
	protected void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		// Not cancelable, so only the handler or a failure branch can dismiss it.
		progressDialog.setCancelable(false);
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

}
