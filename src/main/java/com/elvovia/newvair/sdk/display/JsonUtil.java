/*
 * Turns JSON text into one object or a list of objects of a given class, with a new Gson per call.
 */
package com.elvovia.newvair.sdk.display;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(json, cls);
	}

	public static <T> List<T> fromJsonList(String json, Class<T> cls) {
		Gson gson = new Gson();
		List<T> mList = new ArrayList<T>();
		// The top level must be an array; elements convert in order, and an empty array yields an
		// empty list.
		JsonElement el = new JsonParser().parse(json);
		JsonArray jsonArray = el.getAsJsonArray();
		Iterator<JsonElement> it = jsonArray.iterator();
		while (it.hasNext()) {
			JsonElement e = it.next();
			mList.add(gson.fromJson(e, cls));
		}
		return mList;
	}

}
