package com.dorsator.fispy.data;

/**
 * One field of a ConnectionInfo by name (a ConnectionInfo *_FIELD constant), with its new value
 * and, once compared, the value it replaces.
 */
public class ConnectionInfoField {
    private final String fieldName;
    private final Object value;
    private Object oldValue;

    public ConnectionInfoField(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return fieldName + ": " + oldValue + " -> " + value;
    }
}
