package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.AbstractEntityHandler;

import org.json.JSONArray;

/**
 * What every entity handler checks before an operation runs: the licence of the entity's module, the
 * roles of the user, and the scope of the records the entity may reach.
 */
public abstract class PreDefaultEntityHandler extends AbstractEntityHandler {

    /** The operations every entity offers besides add, get, list, update and delete (URL suffix /_name). */
    public enum DefaultOperations {
        METAINFO("metainfo"),
        ALLOWED_VALUES("allowed_values"),
        ALLOWED_VALUES_FOR_FIELDS("allowed_values_for_fields"),
        HISTORY("history");

        private final String operationName;

        DefaultOperations(String operationName) {
            this.operationName = operationName;
        }

        public String getOperationName() {
            return operationName;
        }

        /** The built-in operation of the name, or null. */
        public static DefaultOperations getOperation(String operationName) {
            for (DefaultOperations operation : values()) {
                if (operation.operationName.equals(operationName)) {
                    return operation;
                }
            }
            return null;
        }
    }

    public PreDefaultEntityHandler(Entity entity) {
        super(entity);
    }

    /** Refuses the request when the metadata ties the entity to a module that is not licensed. */
    protected void checkLicenseRestrictions(APIRequest apiRequest) throws SDPAPIException {
        String module = entity.getLicenseModule();
        if (module != null && !ServiceDeskUtil.getInstance().isModuleEnabled(module)) {
            throw new SDPAPIException("sdp.api.license.restricted", 4002);
        }
    }

    /** True when no roles are defined for the operation or the user holds one of them. */
    public boolean isAuthorized(AuthInfo authInfo, JSONArray definedRoles, EntityBeanObject entityJSON, APIRequest apiRequest) throws Exception {
        return ServiceDeskUtil.getInstance().isUserAllowedByRoles(definedRoles);
    }

    /**
     * Refuses a request whose user holds none of the roles the metadata defines for the entity's operation
     * (the security filter asks this for the API URLs, before the handler's own operations run).
     */
    public static void checkDefinedRoles(APIRequest apiRequest) throws SDPAPIException {
        if (!ServiceDeskUtil.getInstance().isUserAllowedByRoles(apiRequest.entity.getRoles(apiRequest.operation.name()))) {
            throw new SDPAPIException(4002);
        }
    }

    /** Restricts a query to the records the entity may reach; every record by default. */
    public void applyEntityScope(SelectQuery query) {
    }

    /** The fields that a list of allowed values carries. */
    protected String[] getFieldsForAllowedValues() {
        return new String[]{"id", "name"};
    }
}
