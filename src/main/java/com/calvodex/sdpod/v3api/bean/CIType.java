/*
 * Typed accessor layer over the "ci_type" entity bean. Each property is named by a CITypeField
 * constant, which resolves to the entity's Field metadata, and set, get, has, isNull and remove
 * delegate to the Field-keyed base methods. Getters return null both when the key is absent and
 * when it holds JSON null. Most setters store JSONObject.NULL for a null input, so the key stays
 * present but reads as null. The static factories resolve the entity by name and cast whatever the
 * base factory builds.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIType extends EntityBeanObject {

	public static final String ENTITY_NAME = "ci_type";
	protected static final Logger LOGGER = Logger.getLogger (CIType.class.getName ());

	/**
	 * Each factory looks up the entity by ENTITY_NAME on every call, and the cast assumes that
	 * entity produces CIType instances.
	 */
	public static CIType getNewBeanObject() throws Exception {
		return (CIType) getNewBeanObject(Entity.getByName(ENTITY_NAME));
	}

	public static CIType getNewBeanObject(NavigationInfo parentInfo) throws Exception {
		return (CIType) getNewBeanObject(Entity.getByName(ENTITY_NAME), parentInfo);

	}

	public static CIType getNewBeanObject(JSONObject inputData) throws Exception {
		return (CIType) getNewBeanObject(Entity.getByName(ENTITY_NAME), inputData);
	}

	public static CIType getNewBeanObject(JSONObject inputData, NavigationInfo parentInfo) throws Exception {
		return (CIType) getNewBeanObject(Entity.getByName(ENTITY_NAME), inputData, parentInfo);
	}

	/**
	 * Every enum-based access calls getField, which looks up the entity metadata again; returning
	 * this lets setter calls be chained.
	 */
	public CIType set(CITypeField fieldEnum, Object value){
		Field field = fieldEnum.getField();
		put(field, value);
		return this;
	}

	public Object get(CITypeField fieldEnum){
		Field field = fieldEnum.getField();
		return opt(field);
	}

	public boolean has(CITypeField fieldEnum){
		Field field = fieldEnum.getField();
		return has(field);
	}

	public boolean isNull(CITypeField fieldEnum){
		Field field = fieldEnum.getField();
		return isNull(field);
	}

	public void remove(CITypeField fieldEnum){
		Field field = fieldEnum.getField();
		remove(field);
	}

	/**
	 * The id is stored as a string (see setId), so it is parsed back with Long.valueOf; e.g.
	 * setId(42L) stores "42" and getId returns 42L.
	 */
	@Override
	public Long getId(){
		Object value = get(CITypeField.ID);
		if(has(CITypeField.ID) && !isNull(CITypeField.ID)){
			return Long.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	/**
	 * A null input stores JSONObject.NULL, so has stays true while isNull is true and getId
	 * returns null.
	 */
	public CIType setId(Long input){
		set(CITypeField.ID,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public String getName(){
		Object value = get(CITypeField.NAME);
		if(has(CITypeField.NAME) && !isNull(CITypeField.NAME)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setName(String input){
		set(CITypeField.NAME,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public CIType getParent(){
		Object value = get(CITypeField.PARENT);
		if(has(CITypeField.PARENT) && !isNull(CITypeField.PARENT)){
			return (CIType)value;
		}
		else{
			return null;
		}
	}

	public CIType setParent(JSONObject input){
		set(CITypeField.PARENT,input != null ? input: JSONObject.NULL);
		return this;
	}
	/**
	 * Returns null when no parent is set; otherwise the id is taken from the nested parent by the
	 * inherited getIDForRefEntity.
	 */
	public Long getParentId() {
		Long id = null;
		CIType parent = getParent();
		if(parent != null && parent != JSONObject.NULL) {
			id = getIDForRefEntity(parent);
		}
		return id;
	}

	public String getAPIPluralName(){
		Object value = get(CITypeField.API_PLURAL_NAME);
		if(has(CITypeField.API_PLURAL_NAME) && !isNull(CITypeField.API_PLURAL_NAME)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setAPIPluralName(String input){
		set(CITypeField.API_PLURAL_NAME,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public String getICON(){
		Object value = get(CITypeField.ICON);
		if(has(CITypeField.ICON) && !isNull(CITypeField.ICON)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setICON(String input){
		set(CITypeField.ICON,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public String getDescription(){
		Object value = get(CITypeField.DESCRIPTION);
		if(has(CITypeField.DESCRIPTION) && !isNull(CITypeField.DESCRIPTION)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setDescription(String input){
		set(CITypeField.DESCRIPTION,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public String getDisplayName(){
		Object value = get(CITypeField.DISPLAY_NAME);
		if(has(CITypeField.DISPLAY_NAME) && !isNull(CITypeField.DISPLAY_NAME)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setDisplayName(String input){
		set(CITypeField.DISPLAY_NAME,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	public String getDisplayPluralName(){
		Object value = get(CITypeField.DISPLAY_PLURAL_NAME);
		if(has(CITypeField.DISPLAY_PLURAL_NAME) && !isNull(CITypeField.DISPLAY_PLURAL_NAME)){
			return String.valueOf((String)value);
		}
		else{
			return null;
		}
	}

	public CIType setDisplayPluralName(String input){
		set(CITypeField.DISPLAY_PLURAL_NAME,input != null ? String.valueOf(input): JSONObject.NULL);
		return this;
	}

	/**
	 * optBoolean is read first, but its value is returned only when the key is present and not
	 * null, so a missing flag gives null rather than false.
	 */
	public Boolean isDefault(){
		Boolean value = optBoolean(CITypeField.IS_DEFAULT.getName());
		if(has(CITypeField.IS_DEFAULT) && !isNull(CITypeField.IS_DEFAULT)){
			return value;
		}
		else{
			return null;
		}
	}

	/**
	 * Unlike the string setters, the input is passed through as is, with no JSONObject.NULL
	 * substitution for null.
	 */
	public CIType setIsDefault(Boolean input){
		set(CITypeField.IS_DEFAULT,input);
		return this;
	}

	public JSONObject getCategory(){
		Object value = get(CITypeField.CATEGORY);
		if(has(CITypeField.CATEGORY) && !isNull(CITypeField.CATEGORY)){
			return (JSONObject)value;
		}
		else{
			return null;
		}
	}

	public CIType setCategory(JSONObject input){
		set(CITypeField.CATEGORY,input != null ? input: JSONObject.NULL);
		return this;
	}

	/**
	 * Same pattern as getParentId: null without a category, otherwise the referenced id via
	 * getIDForRefEntity.
	 */
	public Long getCategoryId() {
		Long id = null;
		JSONObject category = getCategory();
		if(category != null && category != JSONObject.NULL) {
			id = getIDForRefEntity((EntityBeanObject) category);
		}
		return id;
	}

	/**
	 * Same rule as isDefault: null when the key is missing or null, otherwise the optBoolean
	 * value.
	 */
	public Boolean canAssociate(){
		Boolean value = optBoolean(CITypeField.CAN_ASSOCIATE.getName());
		if(has(CITypeField.CAN_ASSOCIATE) && !isNull(CITypeField.CAN_ASSOCIATE)){
			return value;
		}
		else{
			return null;
		}
	}

	public CIType setCanAssociate(Boolean input){
		set(CITypeField.CAN_ASSOCIATE,input);
		return this;
	}

	public JSONArray getFields(){
		Object value = get(CITypeField.FIELDS);
		if(has(CITypeField.FIELDS) && !isNull(CITypeField.FIELDS)){
			return (JSONArray)value;
		}
		else{
			return null;
		}
	}

	public CIType setFields(JSONArray input){
		set(CITypeField.FIELDS,input);
		return this;
	}

	/**
	 * A single object is wrapped in a one-element array, so getConfigurations still finds a
	 * JSONArray; e.g. an object {a:1} is stored as [{a:1}].
	 */
	public CIType setConfigurations(JSONObject input){
		set(CITypeField.CONFIGURATIONS,input != null ? new JSONArray().put(input): JSONObject.NULL);
		return this;
	}
	public CIType setConfigurations(JSONArray input){
		set(CITypeField.CONFIGURATIONS,input != null ? input: JSONObject.NULL);
		return this;
	}
	public JSONArray getConfigurations(){
		Object value = get(CITypeField.CONFIGURATIONS);
		if(has(CITypeField.CONFIGURATIONS) && !isNull(CITypeField.CONFIGURATIONS)){
			return (JSONArray)value;
		}
		else{
			return null;
		}
	}

	/**
	 * Each constant carries the JSON key of one property. None of the listed constants use the
	 * two-argument constructor, so groupName stays null and every lookup goes through
	 * getFieldByName.
	 */
	public enum CITypeField {

		ID("id"),

		PARENT("parent"),

		API_PLURAL_NAME("api_plural_name"),

		ICON("icon"),

		DESCRIPTION("description"),

		DISPLAY_NAME("display_name"),

		DISPLAY_PLURAL_NAME("display_plural_name"),

		IS_DEFAULT("is_default"),

		NAME("name"),

		CATEGORY("category"),

		FIELDS("fields"),

		CAN_ASSOCIATE("can_associate"),

		CONFIGURATIONS("configurations");

		private String fieldName;
		private String groupName = null;

		private CITypeField(String groupName, String fieldName){
			this.groupName = groupName;
			this.fieldName = fieldName;
		}

		private CITypeField(String fieldName){
			this.fieldName = fieldName;
		}

		public Field getField(){
			if(groupName == null){
				return EntityFields.getFieldByName (Entity.getByName (ENTITY_NAME),this.fieldName);
			}
			return EntityFields.getFieldFromGroup(Entity.getByName (ENTITY_NAME),this.groupName,this.fieldName);
		}

		public String getName() {
			return this.fieldName ;
		}

		/**
		 * Reverse lookup by a linear scan over all constants, resolving each one's Field; returns
		 * null when nothing matches.
		 */
		public static CITypeField getFieldEnum(Field field) {
			for(CITypeField fieldEnum : CITypeField.values()) {
				if(fieldEnum.getField().equals(field)) {
					return fieldEnum;
				}
			}
			return null;
		}
	}
}
