/*
 * Serves a single file's download and refuses every other request. Licence and role checks run
 * first, then the file row is loaded by id and its stored path and AUTHENTICATIONID build the
 * response. applyEntityScope adds the current helpdesk's criteria to any query it is given.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.v3api.utils.FileAPIUtil;

/**
 * The stored files (FileInfo) of the current helpdesk, reached only through their download:
 * GET /files/{id}/_download sends the file itself. A file of another helpdesk, or none, gives 4007.
 */
public class FileHandler extends DefaultEntityHandler {

    public FileHandler(Entity entity) {
        super(entity);
    }

    @Override
    public APIResult handleOperation(APIRequest apiRequest) throws Exception {
        // Any other convenience operation, a non-GET method or a request without an id is refused
        // with 11002 before any check or lookup.
        if (!"download".equals(apiRequest.convenienceOperationName) || apiRequest.operation != EntityOperation.GET || apiRequest.entityId == null) {
            throw new SDPAPIException("mdh.unsupported.operation", 11002);
        }
        // The licence is checked before the roles, so an unlicensed module gives 4002 whatever the
        // user's roles.
        checkLicenseRestrictions(apiRequest);
        authorize(apiRequest, entity.getNewBeanObject());
        // getRow gives null when the loaded data object holds no row of the file table.
        Row file = getDataObject(apiRequest.entityId).getRow(entity.getTableName());
        if (file == null) {
            throw new SDPAPIException(4007);
        }
        // The result is stored on the request and also returned.
        apiRequest.result = new APIResult(FileAPIUtil.getFileResponse(file.getString("PATH"), file.getLong("AUTHENTICATIONID")));
        return apiRequest.result;
    }

    @Override
    public void applyEntityScope(SelectQuery query) {
        MDHSettings.getInstance().updateHelpdeskCriteria(query);
    }
}
