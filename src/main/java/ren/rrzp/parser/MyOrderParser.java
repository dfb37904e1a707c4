/*
 * Reads the "orderitems" array of a reply into OrderItem objects once the "response" field is
 * present. Null input yields null, and a missing key throws JSONException.
 */
package ren.rrzp.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ren.rrzp.domain.OrderItem;

public class MyOrderParser extends BaseParser<List<OrderItem>> {

	@Override
	public List<OrderItem> parseJSON(String json) throws JSONException {
		List<OrderItem> orderItems = null;
		if (checkResponse(json) != null) {
			JSONObject jo = new JSONObject(json);
			json = jo.getString("orderitems");
			orderItems = JSON.parseArray(json, OrderItem.class);
		}
		return orderItems;
	}


}
