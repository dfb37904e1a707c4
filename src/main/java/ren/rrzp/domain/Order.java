/*
 * Holds one order as fastjson fills it: its id, time, delivery address and phone, an int status,
 * and the list of its OrderProduct lines. Getters and setters pass values straight through with no
 * checks.
 */
package ren.rrzp.domain;

import java.util.List;

/**
 * One order with its lines, from the "order" object. fastjson fills it through the no-arg constructor and setters.
 */
public class Order {
	private String orderid;
	private String ordertime;
	private String address;
	private String phone;
	private int status;
	/**
	 * Stays null, not empty, when the reply carries no orderproducts array, so readers must check
	 * it before looping. In the same case status stays 0.
	 */
	private List<OrderProduct> orderproducts;

	public Order() {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<OrderProduct> getOrderproducts() {
		return orderproducts;
	}

	public void setOrderproducts(List<OrderProduct> orderproducts) {
		this.orderproducts = orderproducts;
	}
}
