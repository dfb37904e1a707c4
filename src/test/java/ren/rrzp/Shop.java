package ren.rrzp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.UserInfo;
import ren.rrzp.parser.UserInfoPaser;
import ren.rrzp.ui.activity.MainActivity;
import ren.rrzp.util.CommonUtil;
import ren.rrzp.util.NetUtil;
import shopserver.ShopServer;

/** Test helpers: the shop stand-in on app_host's port, and waiting for background replies. */
public final class Shop {
	private static boolean started;
	private static int users;
	private static final List<ActivityController<?>> open = new ArrayList<>();

	public static synchronized void start() throws Exception {
		if (!started) {
			int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_host)).getPort();
			try {
				new ShopServer("stubs").start(port);
			} catch (BindException alreadyServing) {
				// started by an earlier sandbox of this run
			}
			started = true;
		}
	}

	/** The app's preferences "rrzp". */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rrzp", Context.MODE_PRIVATE);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows and lays them out. */
	public static ListView rows(View root, int id, int count) throws InterruptedException {
		ListView lv = root.findViewById(id);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		shadowOf(lv).populateItems();
		return lv;
	}

	/** Selects the launcher's tab and gives its fragment's view. */
	public static View tab(MainActivity main, String tag) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Starts a screen as the system does; pauseAll pauses it, which stops its timers. */
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		open.add(controller);
		return controller.get();
	}

	/** Pauses every screen started here, then waits until the app's timers and worker threads have ended. */
	public static void pauseAll() throws InterruptedException {
		for (ActivityController<?> controller : open) {
			controller.pause();
		}
		open.clear();
		await(() -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(t -> t.getKey() != Thread.currentThread() && (t.getKey().getName().startsWith("Timer-")
						|| Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("ren.rrzp")))));
	}

	/** A user name no earlier test of this run has taken. */
	public static String newName() {
		return "u" + System.currentTimeMillis() % 100000000 + "x" + ++users;
	}

	/** Registers at the stand-in as RegistActivity does. */
	public static UserInfo register(String username, String password, String phone) {
		Map<String, String> data = new HashMap<>();
		data.put("username", username);
		data.put("password", CommonUtil.getEncode("MD5", password));
		data.put("phone", phone);
		return NetUtil.post(new RequestBean<>(R.string.url_regist, RuntimeEnvironment.getApplication(), data,
				new UserInfoPaser()));
	}

	/** Waits until the latest dialog, the screen's spinner, is closed. */
	public static void awaitDialogClosed() throws InterruptedException {
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
