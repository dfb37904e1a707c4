package ren.rrzp.domain;

/**
 * Product of a category, from the "product" array. fastjson fills it through the no-arg constructor and setters.
 */
public class Product {
	private String id;
	private String name;
	private String pic;
	private String price;

	public Product() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
