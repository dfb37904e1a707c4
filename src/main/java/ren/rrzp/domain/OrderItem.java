package ren.rrzp.domain;

/**
 * Row of the order list, from the "orderitems" array. fastjson fills it through the no-arg constructor and setters.
 */
public class OrderItem {
	private String orderid;
	private String ordertime;
	private int status;
	private String payable;

	public OrderItem() {
		super();
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPayable() {
		return payable;
	}

	public void setPayable(String payable) {
		this.payable = payable;
	}
}
