package ren.rrzp.domain;

/**
 * School of a city, from the "area" array. fastjson fills it through the no-arg constructor and setters.
 */
public class Area {
	private String college_id;
	private String college;

	public Area() {
		super();
	}

	public String getCollege_id() {
		return college_id;
	}

	public void setCollege_id(String college_id) {
		this.college_id = college_id;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}
}
