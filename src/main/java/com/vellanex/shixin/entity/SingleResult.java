/*
 * Response holder that fastjson fills through the setters: a code, a message and one object under
 * result. Activities compare code with Constants.Code values and read fields from result by key.
 */
package com.vellanex.shixin.entity;

import java.util.Map;

/**
 * 接口返回：单个对象
 */
public class SingleResult {
    private int code;
    private String message;
    /**
     * Can be null when the response has no object, which is why the red packet screen checks it
     * before reading balance.
     */
    private Map<String, Object> result;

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

    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
}
