/*
 * Stores HistoryEntry objects through an ObjectBox cursor. The nested factory wraps a transaction
 * and a native cursor handle in a new cursor. `put` sends each property that has a value as an
 * id/value pair in one native call, then writes the id the store returns back onto the entity.
 * Property ids are read from HistoryEntryInfo into static fields when the class loads.
 */
package com.dorsator.signalspy.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "HistoryEntry".
 */
public final class HistoryEntryCursor extends Cursor<HistoryEntry> {

    /**
     * Handed out by HistoryEntryInfo.getCursorFactory. Each call wraps one native cursor handle in
     * a fresh HistoryEntryCursor bound to the given transaction.
     */
    static final class HistoryEntryCursorFactory implements CursorFactory<HistoryEntry> {
        @Override
        public Cursor<HistoryEntry> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new HistoryEntryCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Looked up once at class load, so `put` does not go through HistoryEntryInfo on each write.
     */
    private static final HistoryEntryInfo.HistoryEntryIdGetter idGetter = HistoryEntryInfo.idGetter;

    private final static int _levelId = HistoryEntryInfo.levelProperty.id;
    private final static int _usingMobileDataId = HistoryEntryInfo.usingMobileDataProperty.id;
    private final static int _originId = HistoryEntryInfo.originProperty.id;
    private final static int _lastUpdatedId = HistoryEntryInfo.lastUpdatedProperty.id;
    private final static int _dataStringId = HistoryEntryInfo.dataStringProperty.id;

    public HistoryEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Passing HistoryEntryInfo.__INSTANCE gives the base cursor this entity's metadata.
        super(tx, cursor, HistoryEntryInfo.__INSTANCE, boxStore);
    }

    @Override
    protected long getId(HistoryEntry entity) {
        // Delegates to HistoryEntryInfo's id getter, which returns entity.getId().
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its database and stores the id assigned to it on the object.
     *
     * @return the assigned id
     */
    @Override
    public final long put(HistoryEntry entity) {
        // A property that is null gets id 0 in place of its real id. The call below treats a 0 id
        // as a pair carrying no value.
        String origin = entity.getOrigin();
        int __id1 = origin != null ? _originId : 0;
        String dataString = entity.getDataString();
        int __id2 = dataString != null ? _dataStringId : 0;
        java.util.Date lastUpdated = entity.getLastUpdated();
        int __id3 = lastUpdated != null ? _lastUpdatedId : 0;
        Integer level = entity.getLevel();
        int __id4 = level != null ? _levelId : 0;
        Boolean usingMobileData = entity.getUsingMobileData();
        int __id5 = usingMobileData != null ? _usingMobileDataId : 0;

        // The ternaries keep null values from being touched: without them, lastUpdated.getTime()
        // or unboxing level would throw on null. Dates go in as epoch milliseconds and the Boolean
        // as 1 or 0. Example: level null and usingMobileData false give the pairs (0, 0) and
        // (_usingMobileDataId, 0). Pairs with id 0 and value 0 or null fill the call's remaining
        // slots.
        long __assignedId = collect313311(this.cursor, entity.getId(), 3,
                __id1, origin, __id2, dataString, 0, null, 0, null,
                __id3, __id3 != 0 ? lastUpdated.getTime() : 0, __id4, __id4 != 0 ? level : 0, __id5, __id5 != 0 ? (usingMobileData ? 1 : 0) : 0,
                0, 0, 0, 0, 0, 0,
                0, 0.0f, 0, 0.0);
        // Writes the assigned id back so the object matches its stored row.
        entity.setId(__assignedId);

        return __assignedId;
    }
}
