package ren.rrzp.domain;

/**
 * Home banner from the "home_banner" array. fastjson fills it through the no-arg constructor and setters.
 */
public class HomeBanner {
	private String pic;

	public HomeBanner() {
		super();
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
