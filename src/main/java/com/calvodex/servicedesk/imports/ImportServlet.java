package com.calvodex.servicedesk.imports;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The import: POST /servlet/ImportServlet?module=&lt;entity&gt;&amp;input_data=&lt;the client's input&gt; with
 * the CSV file (a header row, then the records) in the multipart part "file". The module's import agent
 * turns each row into input for the module and the entities imported with it; each is added, or updated
 * when the row stands for an existing record, through the v3 API. The answer counts the rows added,
 * updated and failed, with the failures.
 */
public class ImportServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ImportServlet.class.getName());

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String module = request.getParameter("module");
        String input = request.getParameter("input_data");
        try {
            Entity moduleEntity = Entity.getByName(module);
            if (moduleEntity == null) {
                throw new SDPAPIException(4001, "module");
            }
            DefaultImportAgent agent = ImportUtil.getInstance().getImportAgent(module);
            agent.inputFromClient = input == null ? new JSONObject() : new JSONObject(input);
            String parentEntity = agent.inputFromClient.optString("parentEntity", null);
            Long parentEntityId = agent.inputFromClient.has("parentEntityId") ? agent.inputFromClient.getLong("parentEntityId") : null;
            Entity parent = Entity.getByName(parentEntity);
            Field parentField = null;
            if (parent != null) {
                // The parent record, for the agent and the validators of the import's API calls.
                EntityBeanObject parentBean = EntityBeanUtil.getTempObject(parent, parentEntityId);
                if (parentBean.isEmpty()) {
                    throw new SDPAPIException(4007, "parentEntityId");
                }
                APIContext.getThreadLocal().put(parentEntity + "_" + parentEntityId, parentBean);
                parentField = EntityFields.getRelationshipField(moduleEntity, parent);
            }
            if (!agent.isAllowedToViewImportWizard(module, parentEntity, parentEntityId)) {
                throw new SDPAPIException(4002);
            }
            Vector<Vector<String>> rows = ImportUtil.getInstance().readCSV(new InputStreamReader(request.getPart("file").getInputStream(), StandardCharsets.UTF_8));
            Vector<String> headers = rows.isEmpty() ? new Vector<>() : rows.remove(0);
            JSONObject mappings = agent.inputFromClient.optJSONObject("mappings");
            Properties moduleMappings = toProperties(mappings == null ? null : mappings.optJSONObject(module));
            // Each mandatory field of the module, but the one that refers to the parent, needs a column of the file.
            JSONObject fields = agent.getFields(module, parentEntity, parentEntityId);
            for (String fieldName : fields.keySet()) {
                if (fields.getJSONObject(fieldName).optBoolean("mandatory") && (parentField == null || !parentField.getName().equals(fieldName))
                        && !headers.contains(moduleMappings.getProperty(fieldName))) {
                    throw new SDPAPIException(4012, fieldName);
                }
            }
            List<String> entities = agent.getEntitiesToImportWith(new ArrayList<>(List.of(module)), module, module);
            JSONObject report = new JSONObject().put("added", 0).put("updated", 0).put("failed", 0).put("failures", new JSONArray());
            for (int i = 0; i < rows.size(); i++) {
                String outcome = importRow(agent, entities, mappings, headers, rows.get(i), parent, parentEntityId, parentField, report, i + 1);
                report.increment(outcome);
            }
            SDPAPIUtil.writeResponse(response, HttpServletResponse.SC_OK,
                    new JSONObject().put("import", report).put("response_status", new JSONArray().put(new EntityMessages().toJSON())));
        } catch (SDPAPIException e) {
            SDPAPIUtil.writeFailureResponse(response, e.getStatusCode(), e.getMessage(), new JSONArray(e.getFields()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Import of " + module + " failed", e);
            SDPAPIUtil.writeFailureResponse(response, 5000, SDPAPIUtil.getI18NString("sdp.api.error.5000"), null);
        } finally {
            APIContext.getThreadLocal().clear();
        }
    }

    /**
     * Imports the row's record of each entity in order, the module's first (the others only where the row
     * holds values for them and for the entities before them that they refer to); stops at the first failure,
     * which goes into the report. Returns what became of the row: added or updated (the module's record), or failed.
     */
    private static String importRow(DefaultImportAgent agent, List<String> entities, JSONObject mappings, Vector<String> headers, Vector<String> row,
                                    Entity parent, Long parentEntityId, Field parentField, JSONObject report, int rowNumber) {
        String outcome = null;
        List<String> skipped = new ArrayList<>();
        for (String entityName : entities) {
            JSONArray status;
            try {
                Entity entity = Entity.getByName(entityName);
                JSONObject input = agent.getInputData(parent == null ? null : parent.getName(), parentEntityId, entity,
                        toProperties(mappings == null ? null : mappings.optJSONObject(entityName)), headers, row, null);
                if (!entityName.equals(agent.module) && (input.isEmpty()
                        || EntityFields.getRefEntityFields(entity).stream().anyMatch(field -> skipped.contains(field.getRefEntityName())))) {
                    skipped.add(entityName);
                    continue;
                }
                Object id = input.remove("id");
                Long recordId = id != null ? Long.valueOf(id.toString()) : agent.getEntityId(entity, input, null);
                NavigationInfo navigationInfo = entityName.equals(agent.module) && parent != null ? new NavigationInfo(parent, parentEntityId, parentField, null) : null;
                EntityOperation operation = recordId == null ? EntityOperation.ADD : EntityOperation.UPDATE;
                APIRequest call = SDPAPIUtil.invokeAPICall(entityName, recordId, operation, input, navigationInfo, null, null, false, false, false, null, false, null, false);
                if (SDPAPIUtil.isAPICallSuccessfull(call)) {
                    outcome = outcome != null ? outcome : recordId == null ? "added" : "updated";
                    continue;
                }
                status = call.er.getResultJSON(operation).optJSONArray("response_status");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Import of row " + rowNumber + " failed", e);
                status = SDPAPIUtil.failure(entityName, e).getResultJSON(EntityOperation.ADD).optJSONArray("response_status");
            }
            report.getJSONArray("failures").put(new JSONObject().put("row", rowNumber).put("entity", entityName).put("response_status", status));
            return "failed";
        }
        return outcome;
    }

    private static Properties toProperties(JSONObject mapping) {
        Properties properties = new Properties();
        for (String key : mapping == null ? new JSONObject().keySet() : mapping.keySet()) {
            properties.setProperty(key, mapping.getString(key));
        }
        return properties;
    }
}
