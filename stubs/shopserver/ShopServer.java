/*
 * Stand-in for the app's shop server, which is not part of this repo. It answers the paths of the
 * url_* strings as the app's parsers read them: "response" a non-empty word on success, "" on
 * refusal. The catalogue comes from stubs/catalogue.json; users and orders live in memory.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopServer {
	private final JSONObject catalogue;
	private final byte[] placeholder;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private int lastId;

	public ShopServer(String dir) throws IOException {
		catalogue = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dir, "catalogue.json")),
				StandardCharsets.UTF_8));
		placeholder = Files.readAllBytes(Paths.get(dir, "placeholder.png"));
	}

	/** Serves on localhost:port in a background thread. */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18630;
		new ShopServer("stubs").start(port);
		System.out.println("shop server stand-in on http://localhost:" + port + "/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (path.startsWith("pic/")) {
			send(ex, "image/png", placeholder);
			return;
		}
		Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
		form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		JSONObject reply;
		switch (path) {
		case "city":
			reply = ok("city", catalogue.getJSONArray("city"));
			break;
		case "area":
			reply = ok("area", listOf("area", form.get("city_id"), host));
			break;
		case "banner":
			reply = ok("home_banner", withHost(catalogue.getJSONArray("home_banner"), host));
			break;
		case "product":
			reply = ok("product", listOf("product", form.get("clg_id"), host));
			break;
		case "special":
			reply = ok("spec_product", listOf("spec_product", form.get("spec_id"), host));
			break;
		case "regist":
			reply = regist(form);
			break;
		case "login":
			reply = login(form);
			break;
		case "altpwd":
			reply = altpwd(form);
			break;
		case "ordersubmit":
			reply = orderSubmit(form);
			break;
		case "myorder":
			reply = myOrder(form);
			break;
		case "orderdetail":
			JSONObject order = orders.get(form.get("orderid"));
			reply = order == null ? refuse() : ok("order", order);
			break;
		default:
			send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject regist(Map<String, String> form) {
		String username = form.get("username");
		String password = form.get("password");
		String phone = form.get("phone");
		if (isEmpty(username) || isEmpty(password) || isEmpty(phone)) {
			return refuse();
		}
		for (JSONObject u : users.values()) {
			if (u.getString("username").equals(username)) {
				return refuse();
			}
		}
		JSONObject user = new JSONObject();
		user.put("userid", nextId());
		user.put("username", username);
		user.put("phone", phone);
		user.put("password", password);
		users.put(user.getString("userid"), user);
		return ok("userinfo", userInfo(user));
	}

	private JSONObject login(Map<String, String> form) {
		String name = form.get("loginname");
		for (JSONObject u : users.values()) {
			if ((u.getString("username").equals(name) || u.getString("phone").equals(name))
					&& u.getString("password").equals(form.get("password"))) {
				return ok("userinfo", userInfo(u));
			}
		}
		return refuse();
	}

	private JSONObject altpwd(Map<String, String> form) {
		JSONObject user = users.get(form.get("userid"));
		if (user == null || isEmpty(form.get("newpwd"))
				|| !user.getString("password").equals(form.get("currpwd"))) {
			return refuse();
		}
		user.put("password", form.get("newpwd"));
		return ok(null, null);
	}

	private JSONObject orderSubmit(Map<String, String> form) {
		JSONArray lines;
		try {
			lines = JSON.parseArray(form.get("productarray"));
		} catch (RuntimeException e) {
			lines = null;
		}
		if (!users.containsKey(form.get("userid")) || lines == null || lines.isEmpty()) {
			return refuse();
		}
		JSONArray products = new JSONArray();
		BigDecimal payable = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject p = new JSONObject();
			p.put("pname", line.getString("pname"));
			p.put("currprice", line.getString("p_price"));
			p.put("count", line.getString("count"));
			payable = payable.add(new BigDecimal(p.getString("currprice"))
					.multiply(new BigDecimal(p.getString("count"))));
			products.add(p);
		}
		JSONObject order = new JSONObject(true);
		order.put("orderid", nextId());
		order.put("userid", form.get("userid"));
		order.put("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("status", 0);
		order.put("address", form.get("address"));
		order.put("phone", form.get("phone"));
		order.put("remark", form.get("remark"));
		order.put("payable", payable.toPlainString());
		order.put("orderproducts", products);
		orders.put(order.getString("orderid"), order);
		return ok(null, null);
	}

	private JSONObject myOrder(Map<String, String> form) {
		if (!users.containsKey(form.get("userid"))) {
			return refuse();
		}
		JSONArray items = new JSONArray();
		for (JSONObject o : orders.values()) {
			if (o.getString("userid").equals(form.get("userid"))) {
				JSONObject item = new JSONObject();
				for (String key : new String[] { "orderid", "ordertime", "status", "payable" }) {
					item.put(key, o.get(key));
				}
				items.add(item);
			}
		}
		return ok("orderitems", items);
	}

	/** The catalogue's list under key for id (empty for an unknown id), pictures on this host. */
	private JSONArray listOf(String key, String id, String host) {
		JSONArray list = id == null ? null : catalogue.getJSONObject(key).getJSONArray(id);
		return list == null ? new JSONArray() : withHost(list, host);
	}

	private static JSONArray withHost(JSONArray list, String host) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject item = (JSONObject) list.getJSONObject(i).clone();
			if (item.containsKey("pic")) {
				item.put("pic", host + item.getString("pic"));
			}
			out.add(item);
		}
		return out;
	}

	private static JSONObject userInfo(JSONObject user) {
		JSONObject info = new JSONObject();
		info.put("userid", user.getString("userid"));
		info.put("username", user.getString("username"));
		info.put("phone", user.getString("phone"));
		return info;
	}

	private String nextId() {
		return String.valueOf(10000 + ++lastId);
	}

	private static JSONObject ok(String key, Object data) {
		JSONObject reply = new JSONObject();
		reply.put("response", "success");
		if (key != null) {
			reply.put(key, data);
		}
		return reply;
	}

	private static JSONObject refuse() {
		JSONObject reply = new JSONObject();
		reply.put("response", "");
		return reply;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new HashMap<>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
