/*
 * Wraps custom schedule and report argument work: reading and updating custom_schedule entities
 * through SDPAPIUtil, resuming or suspending a scheduler job, reading the allowed schedule count
 * from global config, and handling report arguments made of "$REPORTID:n" tokens. reportValidation
 * checks such tokens against CustomReport_Details rows of report type 2. getReportNamesObj builds
 * an ID-to-name map from the same rows, which convertArugumentsIdsToReportNames uses to turn
 * tokens into a readable list. The only shared state is the lazily created singleton.
 */
package com.calvodex.sdpod.v3api.utils.customschedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;

public class CustomScheduleUtil {

    private static CustomScheduleUtil csUtil = null;
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(CustomScheduleUtil.class.getName());

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static CustomScheduleUtil getInstance() throws Exception {
        if(csUtil == null) {
            csUtil = new CustomScheduleUtil();
        }
        return csUtil;
    }

    /**
     * Get Custom Scheduler Object using custom_schedule_id
     * @param entityId
     * @param userId
     * @return
     * @throws Exception
     */
    public org.json.JSONObject getCustomSchedulerObj(Long entityId, Long userId) throws Exception{
        // Starts as an empty object, so a failed call or any exception yields {} rather than null;
        // the exception is only printed.
        org.json.JSONObject customScheduleObj = new org.json.JSONObject();
        try {
            // Requests the custom_schedule entity by ID on behalf of the given user and, on
            // success, reads the GET result JSON.
            APIRequest apiReq = SDPAPIUtil.invokeGetAPI("custom_schedule", entityId, null,userId, false, false, false, null);
            if(SDPAPIUtil.isAPICallSuccessfull(apiReq)){
                customScheduleObj = apiReq.er.getResultJSON(EntityOperation.GET);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return customScheduleObj;
    }

    /**
     * Update Custom Schedule with new status.
     * @param csId
     * @param is_enabled
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean updateCustomSchedule(Long csId, boolean is_enabled, Long userId)throws Exception{
        org.json.JSONObject inputObj = new org.json.JSONObject();
        inputObj.put("status", is_enabled);
        APIRequest apiRequest = SDPAPIUtil.invokeAPICall("custom_schedule", csId, EntityOperation.UPDATE, inputObj, null, null, null, false, true, false, userId, false, null, false);

        // Both checks must pass: the call has to succeed and its final status has to be SUCCESS,
        // otherwise false is returned.
        if (SDPAPIUtil.isAPICallSuccessfull(apiRequest)) {
            if (apiRequest.result.er.getFinalStatus() == MessageType.SUCCESS) {
                return true;
            }
        }
        return false;
    }

    public boolean handleEnableStatus(Long scheduleId,Boolean isEnable) throws Exception
    {

        org.json.JSONObject inputData=new org.json.JSONObject();
        inputData.put("schedule_id",scheduleId);
        // isEnable is unboxed here, so it must not be null; true sends "resume" and false sends
        // "suspend".
        if(isEnable){
            inputData.put("operation", "resume");
        }
        else{
            inputData.put("operation", "suspend");
        }
        // Acts as the logged-in user from APIContext, and only the final status of the result
        // decides the return value.
        APIResult apiResult = SDPAPIUtil.invokeConvenienceOperation("scheduler", null, null, EntityOperation.UPDATE, inputData, APIContext.getLoggedInUserId(), "schedule_action_put", null, true, true, false, false, null , false).result;
        if(apiResult.er.getFinalStatus() == MessageType.SUCCESS) {
            return true;
        }else {
            return false;
        }
    }

    /***
     *Get Maximum Alloewd Schedules from GlobalConfig Database.
     * @return
     */
    public int getMaximumAllowedSchedules(){
        int maximumAllowedCustomSchedules  = 0;
        try {
            String cnt = GlobalConfigUtil.getInstance().getGlobalConfigValue("MAX_ALLOWED_SCHEDULES", "CustomSchedules");
            // Stays 0 when the config value cannot be parsed: "10" gives 10, while "ten" throws,
            // the stack trace is printed, and 0 is returned.
            maximumAllowedCustomSchedules = Integer.parseInt(cnt);
        }catch (Exception e){
            e.printStackTrace();
        }
        return maximumAllowedCustomSchedules;
    }

    /**
     * Validate Report/$REPORTID addition into the given Input Data.
     * @param reportArgument
     * @return
     * @throws Exception
     */
    public org.json.JSONObject reportValidation(String reportArgument) throws Exception{
        org.json.JSONObject reportValidationObj = new org.json.JSONObject();
        int reportCount = 0;
        boolean duplicate_report_ids_found = false;
        org.json.JSONArray invalidReportIdsList = new org.json.JSONArray();
        reportArgument = reportArgument.trim();
        // Splits on runs of whitespace after trimming, so "$REPORTID:4   $REPORTID:7" gives two
        // tokens.
        String reportArguments[] = reportArgument.split("\\s+");

        int reportArugumentsLen = reportArguments.length;
        ArrayList reports = new ArrayList();
        for(int i=0;i<reportArugumentsLen;i++){
            String reportArg = reportArguments[i];
            // The whole token must be "$REPORTID:" followed by digits only: "$REPORTID:42"
            // matches, while "$REPORTID:4a" and "$REPORTID:" do not.
            if(reportArg.matches("\\$REPORTID:\\d+")){
                // Keeps the digits after the first colon as a String, so "$REPORTID:42" adds "42".
                String reportIdStr = reportArguments[i].substring(reportArguments[i].indexOf(":")+1,reportArguments[i].length());
                // A duplicate sets the flag but is still added and counted, so "$REPORTID:5
                // $REPORTID:5" counts two.
                if(reports.contains(reportIdStr)){//duplicate entries
                    duplicate_report_ids_found = true;
                }
                reports.add(reportIdStr);
                reportCount++;
            }else{
                // Removes every whole-token occurrence of the non-matching token from the argument
                // string, not its text inside other tokens. The surrounding whitespace stays.
                reportArgument = reportArgument.replaceAll("(?<=^|\\s)" + java.util.regex.Pattern.quote(reportArguments[i]) + "(?=\\s|$)", "");
            }
        }
        reportValidationObj.put("duplicate_report_ids_found",duplicate_report_ids_found);
        // Four or more matching tokens, duplicates included, return early with only the duplicate
        // flag and report_count_error; no lookup runs and report_arguments is not set.
        if(reportCount > 3){
            reportValidationObj.put("report_count_error",true);
            return reportValidationObj;
        }
        DataObject dObj = null;
        try{
            // Only reports of type 2 count as valid; IDs are passed as Strings in an IN list.
            Criteria crit  = new Criteria(Column.getColumn("CustomReport_Details", "REPORTID"), reports.toArray(),QueryConstants.IN);
            crit = crit.and(new Criteria(Column.getColumn("CustomReport_Details", "REPORTTYPE_ID"), 2l, QueryConstants.EQUAL));
            dObj = com.adventnet.servicedesk.utils.DBUtilities.getInstance().getRows("CustomReport_Details", crit);
        }catch(Exception e){
            e.printStackTrace();
        }
        int size = reports.size();
        Row reportRow = null;
        String reportId = null;
        // Each collected ID is checked against the fetched rows, so an ID that is both repeated
        // and missing is listed twice as invalid.
        for(int i=0;i<size;i++){
            reportId = (String)reports.get(i);
            reportRow = dObj.getRow("CustomReport_Details", new Criteria(Column.getColumn("CustomReport_Details", "REPORTID"), reportId,QueryConstants.EQUAL));
            if(reportRow == null){
                invalidReportIdsList.put(reportId);
            }
        }
        // The invalid list key is added only when at least one ID was not found.
        if(invalidReportIdsList.length() > 0 ){
            reportValidationObj.put("invalid_reportIds_list",invalidReportIdsList);
        }
        // Holds the trimmed input with non-matching tokens removed: "$REPORTID:7 foo" becomes
        // "$REPORTID:7 " with its space kept.
        reportValidationObj.put("report_arguments",reportArgument);
        return reportValidationObj;
    }

    /***
     * Convert $REPORTID:arugmentsIds to Actual Report Names.
     * @param reportArgument
     * @param reportNamesObj
     * @return
     * @throws Exception
     */
    public String convertArugumentsIdsToReportNames(String reportArgument,org.json.JSONObject reportNamesObj) throws Exception{
        String returnStr = "";
        try{
            reportArgument = reportArgument.trim();
            String reportArguments[] = reportArgument.split("\\s+");

            int reportArugumentsLen = reportArguments.length;
            for(int i=0;i<reportArugumentsLen;i++){
                String reportArg = reportArguments[i];
                if(reportArg.matches("\\$REPORTID:\\d+")){
                    String reportIdStr = reportArguments[i].substring(reportArguments[i].indexOf(":")+1,reportArguments[i].length());
                    // Tokens whose ID has no entry in the map are skipped, and names are joined
                    // with " , ": with {"3":"A","4":"B"}, "$REPORTID:3 x $REPORTID:4 $REPORTID:9"
                    // gives "A , B".
                    if(reportNamesObj.has(reportIdStr)){
                        if(!"".equals(returnStr)){
                            returnStr += " , "+reportNamesObj.getString(reportIdStr);
                        }else{
                            returnStr = reportNamesObj.getString(reportIdStr);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Any exception is printed, and whatever was joined so far is returned, trimmed.
        return returnStr.trim();
    }

    /***
     * Get Report Names Object corresponding to reports available in CustomReport_Details table.
     * @return
     * @throws Exception
     */
    public org.json.JSONObject getReportNamesObj() throws Exception{
        org.json.JSONObject reportNamesObj = new org.json.JSONObject();
        try{
            Long userId = com.adventnet.servicedesk.utils.ServiceDeskUtil.getInstance().getUserId();
            Locale locale = com.adventnet.servicedesk.utils.ResourcesUtil.getInstance().getLocale(userId);
            new SDResourceBundle(locale);

            SelectQueryImpl reportQuery = new SelectQueryImpl(Table.getTable("CustomReport_Details"));
            reportQuery.addSelectColumn(new com.adventnet.ds.query.Column("CustomReport_Details", "REPORTID"));
            reportQuery.addSelectColumn(new com.adventnet.ds.query.Column("CustomReport_Details", "REPORT_NAME"));
            reportQuery.addSelectColumn(new com.adventnet.ds.query.Column("CustomReport_Details", "REPORTTYPE_ID"));
            // Uses the same report type 2 filter as reportValidation, so both see the same set of
            // reports.
            Criteria crit = new Criteria(Column.getColumn("CustomReport_Details", "REPORTTYPE_ID"), 2l, QueryConstants.EQUAL);
            reportQuery.setCriteria(crit);

            DataObject reportDO = com.adventnet.servicedesk.utils.ResourcesUtil.getInstance().get(reportQuery);
            Row row = null;
            Iterator it = reportDO.getRows("CustomReport_Details");
            while(it.hasNext()) {
                row = (Row)it.next();
                // Keys are the ID as a decimal string, so they match the strings parsed from
                // $REPORTID tokens.
                Long reportId = (Long)row.get("REPORTID");
                String reportTitle = (String)row.get("REPORT_NAME");
                try{
                    // Titles are passed through getI18NString; if that throws, the stored
                    // REPORT_NAME is kept and the failure is logged.
                    reportTitle =SDPAPIUtil.getI18NString(reportTitle);
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE,"Key not found for report: {0}",new Object[]{reportTitle});
                }
                reportNamesObj.put(reportId.toString(),reportTitle);
            }

        }catch(Exception e){
            // Any other failure is printed, and the map built so far is returned, possibly empty.
            e.printStackTrace();
        }
        return reportNamesObj;
    }
}
