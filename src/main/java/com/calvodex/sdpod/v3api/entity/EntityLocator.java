/*
 * Turns an API path into a URIParseResult by reading its segments left to right. Each entity
 * segment is resolved with Entity.getByPluralName and may be followed by a numeric id. Each nested
 * entity gets a NavigationInfo that links the parent entity, its id and the previous
 * NavigationInfo. A last "_name" segment after an entity becomes the convenience operation. An
 * unknown plural, a plural outside the entity's "paths", a nested entity without a parent id, or a
 * path with no entity throws SDPAPIException 4007.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.URIParseResult;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/**
 * Finds what an API path addresses: /<plural>[/<id>][/<sub plural>[/<id>]]...[/_<operation>]. Each
 * plural must be an entity; a sub-entity gets the navigation info of its parent. An entity whose metadata
 * lists "paths" (its plurals from the top, ids left out) is reached only there.
 */
public class EntityLocator {

    public static URIParseResult getURIParseResult(String path) throws SDPAPIException {
        URIParseResult result = new URIParseResult();
        // Strips outer slashes and splits on runs of slashes, so "/requests//5/" gives
        // ["requests", "5"]. An empty path gives [""], which the isEmpty check skips; a null path
        // gives no segments and ends in 4007.
        String[] segments = path == null ? new String[0] : path.replaceAll("^/+|/+$", "").split("/+");
        NavigationInfo navigationInfo = null;
        String plurals = "";
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.isEmpty()) {
                continue;
            }
            // Only the last segment, and only once an entity has been found; a leading underscore
            // anywhere else is looked up as a plural.
            if (segment.startsWith("_") && i == segments.length - 1 && result.entity != null) {
                result.convenienceOperationName = segment.substring(1);
                break;
            }
            Entity entity = Entity.getByPluralName(segment);
            // Ids are never appended, so "/requests/5/tasks" checks "/requests" and then
            // "/requests/tasks" against "paths".
            plurals += "/" + segment;
            org.json.JSONArray paths = entity == null ? null : entity.getDefinition().optJSONArray("paths");
            if (entity == null || (paths != null && !paths.toList().contains(plurals))) {
                throw new SDPAPIException(4007, segment);
            }
            if (result.entity != null) {
                if (result.entityId == null) {
                    throw new SDPAPIException(4007, segment);
                }
                navigationInfo = new NavigationInfo(result.entity, result.entityId,
                        EntityFields.getRelationshipField(entity, result.entity), navigationInfo);
            }
            result.entity = entity;
            // Reset, so that a later plural without an id leaves entityId null, and any further
            // nested plural then fails at the check above.
            result.entityId = null;
            // Only an all-digit segment counts as an id; "requests/abc" treats "abc" as the next
            // plural.
            if (i + 1 < segments.length && segments[i + 1].matches("\\d+")) {
                result.entityId = Long.valueOf(segments[++i]);
            }
        }
        if (result.entity == null) {
            throw new SDPAPIException(4007, path);
        }
        result.navigationInfo = navigationInfo;
        return result;
    }
}
