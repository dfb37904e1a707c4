/*
 * Shows the personal tab: a login panel, or, when a user id is stored in the "rrzp" preferences, a
 * panel with the stored username and a masked phone number. onCreateView inflates the layout,
 * caches its views, then lets initView pick the visible panel and route clicks here. Clicks open
 * the login, account-info or order screens, some only when NetUtil reports a network. Result codes
 * coming back switch the panels again from the same preferences.
 */
package ren.rrzp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ren.rrzp.R;
import ren.rrzp.ui.activity.AccountInfoActivity;
import ren.rrzp.ui.activity.LoginActivity;
import ren.rrzp.ui.activity.MyOrderActivity;
import ren.rrzp.util.NetUtil;

public class PersonalFragment extends Fragment implements View.OnClickListener{

    private View v;
    private Button bt_login;
    private SharedPreferences spfs;
    private RelativeLayout rl_order,rl_login,rl_personal;
    private TextView tv_username,tv_phone;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the root are not applied. findViewById
        // and initView both need v set first.
        v = inflater.inflate(R.layout.fragment_personal, null);
        findViewById();
        initView();
        return v;
    }

    private void findViewById() {
        bt_login= (Button) v.findViewById(R.id.bt_login);
        rl_order= (RelativeLayout) v.findViewById(R.id.rl_order);
        rl_login= (RelativeLayout) v.findViewById(R.id.rl_login);
        rl_personal= (RelativeLayout) v.findViewById(R.id.rl_personal);
        tv_username= (TextView) v.findViewById(R.id.tv_username);
        tv_phone= (TextView) v.findViewById(R.id.tv_phone);
    }

    private void initView() {
        //配置数据存储
        spfs = getActivity().getSharedPreferences("rrzp", Context.MODE_PRIVATE);
        // An empty or absent userid means logged out and keeps the layout's default panel
        // visibility; any non-empty id shows the personal panel.
        if (!spfs.getString("userid", "").isEmpty()) {
            rl_login.setVisibility(View.GONE);
            rl_personal.setVisibility(View.VISIBLE);
            tv_username.setText(spfs.getString("username", ""));
            tv_phone.setText(replacechar(spfs.getString("phone", "")));
        }
        rl_personal.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        rl_order.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // With no network the tap does nothing and shows no message.
                if (NetUtil.hasNetwork(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Request code 1001 marks the login screen, but onActivityResult dispatches on
                    // result codes only.
                    startActivityForResult(intent, 1001);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;
            case R.id.rl_personal:
                Intent intent = new Intent(getActivity(),AccountInfoActivity.class);
                startActivityForResult(intent,1002);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.rl_order:
                if (NetUtil.hasNetwork(getActivity())){
                    // Login state is re-read from preferences on each tap rather than taken from
                    // the panel on screen.
                    if (spfs.getString("userid","").isEmpty()){
                        Toast.makeText(getActivity(),"您还未登陆,请先登录",Toast.LENGTH_SHORT).show();
                        // intent was declared in the rl_personal case because switch cases share
                        // one scope.
                        intent = new Intent(getActivity(),LoginActivity.class);
                        startActivityForResult(intent, 1001);
                    }else {
                        intent = new Intent(getActivity(),MyOrderActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1003 refreshes the personal panel and 1004 restores the login panel; any
        // other result code leaves the views unchanged.
        switch (resultCode){
            case 1003:
                // A 1003 result arriving without a data Intent is ignored, although the values
                // shown come from preferences.
                if (data != null) {
                    rl_login.setVisibility(View.GONE);
                    rl_personal.setVisibility(View.VISIBLE);
                    tv_username.setText(spfs.getString("username", ""));
                    tv_phone.setText(replacechar(spfs.getString("phone", "")));
                }
                break;
            case 1004:
                rl_login.setVisibility(View.VISIBLE);
                rl_personal.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Masks indexes 3 to 6, so 12345678901 becomes 123****8901. Input shorter than 7 characters,
     * including the empty default, makes setCharAt throw StringIndexOutOfBoundsException.
     */
    private String replacechar(String phone) {
        StringBuffer strb = new StringBuffer(phone);
        strb.setCharAt(3, '*');
        strb.setCharAt(4, '*');
        strb.setCharAt(5, '*');
        strb.setCharAt(6, '*');
        return strb.toString();
    }
}
