/*
 * Exposes an old and a new JSON snapshot of an integration device record to rule evaluation
 * through the VariableHolder contract. getValue turns a dotted variable name into a path and picks
 * a snapshot. It builds a Field whose type comes from the column name prefix and hands all three
 * to traverse. traverse walks the JSON one path segment per recursive call and wraps what it finds
 * in a BaseType. Both snapshots are fixed at construction, and updateField changes only the new
 * one, in place.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldType;
import com.calvodex.sdpod.v3api.handlerimpl.UDFValueHandler;
import com.calvodex.sdpod.v3api.interfaces.ApiInterfaceUtil;
import com.calvodex.sdpod.v3api.rule.BaseType;
import com.calvodex.sdpod.v3api.rule.Variable;
import com.calvodex.sdpod.v3api.rule.VariableHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationEntityDOHolder implements VariableHolder {

	protected static final Logger LOGGER = Logger.getLogger(IntegrationEntityDOHolder.class.getName());
	/**
	 * When the path segment after any old/new prefix equals this value it is skipped, so names
	 * with and without the device type resolve to the same field.
	 */
	private String deviceType;
	private final JSONObject newEntityObject;
	private final JSONObject oldEntityObject;

	public IntegrationEntityDOHolder(String deviceType, JSONObject oldobj, JSONObject newobj) {
		this.deviceType = deviceType;
		this.newEntityObject = newobj;
		this.oldEntityObject = oldobj;
	}

	@Override
	public BaseType getValue(Variable variable) {
		LOGGER.log(Level.FINE, "inside getValue for variable {0} ", variable);

		String vname = variable.getName();
		// Example: with deviceType "laptop", "old.laptop.sline_serial" splits into three segments;
		// "old" sets the old flag and moves pos to 1, "laptop" moves pos to 2, so the field name
		// is "sline_serial" with type string.
		String xpaths[] = vname.split("\\.");

		boolean old = false;
		Object value = null;
		int pos = 0;
		if ((xpaths[pos].equals("old")) || (xpaths[pos].equals("new"))) {
			old = xpaths[pos].equals("old");
			pos++;
		}

		if ((xpaths[pos].equals(deviceType))) {
			pos++;
		}

		// With only the old snapshot present, reads fall back to it even when the name carries a
		// "new" prefix.
		if (newEntityObject == null && oldEntityObject != null) {
			old = true;
		}
		
		String fieldName = xpaths[pos];
		LOGGER.log(Level.FINE, "field name to get value {0} ", fieldName);
		Field field = getField(fieldName);

		BaseType toRet = null;
		// With neither snapshot present, the result is the BaseType of a null value for the
		// derived field.
		if (oldEntityObject == null && newEntityObject == null) {
			toRet = BaseType.getBaseType(value, field);
		} else {
			// traverse starts at pos, so the field-name segment is itself the first key looked up
			// in the chosen snapshot.
			toRet = traverse(xpaths, pos, field, old ? oldEntityObject : newEntityObject);
		}
		return toRet;
	}

	private Field getField(String fieldName) {
		JSONObject jObj = new JSONObject();
		jObj.put("name", fieldName);
		jObj.put("type", getFielType(fieldName));
		return new Field (jObj);
	}

	// Field type is derived from the UDF column name prefix
	private String getFielType(String fieldName) {
		// Prefixes not listed leave the type null; for example "date_due" gives datetime,
		// "num_qty" gives long and "txt_note" gives null.
		String toReturn = null;
		
		if (fieldName.startsWith("sline_")
				|| fieldName.startsWith("mline_")) {
			toReturn = "string";
		} else if (fieldName.startsWith("date_")) {
			toReturn = "datetime";
		} else if (fieldName.startsWith("num_")) {
			toReturn = "long";
		}
		
		return toReturn;
	}

	@Override
	public void updateField(String attributeName, Object valueToSet, boolean isOverrideValue, String historyDesc) {
		// Only the new snapshot is written. A key is set when it is absent or holds JSON null, and
		// always when isOverrideValue is true.
		if (attributeName != null && newEntityObject != null) {
			Object old = newEntityObject.opt(attributeName);
			if (old == null || old.equals(JSONObject.NULL) || isOverrideValue == true) {
				newEntityObject.put(attributeName, valueToSet);
			}
		}
	}

	/**
	 * Consumes one path segment per call and recurses while segments remain and the value is an
	 * object or an array of objects; the deepest level found wraps its value.
	 */
	private BaseType traverse(String path[], int pos, Field field, JSONObject obj) {
		BaseType toRet = null;
		Object toRetObj = null;
		if (obj != null) {
			if (path.length > pos) {
				String fname = path[pos++];

				// When the segment differs from the current field's name, a UDF holder or a group
				// holder is resolved to the nested field that the segment names, so deeper levels
				// carry the right type.
				if (fname != null && field != null && !fname.equals(field.getName())) {
					if (field.getRefEntity() != null || field.isGroupHolder() || field.isUDFFieldHolder()) {
						if(field.isUDFFieldHolder()) {
							field = UDFValueHandler.getDynamicField(field, fname);
						}else if (field.isGroupHolder()) {
							field = EntityFields.getFieldFromGroup(field.getEntity(), field, fname);
						}
					}
				}

				toRetObj = obj.opt(fname);
				// A missing key returns at once, so the date, sequence and memory flags set below
				// are not applied on this path.
				if (toRetObj == null) {
					return BaseType.getBaseType(toRetObj, field);
				}
				// For an array with segments left, each JSONObject element is traversed with the
				// same remaining path and the results are collected; if no element qualifies, the
				// raw array is kept.
				if (toRetObj instanceof JSONArray) {
					if (path.length > pos) {
						JSONArray values = new JSONArray();
						JSONArray arr = (JSONArray) toRetObj;
						for (int i = 0; i < arr.length(); i++) {
							Object object = arr.get(i);
							if (object != null && object instanceof JSONObject && object != JSONObject.NULL) {
								values.put(traverse(path, pos, field, (JSONObject) object));
							}
						}

						if (values.length() > 0) {
							toRetObj = values;
						}
					}
				}

				// A nested object with segments left is walked further, and its result is returned
				// instead of this level's value.
				if (path.length > pos && toRetObj instanceof JSONObject) {
					toRet = traverse(path, pos, field, (JSONObject) toRetObj);
				}
				// HTML values are reduced to plain text. On an EntityBeanObject the text is cached
				// as a transient value under the key plus "_sanitizetext", so later reads skip
				// extraction.
				if (toRetObj != null && toRetObj != JSONObject.NULL && field != null
						&& field.getFieldType().equals(FieldType.HTML)) {
					try {
						if (obj instanceof EntityBeanObject) {
							Object sHtmlString = ((EntityBeanObject) obj).getTransientValue(fname + "_sanitizetext");
							if (sHtmlString == null) {
								sHtmlString = ApiInterfaceUtil.getApiInterfaceImpl()
										.extractTextFromHTML(String.valueOf(toRetObj));
								((EntityBeanObject) obj).setTransientValue(fname + "_sanitizetext", sHtmlString);
							}
							toRetObj = sHtmlString;
						} else {
							LOGGER.log(Level.FINE, "Extracting text from html every time for : {0}", fname);
							toRetObj = ApiInterfaceUtil.getApiInterfaceImpl()
									.extractTextFromHTML(String.valueOf(toRetObj));
						}
					} catch (Exception ex) {
						// An extraction failure is logged and the raw HTML value is kept.
						LOGGER.log(Level.SEVERE, "Excepton while extracting text from  html string.", ex);
					}

				}
			}
		}
		// Only a value found at this level is wrapped and flagged here; DATE and DATETIME fields
		// both set isDateTime.
		if (toRet == null) {
			toRet = BaseType.getBaseType(toRetObj, field);
			if (field != null && (field.getFieldType() == FieldType.DATE || field.getFieldType() == FieldType.DATETIME)) {
				toRet.isDateTime = true;
			} else if (field != null && field.getFieldType() == FieldType.SEQUENCE_NUMBER) {
				toRet.isSequenceNumber = true;
			}  else if (field != null && field.getFieldType() == FieldType.MEMORY) {
				toRet.isMemoryField = true;
			}
		}
		return toRet;
	}

	public JSONObject getNewEntityObject() {
		return newEntityObject;
	}
	
	public JSONObject getOldEntityObject() {
		return oldEntityObject;
	}
	
}
