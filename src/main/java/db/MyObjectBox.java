/*
 * Builds the ObjectBox store builder from a model put together in code, with HistoryEntryInfo
 * registered as its one entity. Each entity and property gets a local id and a uid, and the
 * model's last-id values must name the highest pairs in use. Adding a property therefore means
 * giving it the next pair and raising lastPropertyId to match.
 */
package db;

import com.dorsator.signalspy.models.HistoryEntryInfo;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The ObjectBox model of the app: one entity, HistoryEntry, with the property ids that
 * HistoryEntryInfo and HistoryEntryCursor use.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(HistoryEntryInfo.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(HistoryEntryInfo.__ENTITY_ID, 1001L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        EntityBuilder entityBuilder = modelBuilder.entity(HistoryEntryInfo.__ENTITY_NAME);
        // Property ids below skip 5, so lastPropertyId 7/1007 follows the highest pair,
        // dataString, not the number of properties; a new property would take 8.
        entityBuilder.id(HistoryEntryInfo.__ENTITY_ID, 1001L).lastPropertyId(7, 1007L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 1002L).flags(PropertyFlags.ID);
        // NON_PRIMITIVE_TYPE marks a boxed field whose value can be null, here Boolean and, below,
        // Integer.
        entityBuilder.property("usingMobileData", PropertyType.Bool).id(2, 1003L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("origin", PropertyType.String).id(3, 1004L);
        entityBuilder.property("lastUpdated", PropertyType.Date).id(4, 1005L);
        entityBuilder.property("level", PropertyType.Int).id(6, 1006L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("dataString", PropertyType.String).id(7, 1007L);
        entityBuilder.entityDone();
        return modelBuilder.build();
    }
}
