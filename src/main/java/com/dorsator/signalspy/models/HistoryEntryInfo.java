/*
 * Describes HistoryEntry to ObjectBox: its names, its entity id 1, one Property object for each of
 * its six fields, and the cursor factory and id getter that HistoryEntryCursor uses. Every member
 * is a static field built once, in declaration order, and each getter returns one of them, so all
 * callers share the same instances.
 */
package com.dorsator.signalspy.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryEntryInfo implements EntityInfo<HistoryEntry> {

    public static final String __ENTITY_NAME = "HistoryEntry";
    public static final int __ENTITY_ID = 1;
    public static final String __DB_NAME = "HistoryEntry";

    public final static Class<HistoryEntry> entityClass = HistoryEntry.class;
    public final static CursorFactory<HistoryEntry> cursorFactory = new HistoryEntryCursor.HistoryEntryCursorFactory();
    final static HistoryEntryIdGetter idGetter = new HistoryEntryIdGetter();
    /**
     * Must come before the Property fields. They receive __INSTANCE when they are built, and a
     * field declared later would still be null at that point.
     */
    public final static HistoryEntryInfo __INSTANCE = new HistoryEntryInfo();
    /**
     * Arguments are the owning info, the ordinal, the property id, the Java type and the name. The
     * id property adds true and a database name. Ordinal and id differ: level has ordinal 1 but id
     * 6, and HistoryEntryCursor sends the id.
     */
    public final static Property<HistoryEntry> idProperty = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<HistoryEntry> levelProperty = new Property<>(__INSTANCE, 1, 6, Integer.class, "level");
    public final static Property<HistoryEntry> usingMobileDataProperty = new Property<>(__INSTANCE, 2, 2, Boolean.class, "usingMobileData");
    public final static Property<HistoryEntry> originProperty = new Property<>(__INSTANCE, 3, 3, String.class, "origin");
    public final static Property<HistoryEntry> lastUpdatedProperty = new Property<>(__INSTANCE, 4, 4, java.util.Date.class, "lastUpdated");
    public final static Property<HistoryEntry> dataStringProperty = new Property<>(__INSTANCE, 5, 7, String.class, "dataString");
    /**
     * The order matches each property's ordinal, 0 to 5, so a property's ordinal is also its index
     * here.
     */
    public final static Property<HistoryEntry>[] __ALL_PROPERTIES = new Property[]{
        idProperty,
        levelProperty,
        usingMobileDataProperty,
        originProperty,
        lastUpdatedProperty,
        dataStringProperty
    };
    public final static Property<HistoryEntry> __ID_PROPERTY = idProperty;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<HistoryEntry> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<HistoryEntry> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<HistoryEntry> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<HistoryEntry>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<HistoryEntry> getEntityClass() {
        return entityClass;
    }

    /**
     * Used by HistoryEntryCursor.getId, which reads the id the cursor has set on the entity.
     */
    static final class HistoryEntryIdGetter implements IdGetter<HistoryEntry> {
        @Override
        public long getId(HistoryEntry object) {
            return object.getId();
        }
    }

}
