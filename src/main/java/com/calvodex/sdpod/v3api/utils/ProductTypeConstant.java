/*
 * Collects the string keys and table names shared by the product-type code, plus one entity
 * lookup. PRODUCT_TYPE_ENTITY is resolved through Entity.getByName when the class is first
 * initialised, so that registry lookup happens once and the result stays fixed afterwards. The
 * nested classes each hold a single TABLE name, arranged as parent and child pairs.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.entity.Entity;

public class ProductTypeConstant
{
	public static final int CHILD_HIERARCHY = 1;

	/**
	 * PRODUCT_TYPE serves as an entity name and as a data object key.
	 * ProductTypeEntity.getEntityName returns it as the fallback for unknown categories,
	 * ProductTypeEntityDOUtil.getBeanObject looks up its handler by it, and
	 * ProductTypeEntityDefinitionDO.getDataObjectWithAllRecords loads records under it.
	 */
	public static final String PRODUCT_TYPE = "all_product_type";
	public static final String PRODUCT_TYPES = "all_product_types";
	/**
	 * Evaluated once at class initialisation, so whatever Entity.getByName returns for
	 * PRODUCT_TYPE at that moment is kept for the life of the class.
	 */
	public static final Entity PRODUCT_TYPE_ENTITY = Entity.getByName(PRODUCT_TYPE);
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String API_NAME = "api_name";
	public static final String API_PLURAL_NAME = "api_plural_name";
	public static final String DISPLAY_NAME = "display_name";
	public static final String DISPLAY_PLURAL_NAME = "display_plural_name";
	public static final String CATEGORY = "category";
	public static final String PARENT = "parent";
	public static final String ASSET_TYPE = "asset_type";
	public static final String ASSET_CATEGORY = "asset_category";
	public static final String ICON = "icon";
	public static final String FIELDS = "fields";
	public static final String INTERNAL_NAME = "internal_name";
	public static final String HIERARCHY_LEVEL = "hierarchy_level";
	public static final String ENTITY_TYPE = "entity_type";
	public static final String IS_CHILD_ALLOWED = "is_child_allowed";
	public static final String IS_DELETABLE = "is_deletable";
	public static final String IS_DEFAULT = "is_default";
	public static final String INACTIVE = "inactive";
	public static final String DESCRIPTION = "description";
	public static final String GET_DEPENDENCIES_COUNT = "get_dependencies_count";
	
	public static final String ACTIVATE = "activate";
	public static final String DEACTIVATE = "deactivate";

	public static final String SHOW_PRODUCT_TYPE_HISTORY = "SHOW_PRODUCT_TYPE_HISTORY";

	public static final String ALL_PRODUCT_TYPE_CACHE = "all_product_type_cache";

	/**
	 * Each of these holder classes exposes one TABLE constant. They are grouped in parent and
	 * child pairs for component types, entity definitions, component definitions and the product
	 * type hierarchy.
	 */
	public static final class PARENTCOMPONENTTYPE
	{
		public static final String TABLE = "ParentComponentType";

	}

	public static final class CHILDCOMPONENTTYPE
	{
		public static final String TABLE = "ChildComponentType";

	}

	public static final class PARENTENTITYDEFINITION
	{
		public static final String TABLE = "ParentEntityDefinition";

	}

	public static final class CHILDENTITYDEFINITION
	{
		public static final String TABLE = "ChildEntityDefinition";

	}

	public static final class PARENTCOMPONENTDEFINITION
	{
		public static final String TABLE = "ParentComponentDefinition";

	}

	public static final class CHILDCOMPONENTDEFINITION
	{
		public static final String TABLE = "ChildComponentDefinition";

	}

	public static final class PARENTPRODUCTTYPEHIERARCHY
	{
		public static final String TABLE = "ParentProductTypeHierarchy";

	}

	public static final class CHILDPRODUCTTYPEHIERARCHY
	{
		public static final String TABLE = "ChildProductTypeHierarchy";

	}
	
	
	

}
