package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldTypes;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uniqueness checks of entity records against the stored ones, within the entity's scope.
 */
public class EntityBeanUtil {

    /** Whether other records (within the entity's scope, the record itself left out) already hold these values. */
    private static boolean exists(Entity entity, Long id, List<Field> fields, EntityBeanObject bean, boolean ignoreCase) throws Exception {
        DefaultEntityHandler handler = (DefaultEntityHandler) entity.getHandlerInstance();
        SelectQuery query = handler.getBaseSelectQuery();
        Criteria criteria = null;
        for (Field field : fields) {
            Object value = FieldTypes.valueOf(field, bean.opt(field));
            Criteria c = new Criteria(Column.getColumn(field.getTableName(), field.getColumnName()), value, QueryConstants.EQUAL, !(ignoreCase && value instanceof String));
            criteria = criteria == null ? c : criteria.and(c);
        }
        Field idField = entity.getIdentifierField();
        if (id != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(idField.getTableName(), idField.getColumnName()), id, QueryConstants.NOT_EQUAL));
        }
        query.setCriteria(criteria);
        handler.applyEntityScope(query);
        return DataAccessUtil.getInstance().get(query).containsTable(entity.getTableName());
    }

    /** True when no other record holds the field's value. */
    public static boolean doIndividualUniqueCheck(Entity entity, Long id, Field field, EntityBeanObject bean, Map<String, FieldDiff> diff) throws Exception {
        List<Field> fields = new ArrayList<>();
        fields.add(field);
        return !exists(entity, id, fields, bean, true);
    }

    /** Throws 4008 naming the fields of a group whose values another record holds together; true otherwise. */
    public static boolean checkCombinedUniqueFields(Entity entity, EntityBeanObject bean, Map<String, FieldDiff> diff,
                                                    List<List<Field>> groups, boolean ignoreCase) throws Exception {
        for (List<Field> group : groups) {
            boolean changed = diff == null;
            for (Field field : group) {
                changed |= diff != null && diff.containsKey(field.getName());
            }
            if (changed && exists(entity, bean.getId(), group, bean, ignoreCase)) {
                List<String> names = new ArrayList<>();
                for (Field field : group) {
                    names.add(field.getName());
                }
                throw new SDPAPIException(4008, names);
            }
        }
        return true;
    }

    /** A bean of the entity's bean class holding only the record's id, for a reference to the record. */
    public static EntityBeanObject getTempObject(String entityName, Long id) throws Exception {
        EntityBeanObject bean = Entity.getByName(entityName).getNewBeanObject();
        bean.put("id", String.valueOf(id));
        return bean;
    }

    /** The record as its entity's handler reads it; an empty bean when there is none. */
    public static EntityBeanObject getTempObject(Entity entity, Long id) throws Exception {
        EntityBeanObject bean = entity.getHandlerInstance().get(id);
        return bean == null ? entity.getNewBeanObject() : bean;
    }
}
