package com.calvodex.servicedesk.additionalfields;

import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.QueryConstructor;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.v3api.utils.APICodes;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of each category's additional fields (conf/additional-fields.json: field_shareable, roles,
 * option limits, the agent class) and the checks that use them.
 */
public class AdditionalFieldUtil {

    private static final String SETTINGS = "conf/additional-fields.json";
    private static JSONObject settings;
    private static final Map<String, AdditionalFieldAgent> AGENTS = new HashMap<>();

    private static synchronized JSONObject getSettings() {
        if (settings == null) {
            try (InputStream in = AdditionalFieldUtil.class.getClassLoader().getResourceAsStream(SETTINGS)) {
                settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + SETTINGS, e);
            }
        }
        return settings;
    }

    /** The category's setting (a Boolean, number, text or JSONArray), or null when it has none. */
    public static Object getConfig(String category, String key) {
        JSONObject config = category == null ? null : getSettings().optJSONObject(category);
        return config == null ? null : config.opt(key);
    }

    /** The agent of the category: the class of its "agent" setting, AdditionalFieldAgent by default. */
    public static synchronized AdditionalFieldAgent getCategoryInstance(String category) throws ReflectiveOperationException {
        AdditionalFieldAgent agent = AGENTS.get(category);
        if (agent == null) {
            Object className = getConfig(category, "agent");
            agent = className == null ? new AdditionalFieldAgent(category)
                    : (AdditionalFieldAgent) Class.forName(className.toString()).getConstructor(String.class).newInstance(category);
            AGENTS.put(category, agent);
        }
        return agent;
    }

    /**
     * Refuses adding count options to the field when it would then hold more than the category allows for
     * the field type (setting max_options: {field type: limit}); the options table points at the field.
     */
    public static void checkOptionLimit(String category, String fieldType, Long fieldId, String optionTable, int count) throws Exception {
        Object limits = getConfig(category, "max_options");
        if (!(limits instanceof JSONObject) || !((JSONObject) limits).has(fieldType)) {
            return;
        }
        ForeignKeyDefinition fk = QueryConstructor.getSuitableFK("ColumnAliases", optionTable);
        int existing = DataAccessUtil.getInstance().get(optionTable,
                new Criteria(Column.getColumn(optionTable, fk.getFkColumns().get(0)), fieldId, QueryConstants.EQUAL)).size(optionTable);
        if (existing + count > ((JSONObject) limits).getInt(fieldType)) {
            throw new SDPAPIException(APICodes.CodeEnum.UDF_OPTIONS_LIMIT_EXCEEDED.getCode());
        }
    }
}
