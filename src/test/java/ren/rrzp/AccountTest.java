/*
 * Drives the account screens under Robolectric: registering, logging in from the personal tab,
 * logging out, changing the password, and opening orders while logged out. Each test starts from
 * Shop.start with a college stored, and tearDown pauses what Shop launched. Checks read the latest
 * toast, whether the screen is finishing, the visibility of the login and personal panels, and the
 * userid and phone kept in shared preferences.
 */
package ren.rrzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ren.rrzp.ui.activity.AccountInfoActivity;
import ren.rrzp.ui.activity.AlterPasswordActivity;
import ren.rrzp.ui.activity.LoginActivity;
import ren.rrzp.ui.activity.MainActivity;
import ren.rrzp.ui.activity.RegistActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private SharedPreferences prefs;

	@After
	public void tearDown() throws Exception {
		Shop.pauseAll();
	}

	@Before
	public void setUp() throws Exception {
		Shop.start();
		prefs = Shop.prefs();
		// With no college stored, the launcher first starts the school chooser, as BrowseTest
		// shows. That started activity would come before the login intent these tests peek.
		prefs.edit().putString("college", "南昌大学").commit();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the login screen, taps login and waits for the reply. */
	private static LoginActivity login(Intent intent, String name, String password) throws Exception {
		// Each call launches a fresh LoginActivity from the given intent, so a refused attempt
		// leaves its own unfinished screen and the next attempt starts clean.
		LoginActivity login = Shop.launch(LoginActivity.class, intent);
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		Shop.awaitDialogClosed();
		return login;
	}

	@Test
	public void registerRefusesEachBadFieldThenRegisters() throws Exception {
		LoginActivity login = Shop.launch(LoginActivity.class, null);
		login.findViewById(R.id.tv_goregist).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		RegistActivity regist = Shop.launch(RegistActivity.class, next);
		String name = Shop.newName();
		// Each row holds name, phone, password, repeat and the expected toast, and each row breaks
		// exactly one check. They are: an empty name, a 2-character name below the 3 minimum, 5-
		// and 21-character passwords outside 6 to 20, a phone starting with 2, and unequal
		// passwords.
		String[][] cases = {
				{ "", "13812345678", "secret1", "secret1", "用户名或密码不能为空" },
				{ "ab", "13812345678", "secret1", "secret1", "用户名长度必须在3~20之间！" },
				{ name, "13812345678", "12345", "12345", "密码长度必须在6~20之间！" },
				{ name, "13812345678", "123456789012345678901", "123456789012345678901", "密码长度必须在6~20之间！" },
				{ name, "2381234567", "secret1", "secret1", "请检查手机号格式" },
				{ name, "13812345678", "secret1", "secret2", "您两次输入的密码不同" } };
		for (String[] c : cases) {
			type(regist, R.id.et_username, c[0]);
			type(regist, R.id.et_phone, c[1]);
			type(regist, R.id.et_password, c[2]);
			type(regist, R.id.et_password2, c[3]);
			regist.findViewById(R.id.bt_regist).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// A refused form keeps the screen open, so the same activity takes the next row.
			assertFalse(regist.isFinishing());
		}
		// Only the repeat was wrong in the last row, so correcting it alone makes the form valid.
		type(regist, R.id.et_password2, "secret1");
		regist.findViewById(R.id.bt_regist).performClick();
		Shop.await(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(Shop.register(name + "y", "secret1", "13812345678"));
		// Shop.register gives null when refused. The same phone under a new name is accepted, but
		// the name just registered is not.
		assertNull("the name is taken now", Shop.register(name, "secret1", "13812345678"));
	}

	@Test
	public void loginFromPersonalTabShowsUserAndMaskedPhone() throws Exception {
		String name = Shop.newName();
		Shop.register(name, "secret1", "13812345678");
		MainActivity main = Shop.launch(MainActivity.class, null);
		View personal = Shop.tab(main, "personal");
		assertEquals(View.VISIBLE, personal.findViewById(R.id.rl_login).getVisibility());
		personal.findViewById(R.id.bt_login).performClick();
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

		// A wrong password leaves the login screen open and writes no userid.
		LoginActivity wrong = login(started, name, "secret2");
		assertFalse(wrong.isFinishing());
		assertEquals("", prefs.getString("userid", ""));

		LoginActivity login = login(started, name, "secret1");
		Shop.await(login::isFinishing);
		ShadowActivity result = shadowOf(login);
		// Result code 1003 is what the personal tab acts on. Passing it back with the result
		// intent switches the tab from the login panel to the user panel.
		assertEquals(1003, result.getResultCode());
		assertNotEquals("", prefs.getString("userid", ""));
		assertEquals("13812345678", prefs.getString("phone", ""));
		shadowOf(main).receiveResult(started, result.getResultCode(), result.getResultIntent());
		assertEquals(View.VISIBLE, personal.findViewById(R.id.rl_personal).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.rl_login).getVisibility());
		assertEquals(name, ((TextView) personal.findViewById(R.id.tv_username)).getText().toString());
		// The phone shows its first 3 and last 4 digits with the middle masked, so 13812345678
		// becomes 138****5678.
		assertEquals("138****5678", ((TextView) personal.findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void logoutFromAccountShowsLoginPanelAgain() throws Exception {
		// Stored preferences alone count as logged in; the personal tab shows the user without any
		// login screen.
		prefs.edit().putString("userid", "1").putString("username", "alice").putString("phone", "13900001111").commit();
		MainActivity main = Shop.launch(MainActivity.class, null);
		View personal = Shop.tab(main, "personal");
		assertEquals("139****1111", ((TextView) personal.findViewById(R.id.tv_phone)).getText().toString());
		personal.findViewById(R.id.rl_personal).performClick();
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		AccountInfoActivity account = Shop.launch(AccountInfoActivity.class, started);
		assertEquals("alice", ((TextView) account.findViewById(R.id.tv_username)).getText().toString());
		account.findViewById(R.id.bt_logout).performClick();
		// Logout finishes the screen at once and removes userid rather than blanking it, which is
		// why contains gives false.
		assertTrue(account.isFinishing());
		assertFalse(prefs.contains("userid"));
		// The result intent is null here, yet the tab must still switch back to the login panel.
		shadowOf(main).receiveResult(started, shadowOf(account).getResultCode(), null);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.rl_login).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.rl_personal).getVisibility());
	}

	@Test
	public void changePasswordRefusesBadInputThenChangesIt() throws Exception {
		String name = Shop.newName();
		// The userid of the new account is stored, so the account screen treats this session as
		// logged in.
		prefs.edit().putString("userid", Shop.register(name, "secret1", "13812345678").getUserid()).commit();
		AccountInfoActivity account = Shop.launch(AccountInfoActivity.class, null);
		account.findViewById(R.id.rl_password).performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		AlterPasswordActivity alter = Shop.launch(AlterPasswordActivity.class, next);
		String[][] cases = {
				{ "", "secret2", "secret2", "旧密码不能为空" },
				{ "secret1", "", "secret2", "新密码不能为空" },
				{ "secret1", "secret2", "", "确认密码不能为空" },
				{ "secret1", "secret2", "secret3", "两次输入不一致,请重新输入" },
				{ "secret1", "12345", "12345", "密码长度必须在6~20之间！" } };
		for (String[] c : cases) {
			type(alter, R.id.et_currpwd, c[0]);
			type(alter, R.id.et_newpwd, c[1]);
			type(alter, R.id.et_newpwd2, c[2]);
			alter.findViewById(R.id.bt_alterpassword).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// a wrong current password is refused by the server
		type(alter, R.id.et_currpwd, "secret9");
		type(alter, R.id.et_newpwd, "secret2");
		type(alter, R.id.et_newpwd2, "secret2");
		alter.findViewById(R.id.bt_alterpassword).performClick();
		// "secret9" passes every local check, so the refusal can only come from the reply, and the
		// screen stays open once the dialog closes.
		Shop.awaitDialogClosed();
		assertFalse(alter.isFinishing());

		type(alter, R.id.et_currpwd, "secret1");
		alter.findViewById(R.id.bt_alterpassword).performClick();
		Shop.await(alter::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// After the change the old password fails and the new one logs in.
		assertFalse(login(new Intent(), name, "secret1").isFinishing());
		LoginActivity login = login(new Intent(), name, "secret2");
		Shop.await(login::isFinishing);
	}

	@Test
	public void myOrdersWhenLoggedOutAsksForLogin() throws Exception {
		MainActivity main = Shop.launch(MainActivity.class, null);
		View personal = Shop.tab(main, "personal");
		personal.findViewById(R.id.rl_order).performClick();
		assertEquals("您还未登陆,请先登录", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		prefs.edit().putString("userid", "1").putString("username", "bob").putString("phone", "13900001111").commit();
		// A login on that screen is simulated by writing the preferences first and then returning
		// 1003; the tab then reads them and shows the user panel.
		shadowOf(main).receiveResult(started, 1003, new Intent());
		assertEquals("logged in from there, the panel shows the user", View.VISIBLE,
				personal.findViewById(R.id.rl_personal).getVisibility());
	}
}
