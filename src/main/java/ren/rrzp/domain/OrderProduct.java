package ren.rrzp.domain;

/**
 * Line of an order, from the "orderproducts" array. fastjson fills it through the no-arg constructor and setters.
 */
public class OrderProduct {
	private String pname;
	private String currprice;
	private String count;

	public OrderProduct() {
		super();
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getCurrprice() {
		return currprice;
	}

	public void setCurrprice(String currprice) {
		this.currprice = currprice;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
