/*
 * Checks a registration form and posts it on a background thread. The password is sent as the
 * value of CommonUtil.getEncode("MD5", password). On a non-null parsed UserInfo the worker signals
 * the handler, which closes the spinner, shows a success toast and finishes the activity. A null
 * result only closes the spinner.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import ren.rrzp.R;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.UserInfo;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.UserInfoPaser;
import ren.rrzp.util.CommonUtil;
import ren.rrzp.util.NetUtil;

/**
 * 注册
 * 
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	private Button bt_regist;
	private EditText et_phone;
	private EditText et_username;
	private EditText et_password;
	private EditText et_password2;
	private ImageView iv_back;
	private UserInfo userInfo;
	private ProgressDialog progressDialog;
	/**
	 * Every message counts as success, because the only sender is the worker after a non-null
	 * result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			Toast.makeText(RegistActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
			RegistActivity.this.finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		findViewById();
		initView();
	}

	private void findViewById() {
		bt_regist = (Button) findViewById(R.id.bt_regist);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		et_username = (EditText) findViewById(R.id.et_username);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void initView() {
		bt_regist.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.bt_regist: // 注册
			// With no network the tap does nothing here.
			if (NetUtil.hasNetwork(RegistActivity.this)) {
				Regist();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops. Empty fields come
	 * first, then a trimmed username of 3 to 20 characters, then trimmed passwords of 6 to 20,
	 * then the phone format, then matching passwords. For example "ab" fails the username length
	 * check and "12345" fails the password length check.
	 */
	private void Regist() {
		String mobile = et_phone.getText().toString();
		String password = et_password.getText().toString();
		String password2 = et_password2.getText().toString();
		String username = et_username.getText().toString();
		if (TextUtils.isEmpty(mobile.trim())
				|| TextUtils.isEmpty(username.trim())
				|| TextUtils.isEmpty(password.trim())
				|| TextUtils.isEmpty(password2.trim())) {
			Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		} else if(username.trim().length()<3||username.trim().length()>20){
			Toast.makeText(this, "用户名长度必须在3~20之间！",Toast.LENGTH_SHORT).show();
		} else if(password.trim().length() < 6||password2.trim().length() < 6){
			Toast.makeText(this, "密码长度必须在6~20之间！",Toast.LENGTH_SHORT).show();
		} else if(password2.trim().length() > 20||password.trim().length() > 20){
			Toast.makeText(this, "密码长度必须在6~20之间！",Toast.LENGTH_SHORT).show();
		} else {
			if (!CommonUtil.isMobileNO(mobile)) {
				Toast.makeText(this, "请检查手机号格式", Toast.LENGTH_SHORT).show();
			} else {
				if (!password.equals(password2)) {
					Toast.makeText(this, "您两次输入的密码不同", Toast.LENGTH_SHORT)
							.show();
				} else {
					showProgressDialog();
					// The network call stays off the main thread. The untrimmed field values are
					// the ones sent.
					new Thread() {
						public void run() {
							BaseParser<UserInfo> jsonParser = new UserInfoPaser();
							HashMap<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("username", username);
							requestDataMap.put("password", CommonUtil.getEncode(
									"MD5", password));
							requestDataMap.put("phone", mobile);
							RequestBean requestbean = new RequestBean(
									R.string.url_regist, RegistActivity.this,
									requestDataMap, jsonParser);
							userInfo = (UserInfo) NetUtil.post(requestbean);
							if (userInfo!=null){
								RegistActivity.this.handler.sendEmptyMessage(0);
							 } else {
								 closeProgressDialog();
							 }
						}

					}.start();
				}
			}
		}

	}
	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// The user can dismiss the spinner with back while the request keeps running.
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
