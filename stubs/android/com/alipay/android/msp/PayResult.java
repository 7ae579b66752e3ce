/*
 * Stand-in for the PayResult helper of Alipay's demo: parses a pay result string of the form
 * resultStatus={...};memo={...};result={...}.
 */
package com.alipay.android.msp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(;|$)");

    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("memo".equals(m.group(1))) {
                memo = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
