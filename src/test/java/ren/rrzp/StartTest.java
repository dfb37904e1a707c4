/*
 * Checks that MainActivity opens with the home fragment and builds its cart and personal tabs, and
 * that selecting the cart tab adds a CartFragment.
 */
package ren.rrzp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import ren.rrzp.ui.activity.MainActivity;
import ren.rrzp.ui.fragment.CartFragment;
import ren.rrzp.ui.fragment.HomeMainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		Shop.pauseAll();
	}

	@Test
	public void launcherShowsThreeTabsWithHomeMain() throws Exception {
		Shop.start();
		MainActivity activity = Shop.launch(MainActivity.class, null);
		TabHost tabHost = activity.findViewById(R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		assertNotNull(tabs.getSpecByTag("cart"));
		assertNotNull(tabs.getSpecByTag("personal"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home_main") instanceof HomeMainFragment);
		// Tab fragments are added in a pending transaction, so it must run before the lookup can
		// find the cart fragment.
		tabHost.setCurrentTabByTag("cart");
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("cart") instanceof CartFragment);
	}
}
