package com.calvodex.sdpod.v3api.entity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The associations between the records of the two modules of a relationship (a ModuleRelationship row) as
 * entities of the API, described by the "records" of the module_relationship entity: from a source record
 * they are reached by the destination api names (/<source records>/<id>/<destination_api_plural_name>),
 * from a destination record by the source api names. Their "source" and "destination" fields refer to the
 * records of the two modules.
 */
public class RelationshipEntity extends Entity {

    private static final Logger LOGGER = Logger.getLogger(RelationshipEntity.class.getName());
    private static final String RELATIONSHIP = "module_relationship";
    private static final Map<Long, List<String>> REGISTERED = new ConcurrentHashMap<>();

    private final Long relationshipId;

    private RelationshipEntity(String name, JSONObject definition, Long relationshipId) {
        super(name, definition);
        this.relationshipId = relationshipId;
    }

    public Long getRelationshipId() {
        return relationshipId;
    }

    /** Makes the associations of the stored relationship entities of the API, in place of those it had. */
    public static void register(Long relationshipId) throws Exception {
        unregister(relationshipId);
        Entity relationship = getByName(RELATIONSHIP);
        String table = relationship.getTableName();
        Row row = DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, relationship.getIdentifierField().getColumnName()),
                relationshipId, QueryConstants.EQUAL)).getRow(table);
        List<String> names = new ArrayList<>();
        for (RelationshipEntity entity : build(row, relationship, Entity::getByName, Entity::getByPluralName)) {
            Entity.register(entity);
            names.add(entity.getName());
        }
        REGISTERED.put(relationshipId, names);
    }

    public static void unregister(Long relationshipId) {
        List<String> names = REGISTERED.remove(relationshipId);
        for (String name : names == null ? new ArrayList<String>() : names) {
            Entity.unregister(name);
        }
    }

    /** Adds the entities of the stored relationships to the entities being loaded. */
    static void addRelationshipEntities(Map<String, Entity> entities) {
        Entity relationship = entities.get(RELATIONSHIP);
        if (relationship == null) {
            return;
        }
        try {
            DataObject rows = DataAccessUtil.getInstance().get(relationship.getTableName(), null);
            for (Iterator<Row> it = rows.getRows(relationship.getTableName()); it.hasNext(); ) {
                Row row = it.next();
                List<String> names = new ArrayList<>();
                for (RelationshipEntity entity : build(row, relationship, entities::get, plural -> Entity.findByPluralName(entities.values(), plural))) {
                    entities.put(entity.getName(), entity);
                    names.add(entity.getName());
                }
                REGISTERED.put(relationshipIdOf(row, relationship), names);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot add the entities of the module relationships", e);
        }
    }

    private static Long relationshipIdOf(Row row, Entity relationship) {
        return row.getLong(relationship.getIdentifierField().getColumnName());
    }

    /** The entities of each side of the relationship whose api names no other entity takes. */
    private static List<RelationshipEntity> build(Row row, Entity relationship, Function<String, Entity> byName, Function<String, Entity> byPluralName) {
        List<RelationshipEntity> built = new ArrayList<>();
        if (row == null) {
            return built;
        }
        String sourceModule = CustomModuleUtil.getEntityName(row.getLong("SOURCE_MODULEID"));
        String destinationModule = CustomModuleUtil.getEntityName(row.getLong("DESTINATION_MODULEID"));
        String[][] sides = {{row.getString("DESTINATION_API_NAME"), row.getString("DESTINATION_API_PLURAL_NAME")},
                {row.getString("SOURCE_API_NAME"), row.getString("SOURCE_API_PLURAL_NAME")}};
        for (String[] side : sides) {
            if (byName.apply(side[0]) != null || byPluralName.apply(side[1]) != null) {
                LOGGER.log(Level.WARNING, "The api names {0} of a module relationship are taken by another entity", side[0]);
                continue;
            }
            JSONObject definition = new JSONObject(relationship.getDefinition().getJSONObject("records").toString());
            definition.put("plural", side[1]);
            for (Object field : definition.getJSONArray("fields")) {
                JSONObject json = (JSONObject) field;
                if ("source".equals(json.getString("name"))) {
                    json.put("ref", sourceModule);
                } else if ("destination".equals(json.getString("name"))) {
                    json.put("ref", destinationModule);
                }
            }
            built.add(new RelationshipEntity(side[0], definition, relationshipIdOf(row, relationship)));
        }
        return built;
    }
}
