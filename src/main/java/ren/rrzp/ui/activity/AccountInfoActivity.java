/*
 * Shows the user name saved in the rrzp preferences and handles three taps: the back image closes
 * the screen with a slide animation, the password row opens AlterPasswordActivity, and the logout
 * button removes the saved user id and finishes with result 1004.
 */
package ren.rrzp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ren.rrzp.R;

public class AccountInfoActivity extends Activity implements View.OnClickListener {

	private TextView tv_username;
	private RelativeLayout rl_password;
	private Button logout;
	private SharedPreferences spfs;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		// Views are looked up before initView because initView sets text and listeners on these
		// fields.
		findViewById();
		initView();
	}
	private void findViewById() {
		logout=(Button) findViewById(R.id.bt_logout);
		rl_password=(RelativeLayout) findViewById(R.id.rl_password);
		back=(ImageView) findViewById(R.id.iv_title_back);
		tv_username=(TextView) findViewById(R.id.tv_username);
	}
	private void initView() {
		spfs=getSharedPreferences("rrzp", Activity.MODE_PRIVATE);
		// Reads the name LoginActivity saved under username; with none stored the label shows an
		// empty string.
		tv_username.setText(spfs.getString("username", ""));
		logout.setOnClickListener(this);
		rl_password.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.rl_password:
			 Intent intent=new Intent(AccountInfoActivity.this,AlterPasswordActivity.class);
			 startActivity(intent);
			 overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.bt_logout:
			// Only userid is removed; username and phone stay in the preferences. The other
			// screens send userid with their requests, and commit writes before the screen
			// finishes.
			spfs.edit().remove("userid").commit();
			setResult(1004);
			finish();
			break;
		default:
			break;
		}
		
	}

}
