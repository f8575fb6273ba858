/*
 * Builds query-library queries for dashboard widgets, and a criteria that limits work orders to
 * the ones a restricted user may see. getInstance picks the implementation on its first call.
 * applyRoleRestrictionForQuery acts only when the current user holds ViewScopedReq or
 * ViewQueueReq. On postgres it ORs plain column conditions together. On other databases it builds
 * a union subquery of work-order ids and wraps it in an IN condition. In both cases it ANDs the
 * result onto the site criteria passed in.
 */
package com.calvodex.servicedesk.dashboard.query.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.servicedesk.tools.ConnectionUtil;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DashBoardQueryUtil
{
	private static DashBoardQueryUtil dbQryUtil = null;
	private static Logger logger = Logger.getLogger(DashBoardQueryUtil.class.getName());

	/**
	 * Asset builds use this class; other builds load the named class by reflection and cast it to
	 * this type, so its overrides apply. The instance is kept in a static field, and if loading
	 * throws, the next call tries again.
	 */
	public static DashBoardQueryUtil getInstance() throws Exception
	{
		if(dbQryUtil == null)
		{
			if(ServiceDeskUtil.getInstance().isAssetBuild())
			{
				dbQryUtil = new DashBoardQueryUtil();
			}
			else
			{
				Class dbQryUtilClass = Class.forName("com.calvodex.servicedesk.dashboard.query.util.HdDashBoardQueryUtil");
				dbQryUtil = (DashBoardQueryUtil) dbQryUtilClass.newInstance();
			}
		}
		return dbQryUtil;
	}
	
	/**
	 * A null widgetId selects every widget; the left join keeps widgets without a matching
	 * GraphType row, with null GraphType columns.
	 */
	public  SelectQueryImpl getWidgetGraphQuery(String widgetId) throws Exception
	{
		Table tbl = Table.getTable("WidgetDefinition");
		SelectQueryImpl sqi = new SelectQueryImpl(tbl);
		sqi.addSelectColumn(Column.getColumn("WidgetDefinition", "*"));
		sqi.addSelectColumn(Column.getColumn("GraphType", "*"));
		String[] baseTblCol1 = new String[] {"GRAPHTYPE"};
        String[] refTblCol1  = new String[] {"TYPEID"};
        Join join1 = new Join("WidgetDefinition","GraphType",baseTblCol1,refTblCol1, Join.LEFT_JOIN);
        sqi.addJoin(join1);
		if(widgetId != null)
		{
			Criteria cri = new Criteria(new Column("WidgetDefinition","WIDGETID"),widgetId,QueryConstants.EQUAL);
		
			sqi.setCriteria(cri);
		}
		
		return(sqi);
	}
	
	
	/**
	 * A null widgetId applies no filter and a null sortColName applies no ordering; sortColName
	 * must be a WidgetProperties column.
	 */
	public  SelectQuery getWidgetPropertiesSQL(String widgetId, String sortColName, boolean isAscending) throws Exception
	{
		Table tbl = Table.getTable("WidgetProperties");
		SelectQueryImpl sqi = new SelectQueryImpl(tbl);
		sqi.addSelectColumn(Column.getColumn("WidgetProperties", "*"));
		if(widgetId != null)
		{
			Criteria cri = new Criteria(new Column("WidgetProperties","WIDGETID"),widgetId,QueryConstants.EQUAL);
			sqi.setCriteria(cri);
		}
		
		if(sortColName != null)
		{
			SortColumn sortCol = new SortColumn("WidgetProperties",sortColName,isAscending);
			sqi.addSortColumn(sortCol);
		}
				
		return sqi;
	}


	/**
	 * useAlias chooses between the aliases wo, wos and woq and the full table names, so it must
	 * match how the caller's query names WorkOrder, WorkOrderStates and WorkOrder_Queue.
	 */
	public Criteria applyRoleRestrictionForQuery( Criteria siteCriteria, boolean useAlias) throws Exception{
		Criteria roleCriteria = null;
		Long userId = ServiceDeskUtil.getInstance().getUserId();
		if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewScopedReq", userId) || ServiceDeskUtil.getInstance().isUserContainsRole("ViewQueueReq", userId))
		{
			// On postgres a ViewQueueReq user gets queue OR owner OR requester; a user with only
			// ViewScopedReq gets owner OR requester.
			if(ConnectionUtil.getActiveDBServer().equals("postgres")){
				if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewQueueReq", userId)){
					AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface)Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
					if(useAlias){
						roleCriteria = sdpBridge.getQueueCriteria(userId, "woq", "QUEUEID");
					}else{
						roleCriteria = sdpBridge.getQueueCriteria(userId, "WorkOrder_Queue", "QUEUEID");
					}
				}
				if(useAlias){
					Criteria crit = new Criteria(Column.getColumn("wos", "OWNERID"), userId, QueryConstants.EQUAL);
					if(roleCriteria!=null){
						roleCriteria = roleCriteria.or(crit);
					}else{
						roleCriteria = crit;
					}
					roleCriteria = roleCriteria.or(new Criteria(Column.getColumn("wo", "REQUESTERID"), userId, QueryConstants.EQUAL));
				}else{
					Criteria crit = new Criteria(Column.getColumn("WorkOrderStates", "OWNERID"), userId, QueryConstants.EQUAL);
					if(roleCriteria!=null){
						roleCriteria = roleCriteria.or(crit);
					}else{
						roleCriteria = crit;
					}
					roleCriteria = roleCriteria.or(new Criteria(Column.getColumn("WorkOrder", "REQUESTERID"), userId, QueryConstants.EQUAL));
				}
			}else{
				// Elsewhere the owner and requester id queries each get the helpdesk criteria
				// added and are combined in a union.
				UnionQueryImpl finalUnionQuery = null;
				UnionQueryImpl ownerRequesterUnion =  null;
				Criteria ownerCrit = new Criteria(Column.getColumn("WorkOrderStates", "OWNERID"), userId, QueryConstants.EQUAL);
				Criteria requesterCrit = new Criteria(Column.getColumn("WorkOrder", "REQUESTERID"), userId, QueryConstants.EQUAL);
				SelectQueryImpl ownerSQL = new SelectQueryImpl(Table.getTable("WorkOrderStates"));
				ownerSQL.setCriteria(ownerCrit);
				ownerSQL.addSelectColumn(Column.getColumn("WorkOrderStates", "WORKORDERID"));
				MDHSettings.getInstance().updateHelpdeskCriteria(ownerSQL);
				SelectQueryImpl requesterSQL = new SelectQueryImpl(Table.getTable("WorkOrder"));
				requesterSQL.setCriteria(requesterCrit);
				requesterSQL.addSelectColumn(Column.getColumn("WorkOrder", "WORKORDERID"));
				MDHSettings.getInstance().updateHelpdeskCriteria(requesterSQL);
				ownerRequesterUnion = new UnionQueryImpl(ownerSQL, requesterSQL, false);
				// ViewScopedReq is checked first, so a user holding both roles gets no queue
				// subquery on this path.
				if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewScopedReq", userId)){
					finalUnionQuery = ownerRequesterUnion;
				}else if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewQueueReq", userId)){
					AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface)Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
					Criteria queueCriteria = sdpBridge.getQueueCriteria(userId, "WorkOrder_Queue", "QUEUEID");
					SelectQueryImpl queueSQL = new SelectQueryImpl(Table.getTable("WorkOrder_Queue"));
					queueSQL.setCriteria(queueCriteria);
					queueSQL.addSelectColumn(Column.getColumn("WorkOrder_Queue", "WORKORDERID"));
					finalUnionQuery = new UnionQueryImpl(ownerRequesterUnion, queueSQL, false);
				}

				if(finalUnionQuery != null)
				{
					// Wrapping the union as a derived table and then a derived column lets it
					// serve as the value list of an IN condition.
					DerivedTable roleRestrictionTable = new  DerivedTable("ROLERESTRICTION",finalUnionQuery);
					SelectQueryImpl finalSQL = new SelectQueryImpl(roleRestrictionTable);
					finalSQL.addSelectColumn(new Column("ROLERESTRICTION","*"));
					Column derColumn = new DerivedColumn("ROLERESTRICTIONCOLUMN", finalSQL);
					if(useAlias){
						roleCriteria = new Criteria(Column.getColumn("wo", "WORKORDERID"), derColumn, QueryConstants.IN);
					}else{
						roleCriteria = new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), derColumn, QueryConstants.IN);
					}
				}
			}
			logger.log(Level.FINE, "DASHBOARD CRITERIA QUERY {0}", roleCriteria);
			
		}
		// With site criteria S and role criteria R the result is S AND R; with no S it is R; with
		// no R, S is returned unchanged and may be null.
		if(siteCriteria!=null && roleCriteria!=null)
		{
			siteCriteria = siteCriteria.and(roleCriteria);
		}else if(roleCriteria!=null){
			siteCriteria = roleCriteria;
		}
		logger.log(Level.FINE, "DASHBOARD CRITERIA QUERY {0}", siteCriteria);

		return siteCriteria;
	}
}
