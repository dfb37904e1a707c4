/*
 * Lists OrderProduct rows with a name, unit price, quantity and a subtotal that the adapter
 * computes itself. getView reuses recycled rows through a ViewHolder kept in the view's tag and
 * fills three text fields from the list. It then reads the price and quantity back from those
 * fields and multiplies them with BigDecimal to show the subtotal.
 */
package ren.rrzp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ren.rrzp.R;
import ren.rrzp.domain.OrderProduct;

public class LvOrderProductAdapter extends BaseAdapter {
	private Context context;
	private List<OrderProduct> orderProducts;
	private LayoutInflater inflater;

	public LvOrderProductAdapter() {
		super();
	}

	public LvOrderProductAdapter(Context context,
			List<OrderProduct> orderProducts) {
		super();
		this.context = context;
		this.orderProducts = orderProducts;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<OrderProduct> getOrderProducts() {
		return orderProducts;
	}

	public void setOrderProducts(List<OrderProduct> orderProducts) {
		this.orderProducts = orderProducts;
	}

	@Override
	public int getCount() {
		return orderProducts.size();
	}

	/**
	 * Returns the position itself, not the OrderProduct, so callers that need the object must use
	 * getOrderProducts.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		inflater = LayoutInflater.from(context);
		ViewHolder holder;
		// A null view means there is no recycled row, so one is inflated and its four TextViews
		// are cached in a holder stored as its tag. Otherwise the tag set on an earlier call is
		// read back, so every row view must have come through this branch first.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.orderproduct_item, null);

			holder.tv_pname = (TextView) view.findViewById(R.id.tv_pname);
			holder.tv_currprice = (TextView) view.findViewById(R.id.tv_currprice);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			holder.tv_subtotal = (TextView) view.findViewById(R.id.tv_subtotal);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_pname.setText(orderProducts.get(position).getPname());
		holder.tv_currprice.setText(orderProducts.get(position).getCurrprice());
		holder.tv_count.setText(orderProducts.get(position).getCount());
		//计算小计
		BigDecimal currprice = new BigDecimal(holder.tv_currprice.getText()
				.toString());
		// The subtotal is parsed from the text just displayed, so price and quantity must both be
		// decimal strings or BigDecimal throws NumberFormatException. For example, "12.50" times
		// "3" gives 37.50, keeping the price's two decimal places.
		BigDecimal count = new BigDecimal(holder.tv_count.getText()
				.toString());
		BigDecimal subtotal = currprice.multiply(count);
		holder.tv_subtotal.setText(subtotal.toString());

		return view;
	}

	/**
	 * Caches a row's four TextViews so that a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		private TextView tv_pname;
		private TextView tv_currprice;
		private TextView tv_count;
		private TextView tv_subtotal;
	}
}
