/*
 * Reads a single Order from the reply's "order" object after the "response" check. Null json
 * yields null, and missing keys throw JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.Order;

public class OrderParser extends BaseParser<Order> {

	@Override
	public Order parseJSON(String json) throws JSONException {
		Order order = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("order");
			order = JSON.parseObject(json, Order.class);
		}
		return order;
	}

}
