/*
 * Wraps a string-keyed HashMap. get() returns that same map, so callers share it and can change
 * it; toJSONString serializes it with fastjson.
 */
package com.vellanex.shixin.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Entity implements Serializable {
	private Map<String, Object> params;

	public Entity() {
		params = new HashMap<>();
	}

	public void putValue(String key, Object value) {
		params.put(key, value);
	}

	public Map<String, Object> get() {
		return params;
	}

	public String toJSONString() {
		return JSON.toJSONString(params);
	}
}
