/*
 * Shows the cart rows stored by CartSkuDao as a list with plus and minus buttons on each row, a
 * running BigDecimal total and a checkout button that becomes active once the total reaches 6.
 * onCreateView loads the rows once and inflates either the list layout or the empty-cart layout.
 * Only the list path looks up views and computes the total, so the other methods rely on that path
 * having run. A row click writes the new count through the DAO, updates the shared list entry,
 * moves addup_price by one unit price and then re-runs isenough. Checkout passes the shown total
 * to the order screen, and a 1001 result empties the cart view.
 */
package ren.rrzp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.List;

import ren.rrzp.R;
import ren.rrzp.db.dao.CartSkuDao;
import ren.rrzp.domain.CartSku;
import ren.rrzp.ui.activity.LoginActivity;
import ren.rrzp.ui.activity.OrderSubmitActivity;
import ren.rrzp.util.NetUtil;

public class CartFragment extends Fragment implements View.OnClickListener{
	
    private View rootView;
    private ListView lv_cart_product;
    /**
     * Loaded once in onCreateView; this same list instance goes to the adapter, so count changes
     * and removals made here show up in the ListView.
     */
    private List<CartSku> cartProducts;
    private CartSkuDao dao;
    /**
     * Running total: initaddup sets it once, and after that each row click adds or subtracts one
     * unit price instead of summing the rows again.
     */
    private BigDecimal addup_price;
    private TextView tv_addup_price;
    /**
     * Scratch fields shared by both row click handlers; they hold the values from the latest click
     * only.
     */
    private int num;
    private String pid,pname,p_price,count,p_pic;
    private boolean isalter;
    private TextView tv_goaccount;
    private TextView tv_num;
    private DisplayImageOptions options;
    private SharedPreferences spfs;
    private RelativeLayout rl_bottombar;
    private RelativeLayout rl_content;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
    		@Nullable ViewGroup container,
    		@Nullable Bundle savedInstanceState) {
    	dao=new CartSkuDao(getActivity());
    	cartProducts=dao.getCartProducts();
        // An empty cart gets a layout without the list, so findViewById and initView are skipped
        // and the view fields stay null.
        if(!cartProducts.isEmpty()){
        	rootView = inflater.inflate(R.layout.fragment_cart_product, null);
        	findViewById();
        	initView();
        }else{
        	rootView = inflater.inflate(R.layout.fragment_cart_none, null);
        }
        return rootView;
    }
    
	private void findViewById() {
		lv_cart_product = (ListView) rootView.findViewById(R.id.lv_cart_product);
		tv_goaccount=(TextView)rootView.findViewById(R.id.tv_goaccount);
		tv_addup_price=(TextView)rootView.findViewById(R.id.tv_addup_price);
		rl_bottombar=(RelativeLayout)rootView.findViewById(R.id.rl_bottombar);
		rl_content=(RelativeLayout)rootView.findViewById(R.id.rl_content);
	}

	/**
	 * Needs findViewById to have run first; spfs is read later by the checkout click.
	 */
	private void initView() {
		//初始化图片加载配置
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon)
			.showImageForEmptyUri(R.drawable.icon)
			.showImageOnFail(R.drawable.icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		spfs=getActivity().getSharedPreferences("rrzp", Context.MODE_PRIVATE);
		lv_cart_product.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_cart_product.setAdapter(new LvCartProductAdpter(getActivity(),cartProducts));
		tv_goaccount.setOnClickListener(this);
		// initaddup must come first because isenough reads addup_price.
		initaddup();
		isenough();
	}

	/**
	 * Sums unit price times count over all rows and skips rows whose price is null. For example,
	 * rows "2.5" x "3" and "1" x "2" give 7.5 + 2 = 9.5. Price and count are parsed as BigDecimal
	 * strings, so text that is not a number throws NumberFormatException.
	 */
	private void initaddup() {
		addup_price=new BigDecimal(String.valueOf(0));
		for (int i = 0; i < cartProducts.size(); i++) {
			if(cartProducts.get(i).getP_price()!=null){	
			BigDecimal temp=new BigDecimal(cartProducts.get(i).getP_price()).multiply(new BigDecimal(cartProducts.get(i).getCount()));
			Log.i(getTag(), String.valueOf(temp.floatValue()));
			addup_price=addup_price.add(temp);
			}
		}
		Log.i(getTag(), String.valueOf(addup_price.floatValue()));
		// The label shows the float value here, while the click handlers show the BigDecimal text,
		// so the same total can look different (9.5 here against "9.50" there).
		tv_addup_price.setText(String.valueOf(addup_price.floatValue()));
	}

	private class LvCartProductAdpter extends BaseAdapter{

    	private Context context;
    	private List<CartSku> cartProducts;
        private LayoutInflater inflater;

    	public LvCartProductAdpter(Context context, List<CartSku> cartProducts) {
			this.context = context;
			this.cartProducts = cartProducts;
		}
    	
		@Override
		public int getCount() {
			return cartProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewholder=null;	
			// The adapter keeps its own reference to the fragment's list, so removals made in
			// deltoshopcar reach the count it reports.
			inflater=LayoutInflater.from(context);
			if(view==null){
				viewholder=new ViewHolder();
				view=inflater.inflate(R.layout.cartproduct_item_layout, null);
				viewholder.tv_goods_num=(TextView)view.findViewById(R.id.tv_goods_num);
				viewholder.tv_goods_name=(TextView)view.findViewById(R.id.tv_goods_name);
				viewholder.tv_goods_price=(TextView)view.findViewById(R.id.tv_goods_price);
				viewholder.iv_goods_icon=(ImageView)view.findViewById(R.id.iv_goods_icon);
				viewholder.iv_add_to_shopcar=(ImageView)view.findViewById(R.id.iv_add_to_shopcar);
				viewholder.iv_del_to_shopcar=(ImageView)view.findViewById(R.id.iv_del_to_shopcar);
			    view.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)view.getTag();
			}
			// the row is looked up by this tag in the click handlers, so it must follow recycled rows
			viewholder.tv_goods_num.setTag(Integer.valueOf(position));
			viewholder.tv_goods_num.setText(cartProducts.get(position).getCount());
			viewholder.tv_goods_name.setText(cartProducts.get(position).getPname());
			viewholder.tv_goods_price.setText(cartProducts.get(position).getP_price());
			//加载商品图标
			ImageLoader.getInstance().displayImage(cartProducts.get(position).getP_pic(), viewholder.iv_goods_icon, options, new SimpleImageLoadingListener());
			viewholder.iv_add_to_shopcar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// With no network the click does nothing.
					if(NetUtil.hasNetwork(getActivity())){
					  addtoshopcar();
					}
				}
				
				private void addtoshopcar(){
					// Finds the row through the Integer position tag set in getView.
					// findViewWithTag compares with equals, so the boxed position matches.
					tv_num=(TextView) lv_cart_product.findViewWithTag(position).findViewById(R.id.tv_goods_num);
			        num=Integer.parseInt(tv_num.getText().toString());
			        // Only a count already above zero is raised. The count is read from the row's
			        // text, not from the list entry.
			        if(num>0){
			        num++;
			        count=String.valueOf(num);
			        pid=cartProducts.get(position).getPid();
			        pname=cartProducts.get(position).getPname();
			        p_pic=cartProducts.get(position).getP_pic();
			        p_price=cartProducts.get(position).getP_price();
			        isalter=dao.Alterdata(pid,count,pname,p_pic,p_price);
					// The row text and the list entry change only when Alterdata returns true.
					if(isalter){
						tv_num.setText(count);
						cartProducts.get(position).setCount(count);
					}
					// Adds one unit price to the running total. For example, a total of 9.5 with
					// price "2.5" becomes 12.0.
					if(p_price!=null){
						BigDecimal temp=new BigDecimal(p_price);
						addup_price=addup_price.add(temp);
						tv_addup_price.setText(String.valueOf(addup_price));
					}
			        }
			        isenough();
				}
			});
			viewholder.iv_del_to_shopcar.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(NetUtil.hasNetwork(getActivity())){
					  deltoshopcar();
					}
				}
				
				// Mirrors addtoshopcar but lowers the count by one, and drops the row once the
				// count reaches zero.
				private void deltoshopcar(){
					tv_num=(TextView) lv_cart_product.findViewWithTag(position).findViewById(R.id.tv_goods_num);
			        num=Integer.parseInt(tv_num.getText().toString());
			        if(num>0){
			        num--;	
			        count=String.valueOf(num);
			        pid=cartProducts.get(position).getPid();
			        pname=cartProducts.get(position).getPname();
			        p_pic=cartProducts.get(position).getP_pic();
			        p_price=cartProducts.get(position).getP_price();
			        isalter=dao.Alterdata(pid,count,pname,p_pic,p_price);
					if(isalter){
						tv_num.setText(count);
						cartProducts.get(position).setCount(count);
					}
					if(p_price!=null){
						BigDecimal temp=new BigDecimal(p_price);
						addup_price=addup_price.subtract(temp);
						tv_addup_price.setText(addup_price.toString());
					}
			        }
			        isenough();
			        // A count that goes from 1 to 0 removes the entry from the shared list and
			        // refreshes the adapter. The DAO is still written with count "0".
			        if(num==0){
			        	cartProducts.remove(position);
			        	notifyDataSetChanged();
			        }
				}
			});
  		return view; 
  		}

		private final class ViewHolder{
			TextView tv_goods_num,tv_goods_name,tv_goods_price;
			ImageView iv_goods_icon,iv_add_to_shopcar,iv_del_to_shopcar;
		}
    	
       }
	
	/**
	 * Checkout needs a non-empty "userid" in the "rrzp" preferences. Without one, a toast appears
	 * and the login screen opens; with no network, nothing happens.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_goaccount:
			if(!spfs.getString("userid", "").isEmpty()){
				if(NetUtil.hasNetwork(getActivity())){
					Intent intent=new Intent(getActivity(),OrderSubmitActivity.class);
					// The amount is the label's current text, so its format depends on which code
					// set it last.
					intent.putExtra("amount", tv_addup_price.getText().toString().trim());
					startActivityForResult(intent, 0);
				}
			}else{
				Toast.makeText(getActivity(), "您还未登陆,请先登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * The minimum order is 6. For example, a total of 4.5 gives a balance of 6 − 4.5 = 1.5, so the
	 * button reads "差1.5元起送", turns grey and is set not clickable.
	 */
	private void isenough() {
		if(addup_price.doubleValue()<6.00){
			BigDecimal balance=new BigDecimal(6.00).subtract(addup_price);
			tv_goaccount.setText("差"+balance.toString()+"元起送");
			tv_goaccount.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			tv_goaccount.setClickable(false);
		}else{
			tv_goaccount.setClickable(true);
			tv_goaccount.setText("去结算");
			tv_goaccount.setBackgroundColor(getResources().getColor(R.color.basecolor));
		}
	}
	
	/**
	 * Only resultCode 1001 is handled and requestCode is ignored. The list and bottom bar are
	 * hidden, rl_content is shown and the in-memory list is cleared; the DAO is not touched here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1001:
			tv_addup_price.setText(String.valueOf(0));
			rl_bottombar.setVisibility(View.GONE);
			lv_cart_product.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			cartProducts.clear();
			break;
		}
	}
	
}
