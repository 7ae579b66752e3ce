/*
 * Serializable value object for update info: description, name, download url and a force-update
 * flag. The settings screen fills it from the check-version response.
 */
package com.vellanex.shixin.version;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {
    private String desc;
    private String name;
    private String url;
    // 是否强制更新
    private Boolean isDeprecated;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null until a value is assigned, since the field is a boxed Boolean.
     */
    public Boolean getIsDeprecated() {
        return isDeprecated;
    }
}
