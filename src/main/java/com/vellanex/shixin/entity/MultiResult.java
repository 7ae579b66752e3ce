/*
 * Response holder that fastjson fills through the setters: a code, a message and a list of objects
 * under result.
 */
package com.vellanex.shixin.entity;

import java.util.List;
import java.util.Map;

/**
 * 接口返回：列表
 */
public class MultiResult {
    private int code;
    private String message;
    /**
     * Each element is a generic map, so callers read fields by key, such as "id".
     */
    private List<Map<String, Object>> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Map<String, Object>> getResult() {
        return result;
    }

    public void setResult(List<Map<String, Object>> result) {
        this.result = result;
    }
}
