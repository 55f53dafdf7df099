/*
 * Holds one key and value detail of a connection history record as a mutable bean, along with
 * where and when it was recorded. The id and historyId fields have setters but no getters, so
 * nothing shown here reads them back.
 */
package com.dorsator.fispy.data;

import java.util.Date;

/**
 * One detail row of a history record: a key and value, where and when it was recorded.
 */
public class ConnectionInfoHistoryDetail {
    private int id;
    private int historyId;
    private String uuid;
    private String key;
    private String value;
    /**
     * Longitude and latitude are boxed, so an unset location reads as null, but their setters take
     * a primitive double and so can never store null.
     */
    private Double longitude;
    private Double latitude;
    private Date createdDate;

    public void setId(int id) {
        this.id = id;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
