/*
 * Customizes how layout sections are deleted and fetched. A section that is marked common or
 * subform is shared through LayoutSectionMapping, so a delete under a layout removes only that
 * layout's mapping row, unless the section belongs to the module or template that owns the layout.
 * The fetch override narrows the base query to the layout-section mapping when the section is a
 * subform. The layout is taken from the navigation parent, or resolved through EntityLayoutMapping
 * for a custom module. Both methods depend on the navigation info of the current request.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.interfaces.ApiInterfaceUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.v3api.utils.TemplateUtil;

public class SectionHandler extends DefaultEntityHandler {
	public SectionHandler(Entity entity) {
		super(entity);
	}

	@Override
	 protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
	        // The identifier field gives the table and column that the whole section row is
	        // deleted by, for the non-shared case.
	        Field idField = EntityFields.getIdentifierField(entity);
	        Long id = apiRequest.inputData.getCurrentEntityID();
	        NavigationInfo grandParent = apiRequest.navigationInfo.getGrandParentInfo();
	        Long mappedEntityId=entityJSON.getEntityBeanObject("entity").getId();
	        Long moduleId = null;
	        // The owning module id comes from the grandparent in the navigation chain. A template
	        // gets its templating entity id and a module uses its own id. For any other
	        // grandparent the id stays null, so the equals check below is false and only the
	        // is_common and is_subform flags decide.
	        if (grandParent.getParentEntity().isDescendantOf(Entity.getByName("template"))) {
	            moduleId = TemplateUtil.getTemplatingEntityId(grandParent.getParentEntity().getName());
	        }else if (grandParent.getParentEntity().isDescendantOf(Entity.getByName("module"))) {
	        	moduleId = grandParent.getParentId();
	        }
	       // Example: a common section mapped to entity 5, deleted under a layout whose module is
	       // 7, keeps the section and drops only the mapping. If the module is 5, the section row
	       // itself is deleted.
	       boolean deleteMapping = (entityJSON.optBoolean("is_common") || entityJSON.optBoolean("is_subform")) && !(mappedEntityId.equals(moduleId));
	       if(deleteMapping) {
	            Long parentID= apiRequest.navigationInfo.getParentId();
	        	// The navigation parent is the layout, so the criteria pick the single mapping row
	        	// for this layout and section.
	        	Criteria criteria = new Criteria(Column.getColumn("LayoutSectionMapping", "LAYOUT_ID"), parentID, QueryConstants.EQUAL);
	            criteria = criteria.and(new Criteria(Column.getColumn("LayoutSectionMapping", "SECTION_ID"), id, QueryConstants.EQUAL));
	            Row rowToBeDeleted=entityDO.getRow("LayoutSectionMapping", criteria);
				entityDO.deleteRow(rowToBeDeleted);
			}
			 else {
		        	// A row holding only the identifier is enough to mark the section row for
		        	// deletion in the data object.
		        	Row rowToBeDeleted = new Row(idField.getTableName());
		            rowToBeDeleted.set(idField.getColumnName(), id);
		            entityDO.deleteRow(rowToBeDeleted);
			}
	                // The deletions above only mark rows in the data object. This update writes
	                // them to the database, and the system log and cache handling run only after
	                // it succeeds.
	                DataAccessUtil.getInstance().update(entityDO);
	          
	            populateSystemLog(entityJSON, EntityOperation.DELETE);
	            if (entity.isCacheable()) {
	                ApiInterfaceUtil.getApiInterfaceImpl().handleCache(entity, entityJSON, id, EntityOperation.DELETE);
		}
	}
	 public SelectQuery getSelectQueryForEntityGet(Long id) throws Exception {
	        SelectQuery selectQueryForEntityGet = super.getSelectQueryForEntityGet(id);
	        // The rest of the method runs only when SectionConfig flags this section as a subform.
	        // Other sections keep the base query unchanged.
	        Criteria criteria = new Criteria(new Column("SectionConfig", "IS_SUBFORM"), true, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("SectionConfig", "SECTION_ID"), id, QueryConstants.EQUAL));
	        DataObject dataObject = DataAccessUtil.getInstance().get("SectionConfig", criteria);
	        if (!dataObject.isEmpty()) {
	        APIRequest apiRequest = APIContext.getAPIRequest();
	        // Under a layout, the base query's criteria are replaced so that the result is the
	        // mapping of this section in that layout.
	        if (apiRequest.navigationInfo != null && apiRequest.navigationInfo.getParentId() != null && apiRequest.navigationInfo.getParentEntity().getName().equals("layout")) {
	        		selectQueryForEntityGet.setCriteria(new Criteria(new Column("LayoutSectionMapping", "LAYOUT_ID"), apiRequest.navigationInfo.getParentId(), QueryConstants.EQUAL));
	        		selectQueryForEntityGet.setCriteria(selectQueryForEntityGet.getCriteria().and(new Criteria(new Column("LayoutSectionMapping", "SECTION_ID"), id, QueryConstants.EQUAL)));
				}
	        else if (apiRequest.operation.equals(EntityOperation.GET) && apiRequest.navigationInfo != null && apiRequest.navigationInfo.getParentId() != null && apiRequest.navigationInfo.getParentEntity().getName().equals("custom_module")) {
	        	criteria = new Criteria(new Column("EntityLayoutMapping", "ENTITY_ID"), apiRequest.navigationInfo.getParentId(), QueryConstants.EQUAL);
	        	dataObject = DataAccessUtil.getInstance().get("EntityLayoutMapping", criteria);
	        	if (!dataObject.isEmpty()) {
	        	Long layoutId = dataObject.getFirstRow("EntityLayoutMapping").getLong("LAYOUT_ID");
	        	selectQueryForEntityGet.setCriteria(new Criteria(new Column("LayoutSectionMapping", "LAYOUT_ID"), layoutId, QueryConstants.EQUAL));
	        	selectQueryForEntityGet.setCriteria(selectQueryForEntityGet.getCriteria().and(new Criteria(new Column("LayoutSectionMapping", "SECTION_ID"), id, QueryConstants.EQUAL)));
	        	}
	        }
		        // An update needs criteria on the query. If none is set at this point, one is
		        // built on the section id, narrowed to the layout when the parent is a layout.
		        if (apiRequest.operation.equals(EntityOperation.UPDATE)) {
					Criteria queryCriteria = selectQueryForEntityGet.getCriteria();
					if (queryCriteria == null) {
						queryCriteria = new Criteria(new Column("LayoutSectionMapping", "SECTION_ID"), id, QueryConstants.EQUAL);
						if (apiRequest.navigationInfo != null && apiRequest.navigationInfo.getParentId() != null && apiRequest.navigationInfo.getParentEntity().getName().equals("layout")) {
							queryCriteria = queryCriteria.and(new Criteria(new Column("LayoutSectionMapping", "LAYOUT_ID"), apiRequest.navigationInfo.getParentId(), QueryConstants.EQUAL));
						}
					}
					selectQueryForEntityGet.setCriteria(queryCriteria);
				}
		    }
	        return selectQueryForEntityGet;
	 }
}
