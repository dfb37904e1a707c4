/*
 * Collects the current password and a new password typed twice, and checks them on the UI thread.
 * It then posts the stored user id and both passwords from a background thread, each password
 * passed through CommonUtil.getEncode with MD5. A progress dialog is shown before the thread
 * starts. On success the handler closes it, toasts and finishes the screen; on failure the thread
 * closes it directly. The user id is read from the rrzp preferences that LoginActivity fills.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import ren.rrzp.R;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.parser.SuccessParser;
import ren.rrzp.util.CommonUtil;
import ren.rrzp.util.NetUtil;

public class AlterPasswordActivity extends Activity implements View.OnClickListener {
	private ImageView iv_title_back;
	private EditText et_currpwd;
	private EditText et_newpwd;
	private EditText et_newpwd2;
	private Button alterpassword;
	private SharedPreferences spfs;
	private String currpwd;
	private String newpwd2;
	private String newpwd;
	private ProgressDialog progressDialog;
	/**
	 * Message code the worker sends to the handler once the request reports success.
	 */
	protected static final int Alter_pwd = 0;
	/**
	 * Runs on the main thread, so the toast and finish after a successful change happen there
	 * rather than on the worker.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Alter_pwd:
				closeProgressDialog();
				Toast.makeText(AlterPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		findViewById();
		initView();
	}
	private void findViewById() {
		et_currpwd=(EditText) findViewById(R.id.et_currpwd);
		et_newpwd=(EditText) findViewById(R.id.et_newpwd);
		et_newpwd2=(EditText) findViewById(R.id.et_newpwd2);
		alterpassword=(Button) findViewById(R.id.bt_alterpassword);
		iv_title_back=(ImageView) findViewById(R.id.iv_title_back);
		
	}

	private void initView() {
		spfs = getSharedPreferences("rrzp",Activity.MODE_PRIVATE);
		alterpassword.setOnClickListener(this);
		iv_title_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.bt_alterpassword:
			alterpassword();
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast. First current, new
	 * and confirm must not be empty, then new must equal confirm, then current and new must each
	 * be 6 to 20 characters after trimming. Example: current abc123 with 6 characters and a new
	 * password of 11 characters pass, but a new password of 5 characters is rejected.
	 */
	private void alterpassword() {
		currpwd = et_currpwd.getText().toString().trim();
		newpwd = et_newpwd.getText().toString().trim();
		newpwd2 = et_newpwd2.getText().toString().trim();
		if (TextUtils.isEmpty(currpwd)) {
			Toast.makeText(AlterPasswordActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(newpwd)) {
				Toast.makeText(AlterPasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(newpwd2)) {
					Toast.makeText(AlterPasswordActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();

				} else {
					if (TextUtils.equals(newpwd, newpwd2)) {

						// The confirm field needs no length check of its own because it already
						// equals the new password.
						if (currpwd.trim().length()>=6
								&& newpwd.trim().length()>=6 && newpwd.trim().length()<=20 && currpwd.trim().length()<=20) {
							showProgressDialog();
							new Thread() {
								public void run() {
									HashMap<String, String> requestDataMap=new HashMap<>();
									// An empty string is sent when no user id is stored.
									requestDataMap.put("userid", spfs.getString("userid", ""));
									requestDataMap.put("currpwd", CommonUtil.getEncode("MD5", currpwd));
									requestDataMap.put("newpwd", CommonUtil.getEncode("MD5", newpwd));
		                            RequestBean requestbean=new RequestBean(R.string.url_altpwd,AlterPasswordActivity.this,requestDataMap,new SuccessParser());
		                            
									// Only a result that is exactly Boolean.TRUE counts as
									// success; null or any other object falls to the else branch,
									// which just closes the dialog.
									if (Boolean.TRUE.equals(NetUtil.post(requestbean))) {
										Message msg=new Message();
										msg.what=Alter_pwd;
										handler.sendMessage(msg);
									} else {
										closeProgressDialog();
									}
								}
							}.start();
						}else {
							Toast.makeText(AlterPasswordActivity.this, "密码长度必须在6~20之间！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AlterPasswordActivity.this, "两次输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}

	}
	protected void showProgressDialog() {
		// One dialog is created lazily and reused on later attempts. It cannot be cancelled by the
		// user, so it stays up until success or failure closes it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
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
