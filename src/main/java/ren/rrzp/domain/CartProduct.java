/*
 * Holds a product id, price and sku as strings. CartProductParser fills these objects through
 * fastjson, which relies on the no-argument constructor and the setters.
 */
package ren.rrzp.domain;

public class CartProduct {
	private String pid;
	private String p_price;
	private String sku;

	public CartProduct() {
		super();
	}

	public CartProduct(String pid, String p_price, String sku) {
		super();
		this.pid = pid;
		this.p_price = p_price;
		this.sku = sku;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getP_price() {
		return p_price;
	}

	public void setP_price(String p_price) {
		this.p_price = p_price;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

}
