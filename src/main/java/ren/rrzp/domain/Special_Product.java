package ren.rrzp.domain;

/**
 * Product of a special offer, from the "spec_product" array. fastjson fills it through the no-arg constructor and setters.
 */
public class Special_Product {
	private String pid;
	private String name;
	private String pic;
	private String price;

	public Special_Product() {
		super();
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
