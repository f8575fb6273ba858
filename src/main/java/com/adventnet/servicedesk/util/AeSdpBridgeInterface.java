package com.adventnet.servicedesk.util;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * What the shared code asks of the help-desk application: the request, user and conversation data to
 * put in the search index, the current user's view permissions, and the queue restriction of a
 * request listing. The implementation is loaded by name (com.adventnet.servicedesk.utils.AeSdpBridgeImpl).
 */
public interface AeSdpBridgeInterface {

    /** One search document per request key: id, helpdeskid and the request's text fields. */
    JSONArray getWODataToIndex(ArrayList pkValues) throws Exception;

    /** One search document per user key: id, helpdeskid (the user's helpdesks) and the user's text fields. */
    JSONArray getUserDataToIndex(ArrayList pkValues) throws Exception;

    /** One search document per conversation key: id "conversation_request", conv_id, sort_id (the request), helpdeskid, text. */
    JSONArray getConversationDataToIndex(ArrayList pkValues) throws Exception;

    /** As getConversationDataToIndex, for the conversations of archived requests. */
    JSONArray getArcConversationDataToIndex(ArrayList pkValues) throws Exception;

    boolean isUserAllowedToViewProjectsTab() throws Exception;

    boolean canRequesterAccessSolution() throws Exception;

    /** Restricts the column (a queue id of a request listing) to the queues of the technician. */
    Criteria getQueueCriteria(Long userId, String tableAlias, String columnName) throws Exception;
}
