package ren.rrzp.domain;

/**
 * Home category tile, also read from the "home_category" array. fastjson fills it through the no-arg constructor and setters.
 */
public class HomeCategory {
	private String id;
	private String name;
	private String pic;

	public HomeCategory() {
		super();
	}

	public HomeCategory(String id, String name, String pic) {
		super();
		this.id = id;
		this.name = name;
		this.pic = pic;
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
}
