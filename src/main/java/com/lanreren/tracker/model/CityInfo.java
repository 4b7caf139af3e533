/*
 * Holds one city entry from the city-list response, filled by Gson, which maps each JSON key named
 * in @SerializedName onto its private field. There are no setters, so values come only from
 * deserialization. A key missing from the JSON leaves its field null, or false for autoRegister.
 */
package com.lanreren.tracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityInfo {

    @Expose
    @SerializedName("city_groupid")
    private String groupId;

    @Expose
    @SerializedName("city_name")
    private String cityName;

    @Expose
    @SerializedName("city_url")
    private String url;

    @Expose
    @SerializedName("city_username")
    private String username;

    @Expose
    @SerializedName("city_password")
    private String password;

    @Expose
    @SerializedName("auto_register")
    private boolean autoRegister;

    public String getGroupId() {
        return groupId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAutoRegister() {
        return autoRegister;
    }
}
