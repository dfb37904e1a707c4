package ren.rrzp.domain;

import android.content.Context;

import java.util.Map;

import ren.rrzp.parser.BaseParser;

/**
 * One request for NetUtil: the path's string resource, the form data and the parser of the reply.
 */
public class RequestBean<T> {
	public int requestUrl;
	public Context context;
	public Map<String, String> requestDataMap;
	public BaseParser<T> jsonParser;

	public RequestBean() {
		super();
	}

	public RequestBean(int requestUrl, Context context, Map<String, String> requestDataMap,
			BaseParser<T> jsonParser) {
		super();
		this.requestUrl = requestUrl;
		this.context = context;
		this.requestDataMap = requestDataMap;
		this.jsonParser = jsonParser;
	}
}
