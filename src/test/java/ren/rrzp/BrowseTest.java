/*
 * Drives the shopping screens under Robolectric. It covers choosing a school by city on first
 * start, the home tab's turning banners and category icons, and the category and special-offer
 * lists that add to and remove from the cart. It also covers the totals against the minimum order
 * on the product and special screens, and the links from the older home fragment. The cart is read
 * back through CartSkuDao, so each count shown on screen is checked against the stored row.
 */
package ren.rrzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import ren.rrzp.ui.activity.MainActivity;
import ren.rrzp.ui.activity.ProductActivity;
import ren.rrzp.ui.activity.SelectAreaActivity;
import ren.rrzp.ui.activity.SpecialActivity;
import ren.rrzp.ui.fragment.HomeFragment;
import ren.rrzp.ui.fragment.HomeMainFragment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private SharedPreferences prefs;
	private CartSkuDao cart;

	@After
	public void tearDown() throws Exception {
		Shop.pauseAll();
	}

	@Before
	public void setUp() throws Exception {
		Shop.start();
		prefs = Shop.prefs();
		// findByPid gives the stored count as a string for a pid, or null once that product has
		// been removed down to zero.
		cart = new CartSkuDao(RuntimeEnvironment.getApplication());
	}

	/**
	 * Callers get the list from Shop.rows first, so getChildAt(row) finds a laid-out child.
	 */
	private static void tap(ListView lv, int row, int id) {
		lv.getChildAt(row).findViewById(id).performClick();
	}

	/**
	 * Storing a college first keeps the launcher from starting the school chooser; the home test
	 * asserts that no activity was started.
	 */
	private static MainActivity home() {
		Shop.prefs().edit().putString("college", "南昌大学").commit();
		return Shop.launch(MainActivity.class, null);
	}

	private static Fragment shown(FragmentActivity activity) {
		// This makes a just-committed fragment swap take effect before the search. The first
		// visible fragment counts as the one on screen, and null means none is visible.
		activity.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void firstStartChoosesSchoolByCity() throws Exception {
		MainActivity main = Shop.launch(MainActivity.class, null);
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(SelectAreaActivity.class.getName(), started.getComponent().getClassName());
		SelectAreaActivity select = Shop.launch(SelectAreaActivity.class, started);
		// The chooser first lists 3 schools. Picking city row 1 in the popup, 九江, refills the same
		// list with 2 schools, and the first of them is 九江学院 with id 00201.
		ListView colleges = Shop.rows(select.getWindow().getDecorView(), R.id.lv_college, 3);
		select.findViewById(R.id.tv_city).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView cities = Shop.rows(popup, R.id.lv_city, 2);
		cities.performItemClick(cities.getChildAt(1), 1, 0);
		assertEquals("九江", Shop.text(select.getWindow().getDecorView(), R.id.tv_city));
		Shop.rows(select.getWindow().getDecorView(), R.id.lv_college, 2);
		colleges.performItemClick(colleges.getChildAt(0), 0, 0);
		assertTrue(select.isFinishing());
		assertEquals("九江学院", prefs.getString("college", ""));
		assertEquals("00201", prefs.getString("college_id", ""));
		// Result code 1001 carries the choice back. After receiveResult the home fragment shows
		// the new school, and tapping the school area opens the chooser again.
		assertEquals(1001, shadowOf(select).getResultCode());
		shadowOf(main).receiveResult(started, 1001, shadowOf(select).getResultIntent());
		View home = main.getSupportFragmentManager().findFragmentByTag("home_main").getView();
		assertEquals("九江学院", Shop.text(home, R.id.tv_college));
		home.findViewById(R.id.ll_college).performClick();
		assertEquals(SelectAreaActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstEntryRefusesBack() {
		// With isfirst set, back is refused with a toast and the chooser stays open.
		SelectAreaActivity select = Shop.launch(SelectAreaActivity.class, new Intent().putExtra("isfirst", true));
		select.onBackPressed();
		assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}

	@Test
	public void homeShowsSchoolTurningBannersAndCategoryIcons() throws Exception {
		MainActivity main = home();
		assertNull(shadowOf(main).peekNextStartedActivity());
		View home = main.getSupportFragmentManager().findFragmentByTag("home_main").getView();
		assertEquals("南昌大学", Shop.text(home, R.id.tv_college));
		ViewPager vp = home.findViewById(R.id.vp_banner);
		// The banner adapter exists only after the load, with 4 pages; the second wait checks that
		// the page then changes with no input.
		Shop.await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
		int page = vp.getCurrentItem();
		Shop.await(() -> vp.getCurrentItem() != page);
		GridView gv = home.findViewById(R.id.gv_category);
		assertEquals(6, gv.getAdapter().getCount());
		shadowOf(gv).populateItems();
		ImageView first = gv.getChildAt(0).findViewById(R.id.iv_category);
		// The category image arrives later, so the test waits for a bitmap whose centre pixel has
		// red above 200 and green below 100.
		Shop.await(() -> isRed(first.getDrawable()));
	}

	private static boolean isRed(Drawable d) {
		// A null or non-bitmap drawable counts as not red, so the wait keeps polling until the
		// image is set.
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 100;
	}

	@Test
	public void categoryTileListsProductsThatFillTheCart() throws Exception {
		MainActivity main = home();
		View home = main.getSupportFragmentManager().findFragmentByTag("home_main").getView();
		GridView gv = home.findViewById(R.id.gv_category);
		shadowOf(gv).populateItems();
		// Tile 1 swaps a product list into the home tab instead of starting an activity, which is
		// why shown finds it.
		gv.performItemClick(gv.getChildAt(1), 1, 0);
		View list = shown(main).getView();
		assertEquals("方便速食", Shop.text(list, R.id.tv_clg_name));
		ListView lv = Shop.rows(list, R.id.lv_product, 3);
		assertEquals("方便面", Shop.text(lv.getChildAt(0), R.id.goods_name));
		tap(lv, 0, R.id.iv_add_to_shopcar);
		tap(lv, 0, R.id.iv_add_to_shopcar);
		assertEquals("2", Shop.text(lv.getChildAt(0), R.id.tv_goods_num));
		// Two adds show 2 on screen and store 2 for pid 0201.
		assertEquals("2", cart.findByPid("0201"));
		tap(lv, 0, R.id.iv_del_to_shopcar);
		tap(lv, 0, R.id.iv_del_to_shopcar);
		tap(lv, 0, R.id.iv_del_to_shopcar);
		assertEquals("0", Shop.text(lv.getChildAt(0), R.id.tv_goods_num));
		// Three removes from 2 stop at 0 on screen and delete the row, so the count never goes
		// below zero.
		assertNull(cart.findByPid("0201"));
		list.findViewById(R.id.iv_back).performClick();
		// Back takes the list away and leaves home as the visible fragment.
		assertTrue(shown(main) instanceof HomeMainFragment);
	}

	@Test
	public void specialTileListsThatOffer() throws Exception {
		MainActivity main = home();
		View home = main.getSupportFragmentManager().findFragmentByTag("home_main").getView();
		home.findViewById(R.id.rl_spec1).performClick();
		View list = shown(main).getView();
		assertEquals("一元专区", Shop.text(list, R.id.tv_spec_name));
		ListView lv = Shop.rows(list, R.id.lv_product, 2);
		assertEquals("一元冰棍", Shop.text(lv.getChildAt(0), R.id.goods_name));
		tap(lv, 1, R.id.iv_add_to_shopcar);
		// Row 1 of this offer is pid 1002; one add stores "1" and one remove deletes the row.
		assertEquals("1", cart.findByPid("1002"));
		tap(lv, 1, R.id.iv_del_to_shopcar);
		assertNull(cart.findByPid("1002"));
		ListAdapter loaded = lv.getAdapter();
		Shop.await(() -> lv.getAdapter() != loaded);
		list.findViewById(R.id.iv_back).performClick();
		assertTrue(shown(main) instanceof HomeMainFragment);
	}

	@Test
	public void productScreenKeepsTotalAgainstTheMinimum() throws Exception {
		Activity empty = Shop.launch(ProductActivity.class, new Intent().putExtra("cid", "99"));
		Shop.rows(empty.getWindow().getDecorView(), R.id.lv_product, 0);
		// Category 99 gives an empty list, and with nothing added the go-to-cart button stays
		// unclickable.
		assertFalse("an empty category keeps the minimum", empty.findViewById(R.id.tv_gocart).isClickable());
		Activity a = Shop.launch(ProductActivity.class, new Intent().putExtra("cid", "01").putExtra("cname", "休闲零食"));
		View root = a.getWindow().getDecorView();
		assertEquals("休闲零食", Shop.text(root, R.id.tv_cname));
		TextView gocart = a.findViewById(R.id.tv_gocart);
		// With an empty cart the screen says 6 is still needed, so the minimum is 6.
		assertEquals("差6元起送", gocart.getText().toString());
		assertFalse(gocart.isClickable());
		ListView lv = Shop.rows(root, R.id.lv_product, 3);
		tap(lv, 0, R.id.iv_add_to_shopcar);
		assertEquals("3.50", Shop.text(root, R.id.tv_addup_price));
		// One product at 3.50 leaves 2.50 short.
		assertEquals("差2.50元起送", gocart.getText().toString());
		assertFalse(gocart.isClickable());
		tap(lv, 0, R.id.iv_add_to_shopcar);
		assertEquals("7.00", Shop.text(root, R.id.tv_addup_price));
		assertEquals("选好了", gocart.getText().toString());
		// Two of them make 7.00, which reaches the minimum, so the button reads 选好了 and becomes
		// clickable.
		assertTrue(gocart.isClickable());
		tap(lv, 0, R.id.iv_del_to_shopcar);
		// Removing one drops the total below 6 again and restores the shortfall text.
		assertEquals("差2.50元起送", gocart.getText().toString());
		tap(lv, 1, R.id.iv_add_to_shopcar);
		tap(lv, 2, R.id.iv_add_to_shopcar);
		// With row 0 back at one item, rows 1 and 2 add 3.50 between them; tapping the button then
		// returns 1002 and finishes the screen.
		assertEquals("7.00", Shop.text(root, R.id.tv_addup_price));
		gocart.performClick();
		assertEquals(1002, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void specialScreenStartsFromTheCartTotal() throws Exception {
		// A cart row at 3.50 is stored before launch. The special screen starts its total from the
		// cart, shown unformatted as "3.5", while totals after a tap use two decimals.
		cart.Alterdata("0101", "1", "薯片", "pic", "3.50");
		Activity a = Shop.launch(SpecialActivity.class, new Intent().putExtra("spec_id", "10").putExtra("cname", "一元专区"));
		View root = a.getWindow().getDecorView();
		assertEquals("3.5", Shop.text(root, R.id.tv_addup_price));
		ListView lv = Shop.rows(root, R.id.lv_product, 2);
		tap(lv, 1, R.id.iv_add_to_shopcar);
		// One tap on row 1 brings the total from 3.5 to 10.00, past the minimum, so the button
		// already reads 选好了.
		assertEquals("10.00", Shop.text(root, R.id.tv_addup_price));
		TextView gocart = a.findViewById(R.id.tv_gocart);
		assertEquals("选好了", gocart.getText().toString());
		ListAdapter loaded = lv.getAdapter();
		Shop.await(() -> lv.getAdapter() != loaded);
		gocart.performClick();
		assertEquals(1002, shadowOf(a).getResultCode());
	}

	@Test
	public void olderHomeOpensProductAndSpecialScreens() throws Exception {
		FragmentActivity host = Shop.launch(FragmentActivity.class, null);
		HomeFragment fragment = new HomeFragment();
		// HomeFragment runs in a bare FragmentActivity; unlike the tabbed home, its tiles start
		// activities.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View home = fragment.getView();
		ViewPager vp = home.findViewById(R.id.vp_banner);
		Shop.await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
		GridView gv = home.findViewById(R.id.gv_category);
		shadowOf(gv).populateItems();
		gv.performItemClick(gv.getChildAt(3), 3, 0);
		Intent product = shadowOf(host).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		// Category tile 3 passes cid "04" with its name 饮料酒水.
		assertEquals("04", product.getStringExtra("cid"));
		assertEquals("饮料酒水", product.getStringExtra("cname"));
		// The four offer tiles and the express image open SpecialActivity with spec_id 10 plus
		// their index, so rl_spec1 gives "10" and iv_express gives "14".
		int[] tiles = { R.id.rl_spec1, R.id.rl_spec2, R.id.rl_spec3, R.id.rl_spec4, R.id.iv_express };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent special = shadowOf(host).getNextStartedActivity();
			assertEquals(SpecialActivity.class.getName(), special.getComponent().getClassName());
			assertEquals(String.valueOf(10 + i), special.getStringExtra("spec_id"));
		}
	}
}
