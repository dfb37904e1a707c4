/*
 * Sends the typed login name and the password, passed through CommonUtil.getEncode with MD5, to
 * the login URL on a background thread, and parses the reply with UserInfoPaser. On a non-null
 * UserInfo the worker stores userid, username and phone in the rrzp preferences that the other
 * screens read. It then signals the handler, which returns those values in an Intent with result
 * 1003 and finishes. A null reply only closes the progress dialog and leaves the form open for
 * another try.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import ren.rrzp.R;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.UserInfo;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.UserInfoPaser;
import ren.rrzp.util.CommonUtil;
import ren.rrzp.util.NetUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private EditText et_password;
	private EditText et_username;
	private Button bt_login;
	private TextView tv_goregist;
	private ProgressDialog progressDialog;
	private SharedPreferences spfs;
	private String loginname;
	private String password;
	/**
	 * Written by the worker and read by the handler. The worker assigns it before sending the
	 * message, so the handler sees the logged-in user.
	 */
	private UserInfo userInfo;
	private Handler handler = new Handler() {
		// Any message is treated as success because the worker sends one only after a non-null
		// login result; msg.what is not checked.
		public void handleMessage(Message msg) {
			closeProgressDialog();
			Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
			Intent result = new Intent();
			result.putExtra("userid",userInfo.getUserid());
			result.putExtra("username",userInfo.getUsername());
			result.putExtra("phone",userInfo.getPhone());
			setResult(1003, result);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById();
		initView();
	}

	private void findViewById() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		bt_login = (Button) findViewById(R.id.bt_login);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_goregist = (TextView) findViewById(R.id.tv_goregist);
	}

	private void initView() {
		bt_login.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		spfs=getSharedPreferences("rrzp", MODE_PRIVATE);
		tv_goregist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.bt_login:
			// Login starts only when NetUtil.hasNetwork reports a connection; otherwise the tap
			// does nothing here.
			if(NetUtil.hasNetwork(this)){
			login();
			}
			break;
		case R.id.tv_goregist:
			Intent intent = new Intent(this,RegistActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}


	private void login() {
		// Both fields are read on the UI thread and kept in fields before the worker starts, so
		// LOGINTASK uses the values as they were at the tap. The password is not trimmed.
		password = et_password.getText().toString();
		loginname = et_username.getText().toString();
		showProgressDialog();// 加载数据
		new Thread(new LOGINTASK()).start();
	}

	private class LOGINTASK implements Runnable {
		@Override
		public void run() {
			BaseParser<UserInfo> jsonParser = new UserInfoPaser();
			Map<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("loginname", loginname);
			requestDataMap.put("password",
					CommonUtil.getEncode("MD5", password));
			RequestBean requestbean=new RequestBean(R.string.url_login, LoginActivity.this, requestDataMap, jsonParser);
			userInfo =(UserInfo) NetUtil.post(requestbean);
			if (userInfo != null) {
				SharedPreferences.Editor editor=spfs.edit();
				editor.putString("userid", userInfo.getUserid());
				editor.putString("username", userInfo.getUsername());
				editor.putString("phone", userInfo.getPhone());
				// commit writes synchronously, so the preferences already hold the user when the
				// handler finishes the screen.
				editor.commit();
				handler.sendEmptyMessage(0);
			} else {
				closeProgressDialog();
			}
		}

	}

	protected void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		// This dialog can be cancelled with back, which hides it while the worker thread keeps
		// running.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
