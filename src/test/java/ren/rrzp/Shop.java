package ren.rrzp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Test helpers: the shop stand-in on app_host's port, and waiting for background replies. */
public final class Shop {
	private static boolean started;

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
