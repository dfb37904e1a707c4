package ren.rrzp.domain;

/**
 * Row of the cart table; its JSON is the productarray of an order. fastjson fills it through the no-arg constructor and setters.
 */
public class CartSku {
	private String pid;
	private String count;
	private String pname;
	private String p_pic;
	private String p_price;

	public CartSku() {
		super();
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getP_pic() {
		return p_pic;
	}

	public void setP_pic(String p_pic) {
		this.p_pic = p_pic;
	}

	public String getP_price() {
		return p_price;
	}

	public void setP_price(String p_price) {
		this.p_price = p_price;
	}
}
