/*
 * Loads the signed-in user's orders on a background thread when the screen is created. Each order
 * is listed with its id, time, status label and payable amount. MyOderTask posts the stored user
 * id and parses the reply with MyOrderParser into orderItems. On a non-null list it sends MYORDER
 * to the handler, which shows the empty layout for an empty list and attaches the adapter
 * otherwise. Tapping a row opens OrderDetailActivity with that row's order id.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.rrzp.R;
import ren.rrzp.domain.OrderItem;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.MyOrderParser;
import ren.rrzp.util.NetUtil;

public class MyOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private SharedPreferences spfs;
	private ListView lv_orderlist;
	/**
	 * Assigned by the worker and then read by the handler and adapter on the main thread. It stays
	 * null if the request returns null, and in that case no message is sent.
	 */
	private List<OrderItem> orderItems;
	public static final int MYORDER = 11;
	private ImageView iv_back;
	private RelativeLayout rl_empty;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MYORDER:
				// The handler runs only after a non-null list has arrived. With zero orders
				// rl_empty is made visible and no adapter is set.
				if (orderItems.isEmpty()) {
					rl_empty.setVisibility(View.VISIBLE);
				} else {
					lv_orderlist.setAdapter(new LvMyOrderAdpter());
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		findViewById();
		initView();
	}

	private void findViewById() {
		lv_orderlist = (ListView) findViewById(R.id.lv_orderlist);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
	}

	private void initView() {
		spfs = getSharedPreferences("rrzp", MODE_PRIVATE);
		// The request starts before the listeners are set. Its result arrives later through the
		// handler.
		new Thread(new MyOderTask()).start();
		iv_back.setOnClickListener(this);
		lv_orderlist.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class LvMyOrderAdpter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder holder;

		public int getCount() {
			return orderItems.size();
		}

		public Object getItem(int position) {
			// Returns the order id rather than the OrderItem; onItemClick relies on this when it
			// casts getItemAtPosition to String.
			return orderItems.get(position).getOrderid();
		}

		public long getItemId(int position) {
			// Every row reports id 0; onItemClick uses the position instead.
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(MyOrderActivity.this);
			View view1 = inflater.inflate(R.layout.lv_orderlist_item, null);
			holder.tv_orderid = (TextView) view1.findViewById(R.id.tv_orderid);
			holder.tv_orderid.setText(orderItems.get(position).getOrderid());
			holder.tv_ordertime = (TextView) view1
					.findViewById(R.id.tv_ordertime);
			holder.tv_ordertime.setText(orderItems.get(position).getOrdertime()
					.toString());
			holder.tv_status = (TextView) view1.findViewById(R.id.tv_status);
			// Status codes 0 to 3 map to four labels. Any other value leaves tv_status with the
			// text from the layout.
			switch (orderItems.get(position).getStatus()) {
			case 0:
				holder.tv_status.setText("订单提交");
				break;
			case 1:
				holder.tv_status.setText("配送中");
				break;
			case 2:
				holder.tv_status.setText("交易完成");
				break;
			case 3:
				holder.tv_status.setText("订单取消");
				break;
			default:
				break;
			}
			holder.tv_payable = (TextView) view1.findViewById(R.id.tv_payable);
			// The amount is turned into text with String.valueOf, so it shows in Java's default
			// number form with no extra formatting.
			holder.tv_payable.setText(String.valueOf(orderItems.get(position)
					.getPayable()));
			return view1;
		}

		private final class ViewHolder {
			TextView tv_ordertime;
			TextView tv_orderid;
			TextView tv_status;
			TextView tv_payable;
		}
	}

	private class MyOderTask implements Runnable {
		@Override
		public void run() {
			BaseParser<List<OrderItem>> jsonParser = new MyOrderParser();
			Map<String, String> requestDataMap = new HashMap<String, String>();
			// An empty string is sent when no user id is stored, for example after logout removed
			// it.
			requestDataMap.put("userid", spfs.getString("userid", ""));
			RequestBean requestbean = new RequestBean(R.string.url_myorder,
					MyOrderActivity.this, requestDataMap, jsonParser);
			orderItems = (List<OrderItem>) NetUtil.post(requestbean);
			if (orderItems != null) {
				Message msg = new Message();
				msg.what = MYORDER;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds because the adapter's getItem returns the order id string.
		String orderid = (String) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("orderid", orderid);
		startActivity(intent);
	}

}
