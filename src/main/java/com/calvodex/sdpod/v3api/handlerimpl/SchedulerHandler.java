/*
 * Adds a suspend/resume action for task-engine schedules and sends every other request to the
 * default handler. The input's operation is checked first and the schedule_id second, then the
 * schedule record is authorized. The task engine's admin status for the schedule and its task is
 * set next, and the schedule is read again for the response.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.taskengine.Scheduler;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.CommonUtil;

import org.json.JSONObject;

/**
 * The task engine's schedules. Besides the default operations, schedule_action_put (PUT, input
 * {schedule_id, operation: suspend | resume}) stops a schedule from running or lets it run again.
 */
public class SchedulerHandler extends DefaultEntityHandler {

    /** The admin status of a schedule that runs (the schema's default). */
    private static final int ENABLED = 3;

    public SchedulerHandler(Entity entity) {
        super(entity);
    }

    @Override
    protected APIResult handleDefaultOperation(APIRequest apiRequest) throws Exception {
        // Only schedule_action_put sent as an update is handled here; the same name with another
        // operation kind goes to the default handling.
        if (!"schedule_action_put".equals(apiRequest.convenienceOperationName) || apiRequest.operation != EntityOperation.UPDATE) {
            return super.handleDefaultOperation(apiRequest);
        }
        JSONObject input = apiRequest.inputData.getInputJSON();
        // optString gives an empty string when the key is absent, so a missing operation fails the
        // check below with 4001.
        String operation = input.optString("operation");
        if (!"suspend".equals(operation) && !"resume".equals(operation)) {
            // The operation is checked before the id, so a request where both are bad reports only
            // the operation.
            throw new SDPAPIException(4001, "operation");
        }
        // optLongObject gives null when the key is absent or not a number, which ends in 4007 on
        // schedule_id.
        Long scheduleId = input.optLongObject("schedule_id");
        EntityBeanObject bean = scheduleId == null ? null : get(scheduleId);
        if (bean == null) {
            throw new SDPAPIException(4007, "schedule_id");
        }
        authorize(apiRequest, bean);
        // The task id comes from the schedule record through CommonUtil.getLong; suspend sets
        // Scheduler.DISABLED and resume sets ENABLED.
        ResourcesUtil.getInstance().getTaskEngine().setScheduledTaskAdminStatus(scheduleId, CommonUtil.getLong(bean.opt("task_id")),
                "suspend".equals(operation) ? Scheduler.DISABLED : ENABLED);
        apiRequest.er = new EntityOrRelationshipResponse(entity.getName());
        // Re-reading the schedule lets the response show the admin status just set.
        apiRequest.er.setData(get(scheduleId));
        apiRequest.er.addMessages(new EntityMessages());
        apiRequest.result = new APIResult(apiRequest.er);
        return apiRequest.result;
    }
}
