/*
 * Builds the launcher as a tab host with three tabs, home, cart and personal, each backed by a
 * fragment class that the host places inside realtabcontent. The tags given to newTabSpec are the
 * names used to reach each fragment: the tests find the home view with
 * findFragmentByTag("home_main"), and Shop.tab opens the personal tab by "personal".
 */
package ren.rrzp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ren.rrzp.R;
import ren.rrzp.ui.fragment.CartFragment;
import ren.rrzp.ui.fragment.HomeMainFragment;
import ren.rrzp.ui.fragment.PersonalFragment;
import ren.rrzp.widgets.mFragmentTabHost;

/**
 * The launcher: home, cart and personal tabs. The list fragments find home by its tag "home_main".
 */
public class MainActivity extends FragmentActivity {
	private mFragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainscreen);
		tabHost = (mFragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("home_main").setIndicator("首页"), HomeMainFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("cart").setIndicator("购物车"), CartFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("personal").setIndicator("我的"), PersonalFragment.class, null);
	}
}
