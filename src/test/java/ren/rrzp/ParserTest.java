/*
 * Checks that each reply parser turns a success reply into its beans and that refusals and missing
 * replies give false, null or a JSONException. The last part sends refused and unknown requests
 * through NetUtil to the local shop server.
 */
package ren.rrzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ren.rrzp.domain.Area;
import ren.rrzp.domain.CartProduct;
import ren.rrzp.domain.City;
import ren.rrzp.domain.HomeBanner;
import ren.rrzp.domain.HomeCategory;
import ren.rrzp.domain.Order;
import ren.rrzp.domain.OrderItem;
import ren.rrzp.domain.Product;
import ren.rrzp.domain.RequestBean;
import ren.rrzp.domain.Special_Product;
import ren.rrzp.domain.UpdateInfo;
import ren.rrzp.domain.UserInfo;
import ren.rrzp.parser.AreaPaser;
import ren.rrzp.parser.BaseParser;
import ren.rrzp.parser.CartProductParser;
import ren.rrzp.parser.CityParser;
import ren.rrzp.parser.HomeBannerParser;
import ren.rrzp.parser.HomeCategoryParser;
import ren.rrzp.parser.MyOrderParser;
import ren.rrzp.parser.OrderParser;
import ren.rrzp.parser.ProductPaser;
import ren.rrzp.parser.SpecProParser;
import ren.rrzp.parser.SuccessParser;
import ren.rrzp.parser.UpdateInfoParser;
import ren.rrzp.parser.UserInfoPaser;
import ren.rrzp.util.NetUtil;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * Wraps data in a success reply, e.g. ok("city", "[...]") gives
	 * {"response":"success","city":[...]}.
	 */
	private static String ok(String key, String data) {
		return "{\"response\":\"success\",\"" + key + "\":" + data + "}";
	}

	@Test
	public void eachParserTurnsItsReplyIntoBeans() throws Exception {
		List<City> cities = new CityParser().parseJSON(ok("city", "[{\"id\":\"001\",\"city\":\"南昌\"}]"));
		assertEquals("南昌", cities.get(0).getCity());
		Area area = new AreaPaser().parseJSON(ok("area", "[{\"college_id\":\"7\",\"college\":\"南昌大学\"}]")).get(0);
		assertEquals("7", area.getCollege_id());
		HomeBanner banner = new HomeBannerParser().parseJSON(ok("home_banner", "[{\"pic\":\"p.png\"}]")).get(0);
		assertEquals("p.png", banner.getPic());
		HomeCategory category = new HomeCategoryParser().parseJSON(
				ok("home_category", "[{\"id\":\"01\",\"name\":\"零食\",\"pic\":\"c.png\"}]")).get(0);
		assertEquals("零食", category.getName());
		Product product = new ProductPaser().parseJSON(
				ok("product", "[{\"id\":\"0101\",\"name\":\"薯片\",\"pic\":\"a\",\"price\":\"3.50\"}]")).get(0);
		assertEquals("3.50", product.getPrice());
		Special_Product special = new SpecProParser().parseJSON(
				ok("spec_product", "[{\"pid\":\"1001\",\"name\":\"冰棍\",\"pic\":\"a\",\"price\":\"1.00\"}]")).get(0);
		assertEquals("1001", special.getPid());
		UserInfo user = new UserInfoPaser().parseJSON(
				ok("userinfo", "{\"userid\":\"9\",\"username\":\"alice\",\"phone\":\"13812345678\"}"));
		assertEquals("alice", user.getUsername());
		OrderItem item = new MyOrderParser().parseJSON(ok("orderitems",
				"[{\"orderid\":\"5\",\"ordertime\":\"2026-12-16 10:00:00\",\"status\":2,\"payable\":\"7.00\"}]")).get(0);
		// The status arrives as a JSON number and is read as an int.
		assertEquals(2, item.getStatus());
		Order order = new OrderParser().parseJSON(ok("order", "{\"orderid\":\"5\",\"status\":1,\"address\":\"3栋\","
				+ "\"orderproducts\":[{\"pname\":\"薯片\",\"currprice\":\"3.50\",\"count\":\"2\"}]}"));
		assertEquals("3.50", order.getOrderproducts().get(0).getCurrprice());
		CartProduct cartProduct = new CartProductParser().parseJSON(
				ok("cartproduct", "[{\"pid\":\"0101\",\"p_price\":\"3.50\",\"sku\":\"2\"}]")).get(0);
		assertEquals("3.50", cartProduct.getP_price());
		UpdateInfo update = new UpdateInfoParser().parseJSON(ok("updateinfo", "{\"version\":\"2.0\",\"url\":\"u\"}"));
		assertEquals("2.0", update.getVersion());
		assertTrue(new SuccessParser().parseJSON("{\"response\":\"success\"}"));
	}

	@Test
	public void refusalsAndFailedRequests() throws Exception {
		// An empty response word marks a refused request.
		String refusal = "{\"response\":\"\"}";
		assertFalse(new SuccessParser().parseJSON(refusal));
		// A missing reply counts as failure, not as an exception.
		assertFalse(new SuccessParser().parseJSON(null));
		List<BaseParser<?>> parsers = Arrays.asList(new CityParser(), new AreaPaser(), new HomeBannerParser(),
				new HomeCategoryParser(), new ProductPaser(), new SpecProParser(), new UserInfoPaser(),
				new MyOrderParser(), new OrderParser(), new CartProductParser(), new UpdateInfoParser());
		// Every list or object parser must give null for a missing reply and throw JSONException
		// for a refusal, which carries no data under its key.
		for (BaseParser<?> parser : parsers) {
			assertNull(parser.parseJSON(null));
			try {
				parser.parseJSON(refusal);
				fail(parser.getClass().getSimpleName() + " read a refusal");
			} catch (JSONException expected) {
			}
		}
		// The NetUtil calls below need the server listening on app_host's port.
		Shop.start();
		Map<String, String> wrong = new HashMap<>();
		wrong.put("loginname", "nobody");
		wrong.put("password", "x");
		// The parser throws on a refusal, yet NetUtil.post gives null here, so the exception does
		// not reach the caller.
		assertNull("refused login", NetUtil.post(new RequestBean<>(R.string.url_login,
				RuntimeEnvironment.getApplication(), wrong, new UserInfoPaser())));
		// The map has no userid, so the server refuses the submit and SuccessParser yields false.
		assertFalse("refused submit", NetUtil.post(new RequestBean<>(R.string.url_ordersubmit,
				RuntimeEnvironment.getApplication(), wrong, new SuccessParser())));
		// app_name is not one of the server's paths, so it answers 404 and NetUtil.get gives
		// false.
		assertFalse("no such path", NetUtil.get(new RequestBean<>(R.string.app_name,
				RuntimeEnvironment.getApplication(), null, new SuccessParser())));
	}
}
