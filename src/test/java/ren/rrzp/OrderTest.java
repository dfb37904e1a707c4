/*
 * Robolectric tests that drive the cart tab of MainActivity and the order submit, order list and
 * order detail screens against the local shop server that Shop.start runs. Cart rows are written
 * straight through CartSkuDao, and login state goes into the shared "rrzp" preferences that the
 * screens read. setUp starts the server once per run and seeds a college. tearDown pauses every
 * launched screen and waits for the app's timers and worker threads, so nothing from one test runs
 * into the next.
 */
package ren.rrzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ren.rrzp.db.dao.CartSkuDao;
import ren.rrzp.ui.activity.LoginActivity;
import ren.rrzp.ui.activity.MainActivity;
import ren.rrzp.ui.activity.MyOrderActivity;
import ren.rrzp.ui.activity.OrderDetailActivity;
import ren.rrzp.ui.activity.OrderSubmitActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * The same preferences the screens read; userid there decides whether checkout counts as
	 * logged in.
	 */
	private SharedPreferences prefs;
	/**
	 * Writes cart rows into the database the cart tab reads.
	 */
	private CartSkuDao cart;

	@After
	public void tearDown() throws Exception {
		Shop.pauseAll();
	}

	@Before
	public void setUp() throws Exception {
		// Repeat calls do nothing once the server is up, so each test can call it.
		Shop.start();
		prefs = Shop.prefs();
		// The submit screen shows this college, and the order detail puts it in front of the typed
		// address.
		prefs.edit().putString("college", "南昌大学").commit();
		cart = new CartSkuDao(RuntimeEnvironment.getApplication());
	}

	/**
	 * Registers a fresh name at the server and stores the returned userid. The server refuses
	 * order submits and order lists for a userid it has not issued.
	 */
	private void logIn() {
		String name = Shop.newName();
		prefs.edit().putString("userid", Shop.register(name, "secret1", "13812345678").getUserid())
				.putString("username", name).putString("phone", "13812345678").commit();
	}

	@Test
	public void cartTabChangesRowsAndChecksOut() throws Exception {
		MainActivity main = Shop.launch(MainActivity.class, null);
		// With an empty cart, the tab's view has no product list at all, so the lookup gives null.
		assertNull("empty cart", Shop.tab(main, "cart").findViewById(R.id.lv_cart_product));
		// Each Alterdata call writes a row keyed by product id; findByPid later reads back its
		// count as a string.
		cart.Alterdata("0201", "1", "方便面", "pic", "2.00");
		cart.Alterdata("0101", "1", "薯片", "pic", "3.50");
		// Switching away and back makes the cart tab rebuild from the two rows just written.
		Shop.tab(main, "home_main");
		View view = Shop.tab(main, "cart");
		ListView lv = Shop.rows(view, R.id.lv_cart_product, 2);
		assertEquals("方便面", Shop.text(lv.getChildAt(0), R.id.tv_goods_name));
		assertEquals("2.00", Shop.text(lv.getChildAt(0), R.id.tv_goods_price));
		// 2.00 + 3.50 = 5.5; the label reports the 0.50 gap, and checkout stays unclickable.
		assertEquals("5.5", Shop.text(view, R.id.tv_addup_price));
		TextView account = view.findViewById(R.id.tv_goaccount);
		assertEquals("差0.50元起送", account.getText().toString());
		assertFalse(account.isClickable());
		// Adding one to row 0 raises its count to 2, so 2 × 2.00 + 3.50 = 7.50, which unlocks
		// checkout.
		lv.getChildAt(0).findViewById(R.id.iv_add_to_shopcar).performClick();
		assertEquals("2", Shop.text(lv.getChildAt(0), R.id.tv_goods_num));
		assertEquals("2", cart.findByPid("0201"));
		assertEquals("7.50", Shop.text(view, R.id.tv_addup_price));
		assertEquals("去结算", account.getText().toString());
		assertTrue(account.isClickable());
		// Deleting row 1 drops that product's row from the database, leaving 2 × 2.00 = 4.00.
		lv.getChildAt(1).findViewById(R.id.iv_del_to_shopcar).performClick();
		assertNull(cart.findByPid("0101"));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("4.00", Shop.text(view, R.id.tv_addup_price));
		// Rebinding the rows from the adapter checks that the raised count is kept in the data,
		// not only in the old view.
		shadowOf(lv).populateItems();
		assertEquals("the rebound row keeps its raised count", "2", Shop.text(lv.getChildAt(0), R.id.tv_goods_num));
		lv.getChildAt(0).findViewById(R.id.iv_add_to_shopcar).performClick();
		assertEquals("3", Shop.text(lv.getChildAt(0), R.id.tv_goods_num));
		assertEquals("3", cart.findByPid("0201"));

		// No userid is stored yet, so checkout shows a toast and starts LoginActivity instead of
		// submitting.
		account.performClick();
		assertEquals("您还未登陆,请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Any userid passes the login check here; this test only inspects the intent that is
		// started.
		prefs.edit().putString("userid", "1").commit();
		account.performClick();
		Intent submit = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(OrderSubmitActivity.class.getName(), submit.getComponent().getClassName());
		// Three of the 2.00 item gives the amount handed to the submit screen.
		assertEquals("6.00", submit.getStringExtra("amount"));
		// Delivers result code 1001, the code the submit screen finishes with, which makes the
		// cart tab clear and show its empty layout.
		shadowOf(main).receiveResult(submit, 1001, null);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.rl_content).getVisibility());
		assertEquals("0", Shop.text(view, R.id.tv_addup_price));
	}

	@Test
	public void submittedOrderIsListedWithItsDetail() throws Exception {
		// Skipped in the cart test above, because only this test submits to the server.
		logIn();
		MyOrderActivity none = Shop.launch(MyOrderActivity.class, null);
		// The order list loads in the background, so the test waits for the empty layout rather
		// than checking it at once.
		Shop.await(() -> none.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
		cart.Alterdata("0101", "2", "薯片", "pic", "3.50");
		cart.Alterdata("0203", "1", "火腿肠", "pic", "1.50");
		// 2 × 3.50 + 1.50 = 8.50, matching the two rows written above.
		OrderSubmitActivity submit = Shop.launch(OrderSubmitActivity.class, new Intent().putExtra("amount", "8.50"));
		assertEquals("8.50", Shop.text(submit.getWindow().getDecorView(), R.id.tv_payable));
		assertEquals("南昌大学", Shop.text(submit.getWindow().getDecorView(), R.id.tv_college));
		EditText phone = submit.findViewById(R.id.et_phone);
		EditText address = submit.findViewById(R.id.et_address);
		// The phone field is prefilled from the preferences that logIn wrote.
		assertEquals("13812345678", phone.getText().toString());
		// The cases are an empty phone, an address of one space (counted as empty), and a phone
		// one digit short.
		String[][] cases = { { "", "3栋201", "手机号或地址不能为空" }, { "13812345678", " ", "手机号或地址不能为空" },
				{ "1381234567", "3栋201", "请检查手机号格式" } };
		for (String[] c : cases) {
			phone.setText(c[0]);
			address.setText(c[1]);
			submit.findViewById(R.id.tv_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The address still holds the last case's value, so only the phone needs resetting.
		phone.setText("13812345678");
		submit.findViewById(R.id.tv_submit).performClick();
		// The submit runs in the background; the screen finishes only after the server accepts.
		Shop.await(submit::isFinishing);
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1001, shadowOf(submit).getResultCode());
		assertTrue(cart.getCartProducts().isEmpty());

		MainActivity main = Shop.launch(MainActivity.class, null);
		Shop.tab(main, "personal").findViewById(R.id.rl_order).performClick();
		// The personal tab's order row only starts an intent, so the test launches the captured
		// intent itself.
		MyOrderActivity orders = Shop.launch(MyOrderActivity.class, shadowOf(main).getNextStartedActivity());
		ListView lv = Shop.rows(orders.getWindow().getDecorView(), R.id.lv_orderlist, 1);
		View row = lv.getChildAt(0);
		// A new order has status 0 on the server, which the list shows as this label.
		assertEquals("订单提交", Shop.text(row, R.id.tv_status));
		assertEquals("8.50", Shop.text(row, R.id.tv_payable));
		String orderid = Shop.text(row, R.id.tv_orderid);
		assertFalse(Shop.text(row, R.id.tv_ordertime).isEmpty());
		lv.performItemClick(row, 0, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(orderid, detail.getStringExtra("orderid"));

		OrderDetailActivity order = Shop.launch(OrderDetailActivity.class, detail);
		View root = order.getWindow().getDecorView();
		ListView lines = Shop.rows(root, R.id.lv_list, 2);
		assertEquals(orderid, Shop.text(root, R.id.tv_orderid));
		assertEquals("南昌大学3栋201", Shop.text(root, R.id.tv_address));
		assertEquals("13812345678", Shop.text(root, R.id.tv_phone));
		assertEquals("订单提交", Shop.text(root, R.id.tv_status));
		assertTrue(Shop.text(root, R.id.tv_status_content).startsWith("您已提交订单"));
		View line = lines.getChildAt(0);
		assertEquals("薯片", Shop.text(line, R.id.tv_pname));
		assertEquals("3.50", Shop.text(line, R.id.tv_currprice));
		assertEquals("2", Shop.text(line, R.id.tv_count));
		assertEquals("7.00", Shop.text(line, R.id.tv_subtotal));
		// Passing row 0's view as convertView checks that a reused row is fully rebound: 1 × 1.50
		// = 1.50.
		View recycled = lines.getAdapter().getView(1, line, lines);
		assertEquals("火腿肠", Shop.text(recycled, R.id.tv_pname));
		assertEquals("1.50", Shop.text(recycled, R.id.tv_subtotal));
	}
}
