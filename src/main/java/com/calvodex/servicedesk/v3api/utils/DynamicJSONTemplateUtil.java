/*
 * Builds request-validation rules (a JSONTemplateRule holding one ParameterRule per JSON key) for
 * v3 API and import servlet requests, from the field definitions of the target entity. The public
 * entry point finds the entity from the request path or the module parameter. Depending on the
 * named parameter's field, it picks a full, partial or user-defined-field rule and fetches it
 * through CacheUtil, building it on a cache miss. getParameterRule builds each key's rule in a
 * fixed order where later steps overwrite earlier ones: type handling, configured length and
 * regex, reference and collection settings, security-attribute overrides, then the String and
 * secret adjustments.
 */
package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.iam.security.APIRequestWrapper;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.servicedesk.util.CacheUtil;
import com.calvodex.sdpod.v3api.URIParseResult;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.EntityLocator;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldType;
import com.calvodex.sdpod.v3api.entity.TupleProperty;
import com.calvodex.sdpod.v3api.handlerimpl.UDFValueHandler;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DynamicJSONTemplateUtil {
    
    private static final Logger LOGGER = Logger.getLogger(DynamicJSONTemplateUtil.class.getName());
    
    /**
     * Prefix of every cache key used here; it is joined directly to the entity name, to PARTIAL
     * plus the name, or to "UDF_FIELDS_" plus the upper-cased name, with no separator.
     */
    private static final String JSON_TEMPLATE_RULE = "JSON_TEMPLATE_RULE_";
    
    private static final String PARTIAL = "PARTIAL";

    /**
     * Returns null when the servlet path is neither under /api/v3 nor the import servlet, when an
     * exception is caught, or when the cached rule is null because the entity is not dynamic;
     * keyNames is not read.
     */
    public static JSONTemplateRule getDynamicJSONTemplateRule(HttpServletRequest request, String paramName, Set<String> keyNames) {
        JSONTemplateRule jtr = null;
        String reqPath = request.getPathInfo();
        String servPath = request.getServletPath();
        // Register the regexes used by field definitions with the security filter
        Properties prop = new Properties();
        // Each regex is stored with itself as both key and value, so a field definition can name a
        // regex by its own text; this registration runs on every call, before the path is checked.
        prop.setProperty("^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$", "^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$");
        prop.setProperty("^[-+]?[0-9]{0,5}(\\.[0-9]{1,2})?$", "^[-+]?[0-9]{0,5}(\\.[0-9]{1,2})?$");
        prop.setProperty("^[-+]?[0-9]{0,13}(\\.[0-9]+)?", "^[-+]?[0-9]{0,13}(\\.[0-9]+)?");
        prop.setProperty("^([0-9A-Za-z\\-\\(\\)\\ \\+])+$", "^([0-9A-Za-z\\-\\(\\)\\ \\+])+$");
        SecurityFilterProperties.getInstance(request).addRegularExpressions(prop);
        
        final String finalPath;
        
        // The request must be a SecurityRequestWrapper; this cast sits outside the try blocks, so
        // a failure here is not caught below.
        if(((SecurityRequestWrapper) request).isWrapperFor(APIRequestWrapper.class)) {
            // The +6 skips the six characters of "api/v3", e.g. servlet path "/api/v3/requests/5"
            // gives "/requests/5".
            finalPath = servPath.substring(servPath.indexOf("api/v3")+6, servPath.length());
        } else {
            finalPath = reqPath;
        }

        if(finalPath != null && servPath.contains("/api/v3")) {
            try {
                URIParseResult uriParseResult = EntityLocator.getURIParseResult(finalPath);
                Entity entity = uriParseResult.entity;
                
                Field field =  EntityFields.getFieldByName(entity, paramName);
                
                if(paramName != null && field != null) {
                    // Standalone or add-ref fields validate their value against the referenced
                    // entity's full rule, UDF holders against the rule built from their dynamic
                    // fields, and other known fields against the referenced entity's partial rule;
                    // with no parameter name or an unknown field, the whole entity rule is used.
                    if(field.isStandaloneCRUD() || field.isAddRefEntityEnabled()) {
                        jtr = getRuleFromCache(field.getRefEntity());
                    } else if(field.isUDFFieldHolder()) {
                        jtr = getUDFFieldsRuleFromCache(field);
                    } else {
                        jtr = getPartialRuleFromCache(field.getRefEntity());
                    }
                }
                else {
                    jtr = getRuleFromCache(entity);
                }
            } 
            catch (Exception ex) {
                LOGGER.severe("JSON Template construction Exception for the path: " + request.getPathInfo());
                ex.printStackTrace();
            }
        }
        else if(servPath.equals("/servlet/ImportServlet")) {
            try {
                // The import servlet names its entity through the "module" request parameter
                // instead of the path.
                Entity entity = Entity.getByName(request.getParameter("module"));
                jtr = getRuleFromCache(entity);
            } 
            catch (Exception ex) {
                LOGGER.severe("JSON Template construction Exception for import");
                ex.printStackTrace();
            }
        }
        return jtr;
    }
    
    /**
     * On a cache miss, a rule is built only for dynamic entities; for others null is stored under
     * the key. The three table names are registered with the cache entry together with the rule.
     */
    private static JSONTemplateRule getRuleFromCache(Entity entity) throws Exception {
        JSONTemplateRule  jsonRule = (JSONTemplateRule) CacheUtil.getFromCache(JSON_TEMPLATE_RULE+entity.getName());
        if(jsonRule == null) {
            List<String> tableNames = new ArrayList<>();
            tableNames.add("EntityDefinition");
            tableNames.add("EntityFieldMapping");
            tableNames.add("ColumnAliases");
            if(entity.isDynamicEntity()) {
                jsonRule = getJSONTemplateRule(entity, false);
            }
            CacheUtil.addToCache(JSON_TEMPLATE_RULE+entity.getName(), jsonRule, tableNames);
        }
        return jsonRule;
    }
    
    /**
     * Same flow as getRuleFromCache but over the partial field list, under a key such as
     * "JSON_TEMPLATE_RULE_PARTIALasset" for an entity named "asset".
     */
    private static JSONTemplateRule getPartialRuleFromCache(Entity entity) throws Exception {
        JSONTemplateRule  jsonRule = (JSONTemplateRule) CacheUtil.getFromCache(JSON_TEMPLATE_RULE+PARTIAL+entity.getName());
        if(jsonRule == null) {
            List<String> tableNames = new ArrayList<>();
            tableNames.add("EntityDefinition");
            tableNames.add("EntityFieldMapping");
            tableNames.add("ColumnAliases");
            if(entity.isDynamicEntity()) {
                jsonRule = getJSONTemplateRule(entity, true);
            }
            CacheUtil.addToCache(JSON_TEMPLATE_RULE+PARTIAL+entity.getName(), jsonRule, tableNames);
        }
        return jsonRule;
    }    
    
    private static JSONTemplateRule getUDFFieldsRuleFromCache(Field udfField) throws Exception {
        // The key uses the owning entity of the UDF holder, not the field, so all UDF holder
        // fields of one entity share one cached rule.
        JSONTemplateRule  jsonRule = (JSONTemplateRule) CacheUtil.getFromCache(JSON_TEMPLATE_RULE+"UDF_FIELDS_"+udfField.getEntity().getName().toUpperCase());
        if(jsonRule == null) {
            List<String> tableNames = new ArrayList<>();
            tableNames.add("EntityDefinition");
            tableNames.add("EntityFieldMapping");
            tableNames.add("ColumnAliases");
        
            List<ParameterRule> keyRules = new ArrayList<>();
            // Unlike getJSONTemplateRule, every dynamic field gets a rule here, with no filtering.
            List<Field> fields =  new ArrayList(UDFValueHandler.getDynamicFields(udfField).values());
            ParameterRule keyRule;
            for(Field field: fields) {
                keyRule = getParameterRule(field);
                keyRules.add(keyRule);
            }
            jsonRule = new JSONTemplateRule(keyRules);
            CacheUtil.addToCache(JSON_TEMPLATE_RULE+"UDF_FIELDS_"+udfField.getEntity().getName().toUpperCase(), jsonRule, tableNames);
        }
        return jsonRule;
    }
        
    private static JSONTemplateRule getJSONTemplateRule(Entity entity, boolean isPartial) throws Exception {
        List<ParameterRule> keyRules = new ArrayList<>();
        Field field;
        List<Field> fields =  isPartial ? EntityFields.getPartialFields(entity) : EntityFields.getFields(entity);

        ParameterRule keyRule;
        for(int i=0; i<fields.size();i++) {
            field=fields.get(i);
            // Skips fields that carry nothing to validate (UNKNOWN type, no referenced entity, no
            // security attributes, not a UDF holder), and skips standalone CRUD fields unless
            // add-ref is enabled, so those keys get no rule in the template.
            if((!(field.getFieldType() == FieldType.UNKNOWN && field.getRefEntityName() == null && field.getSecurityAttr() == null && !field.isUDFFieldHolder()))
                    && (!field.isStandaloneCRUD() || field.isAddRefEntityEnabled())) {
                keyRule = getParameterRule(field);
                keyRules.add(keyRule);
            }
        }
        return new JSONTemplateRule(keyRules);
    }
    
    private static ParameterRule getParameterRule(Field field) {
        ParameterRule keyRule = new ParameterRule();
        String name = field.getName();
        String type = field.getType();
        DynamicField dynamicField=null;
        String categoryName = null;
        if(field.isDynamicField())
        {
            // The cast relies on isDynamicField() meaning the object is a DynamicField; the
            // category name read here later picks the array-size limit.
            dynamicField = (DynamicField) field;
            JSONObject additionalInfo = dynamicField.getAdditionalInfo();
            if(!additionalInfo.isNull("category")) {
                additionalInfo = additionalInfo.getJSONObject("category");
                categoryName = additionalInfo.getString("name");
            }
        }
        
        // A null type gets neither handler, so the rule's length stays at whatever ParameterRule
        // starts with unless set below.
        if(type != null && (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("html"))) {
            handleStringField(keyRule, field);
        } else if(type != null) {
            handleBuiltInTypes(keyRule, field);
        }
        
        // A configured length overwrites the length set by handleStringField or
        // handleBuiltInTypes; without one, their length (from the column or the type's default)
        // stays. handleCustomAttrs runs later and can still replace it.
        int maxLen= field.getMaxLen() != null ? Integer.parseInt(field.getMaxLen()) : keyRule.getMaxLength();
        int minLen=field.getMinLen() != null ?  Integer.parseInt(field.getMinLen()) : 0;
        
        // The field's regex is used only when type handling has not already set one. Html drops
        // it for XSS filtering, so it is not applied there.
        if(field.getRegex() != null && keyRule.getAllowedValueRegex() == null && !"html".equals(type)){
            keyRule.setAllowedValueRegex(field.getRegex());
        }
        keyRule.setParamName(name);
        keyRule.setMaxLength(maxLen);
        keyRule.setMinLength(minLen);
        // One occurrence by default; security attributes can change this in handleCustomAttrs.
        keyRule.setMaxOccurrences(1);
        
        if(field.isUDFFieldHolder()) {
            keyRule.setDynamicJSONTemplate(true);
            keyRule.setDataType("JSONObject");
        }
        
        // Reference fields take their value as a nested JSON object checked against a named
        // template. Dynamic entities use a dynamic template and leave templateName null. Option
        // entities use "IDNameJson". Standalone, add-ref or relation references use
        // "<entity>_base", except the "tasks" field. Other references use "<entity>_unique", e.g.
        // "site_unique".
        if(field.getRefEntityName() != null) {
            Entity referEntity = field.getRefEntity();
            Entity optionEntity = Entity.getByName("option");
            String templateName = null;
            if(referEntity.isDynamicEntity()){
                keyRule.setDynamicJSONTemplate(true);
            }
            else if(referEntity.isDescendantOf(optionEntity) || referEntity.equals(optionEntity)) {
                templateName = "IDNameJson";
            }
            else { 
                if(field.isStandaloneCRUD() || field.isAddRefEntityEnabled()  || referEntity.isRelationEntity()) {
                    templateName = referEntity.getName() + "_base";
                    if(field.getName().equals("tasks")) {
                        templateName = "base_task_base";
                    }
                }
                else {
                    templateName = referEntity.getName() + "_unique";
                }
            }

            String keyType = "JSONObject";
            // Collections become arrays of up to 25 entries; a dynamic field with a category
            // instead takes its limit from that category's multi-select or checkbox configuration.
            if(field.isCollection()) {
                keyType = "JSONArray";
                keyRule.setArraySize("0-"+25);
                if(field.isDynamicField() && categoryName!=null ){
                Object maxOption = "MultiSelect".equals(field.getDisplayType()) ? AdditionalFieldUtil.getConfig(categoryName, "max_multi_select_options_allowed_to_select") : AdditionalFieldUtil.getConfig(categoryName, "max_checkbox_options_allowed_to_select");

                keyRule.setArraySize("0-"+maxOption);
            }
            }
            // The first tuple property with a positive limit caps the array size
            if(field.getTuplePropertyList() != null){
                // This loop runs for non-collection reference fields too; limits 0, 10, 5 give
                // "0-10".
                for(TupleProperty tp : field.getTuplePropertyList()){
                    if(tp.getMaximumLimit() >0){
                        keyRule.setArraySize("0-"+ String.valueOf(tp.getMaximumLimit()));
                        break;
                    }
                }
            }
            // Setting the reference data type here replaces any data type set by the type handlers
            // above.
            keyRule.setDataType(keyType);
            keyRule.setJSONTemplate(templateName);
        }
        // Security attributes run after the reference step, so they can override length, type,
        // template, occurrences and array size.
        handleCustomAttrs(keyRule, field);
        // A regex left on the rule forces String, even over JSONObject or JSONArray; a custom type
        // from the security attributes has already cleared the regex, so it survives this.
        if(keyRule.getAllowedValueRegex() != null){
            keyRule.setDataType("String");
        }
        // Html is always marked secret; strings are marked secret when unlimited or longer than
        // 2000, e.g. 2001 qualifies, 2000 does not.
        if((("string".equalsIgnoreCase(type)) && ((keyRule.getMaxLength() > 2000) || (keyRule.getMaxLength() == -1))) || ("html".equalsIgnoreCase(type))) {
            keyRule.setSecret(true);
        }
        return keyRule;
    }
    
    /**
     * For html the field regex is discarded and XSS filtering is set instead, using the "xss"
     * security attribute when it is non-empty and the "sdpantisamyfilter" filter otherwise;
     * non-html strings without a regex are typed as String.
     */
    private static void handleStringField(ParameterRule keyRule, Field field) {
        String type = field.getType();
        int maxLenToSet = getMaxLen(field, field.getMaxLen());
        String regex = field.getRegex();
        if(type.equals("html")) {
            regex = null;
            JSONObject secAttr = field.getSecurityAttr();
            if(secAttr != null && !secAttr.isNull("xss") && !"".equals(secAttr.optString("xss"))) {
                keyRule.setXSSValidation(secAttr.optString("xss"));
            }
            else {
                keyRule.setXSSValidation("sdpantisamyfilter");
            }
        }
        else if(regex == null) {
            keyRule.setDataType("String");
        }
        keyRule.setAllowedValueRegex(regex);
        keyRule.setMaxLength(maxLenToSet);
    }
    
    /**
     * Html gives -1 and dynamic fields keep the configured value or -1. With a table and no
     * configured value, the column length is used, but lengths over 255 become 2000 (100 stays
     * 100, 4000 becomes 2000). A configured value is cut to the column length only when the column
     * is 1 to 255 long, e.g. 500 over a 250 column gives 250, over a 1000 column stays 500.
     */
    private static int getMaxLen(Field field, String maxLenToSet)
    {
        // This parse is outside the try, so a non-numeric configured length propagates to the
        // caller.
        int toRet = maxLenToSet != null ? Integer.parseInt(maxLenToSet) : -1;
        String type = field.getType();
        String tableName = field.getTableName();
        String colName = field.getColumnName();
        if("html".equals(type))
        {
            toRet=-1;
        }
        else {
                if (field.isDynamicField()) {
                    return toRet;
                }
                if (tableName != null) {
                    try {
                        int maxLenInDB = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(colName).getMaxLength();
                        if (maxLenToSet == null) {
                            toRet = maxLenInDB > 255 ? 2000 : maxLenInDB;
                        } else {
                            if (maxLenInDB != 0) {
                                int customLen = Integer.parseInt(maxLenToSet);
                                if (maxLenInDB <= 255 && customLen > maxLenInDB) {
                                    toRet = maxLenInDB;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.INFO, "Exception in parsing meta data", ex);
                        
                }
            }
        }
        return toRet;
    }
    
    /**
     * Built-in types take their length, regex, template and data type from APIFieldType defaults.
     * Other types get length -1 and no regex or template, replacing any set earlier, and the raw
     * type string as data type. Boolean and JSON array values reject invalid input.
     */
    private static void handleBuiltInTypes(ParameterRule keyRule, Field field) {
        String type = field.getType(), maxLen = null, regex = null, template = null;
        Boolean allowInvalid = null;
        if(type != null && APIFieldType.isBuiltInType(type)) {
            LOGGER.info("handle built in types : "+type);
            APIFieldType fieldType = APIFieldType.getType(type.toLowerCase());
            maxLen = fieldType.getDefaultMaxLen();
            regex = fieldType.getDefaultRegex();
            template = fieldType.getDefaultTemplate();
            type = fieldType.getDefaultKeyType();
            if(fieldType == APIFieldType.BOOLEAN || fieldType == APIFieldType.JSONARRAY) {
                allowInvalid = false;
            }
        }
        int maxLength=maxLen != null ? Integer.parseInt(maxLen) : -1;
        if(type != null) {
            keyRule.setDataType(type);
        }
        keyRule.setMaxLength(maxLength);
        keyRule.setAllowedValueRegex(regex);
        keyRule.setJSONTemplate(template);
        if(allowInvalid != null) {
            keyRule.setAllowInvalid(allowInvalid);
        }
    }
    
    /**
     * With org.json, optString returns "" for absent keys, so the blank checks below are what skip
     * missing attributes; occurrences are reset to 1 and 0 when their keys are absent.
     */
    private static void handleCustomAttrs(ParameterRule keyRule, Field field) {
        JSONObject secAttr = field.getSecurityAttr();
        String fieldType = field.getType();
        if(secAttr != null) {
            String type = secAttr.optString("type");
            String template = secAttr.optString("template");
            String maxLen = secAttr.optString("max-len");
            int maxOccurrences = !secAttr.isNull("max-occurrences") ? Integer.parseInt(secAttr.getString("max-occurrences")) : 1;
            int minOccurrences = !secAttr.isNull("min-occurrences") ? Integer.parseInt(secAttr.getString("min-occurrences")) : 0;
            String jsonArraySize = secAttr.optString("json-array-size");
            if(maxLen != null && !maxLen.trim().isEmpty()) {
                keyRule.setMaxLength(getMaxLen(field, maxLen));
            }
            if(type != null && !type.trim().isEmpty()) {
                keyRule.setDataType(type);
                keyRule.setAllowedValueRegex(null);
                // A custom type without max-len resets the length through getMaxLen with "-1";
                // html, dynamic and table-less fields then get -1, and the column cap applies only
                // if -1 exceeds the column length.
                if(maxLen == null || maxLen.isEmpty()) {
                    keyRule.setMaxLength(getMaxLen(field, "-1"));
                }
            }
            if(template != null && !template.trim().isEmpty()) {
                keyRule.setJSONTemplate(template);
            }
            keyRule.setMaxOccurrences(maxOccurrences);
            keyRule.setMinOccurrences(minOccurrences);
            if(jsonArraySize != null && !jsonArraySize.trim().isEmpty()) {
                keyRule.setArraySize(jsonArraySize);
            }
        }
        
        // Password, encrypted and PII fields are marked secret regardless of the security
        // attributes above.
        if("password".equals(fieldType) || field.isEncrypted() || field.isPIIField()) {
            keyRule.setSecret(true);
        }
        // JSONArray-typed and identifier fields reject invalid values, set last so no earlier step
        // can relax it.
        if("JSONArray".equals(fieldType) || field.isIdentifier()) {
            keyRule.setAllowInvalid(false);
        }
    }
}
