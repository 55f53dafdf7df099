/*
 * Extends a connection snapshot with the bookkeeping of a stored history record: its id, type,
 * extra text, creation and update dates, and update count. The copy constructor fills the
 * inherited connection fields from a live ConnectionInfo through init, and postChangeCheck builds
 * the records it creates or updates this way.
 */
package com.dorsator.fispy.data;

import java.util.Date;

public class ConnectionInfoHistory extends ConnectionInfo {

    private static final String TAG = "ConnectionInfoHistory";
    /**
     * postChangeCheck updates a record in place only when this id is an Integer; a null id sends
     * it to the branch that creates a new record.
     */
    private Integer id;
    private String Type;
    private String Extra;
    private Date createdDate;
    private Integer updateCount;
    private Date updatedDate;

    public ConnectionInfoHistory() {
        super();
    }

    /**
     * Fills the inherited connection fields from cinfo at construction time, so the record
     * reflects the state at that moment.
     */
    public ConnectionInfoHistory(ConnectionInfo cinfo) {
        super();
        super.init(cinfo);
    }

    public void initFromConnectionInfo(ConnectionInfo cinfo) {
        super.init(cinfo);
    }

    @Override
    public String toString() {
        return "ConnectionInfoHistory{" +
                "id=" + id +
                ", Type='" + Type + '\'' +
                ", Extra='" + Extra + '\'' +
                ", createdDate=" + createdDate +
                ", updateCount=" + updateCount +
                ", updatedDate=" + updatedDate +
                "} " + super.toString();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getExtra() {
        return Extra;
    }

    public void setExtra(String extra) {
        Extra = extra;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public static String getTAG() {
        return TAG;
    }


    public boolean compareTo(ConnectionInfoHistory historyObject) {
        return(false);

    }
}
