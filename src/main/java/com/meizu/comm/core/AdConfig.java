/*
 * Holds one ad type's JSON configuration; isValid checks its adSources array, and toString returns
 * the JSON text that tests compare with the served entry.
 */
package com.meizu.comm.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告服务器返回的某一类型广告配置
 */
public class AdConfig {
    private final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * @return 是否含有非空的 adSources 数组
     */
    public boolean isValid() {
        JSONArray adSources = json.optJSONArray("adSources");
        return adSources != null && adSources.length() > 0;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
