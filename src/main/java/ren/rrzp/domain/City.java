package ren.rrzp.domain;

/**
 * City from the "city" array. fastjson fills it through the no-arg constructor and setters.
 */
public class City {
	private String id;
	private String city;

	public City() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
