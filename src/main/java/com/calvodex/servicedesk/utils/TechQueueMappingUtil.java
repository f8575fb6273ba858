/*
 * Keeps technician-to-queue membership in the shared cache and builds query criteria for it.
 * getGroupAndTech reads QueueDefinition left-joined to Queue_Technician, limited to the current
 * helpdesk, and fills a queue-to-technicians map and a technician-to-queues map in one pass. It
 * caches them as GROUPTECHMAPPING and TECHGROUPMAPPING, and the public getters read through it and
 * return copies of the lists. getGroupTechModel caches a JSON form of the queue map, adding key
 * "0" for all technicians. The criteria methods embed a Queue_Technician subquery instead of
 * reading the cache.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechQueueMappingUtil {

	private static TechQueueMappingUtil techQueueMappingUtil = null;
	private static Logger logger = Logger.getLogger(TechQueueMappingUtil.class.getName());
	
	public static TechQueueMappingUtil getInstance() {
		if (techQueueMappingUtil == null) {
			techQueueMappingUtil = new TechQueueMappingUtil();
		}
		return techQueueMappingUtil;
	}

	/**
	 * Yields tableName.columnName IN (SELECT QUEUEID FROM Queue_Technician WHERE TECHNICIANID =
	 * techID) with no role check. A technician in no queue gives an empty subquery, which matches
	 * no rows.
	 */
	public Criteria getSupportGroupRestrictedCriteria(Long techID, String tableName, String columnName) throws Exception {
		SelectQueryImpl subQuery = new SelectQueryImpl(Table.getTable("Queue_Technician"));
	 	Criteria criteria = new Criteria(Column.getColumn("Queue_Technician", "TECHNICIANID"), techID, QueryConstants.EQUAL);
	 	subQuery.setCriteria(criteria);
	 	subQuery.addSelectColumn(Column.getColumn("Queue_Technician", "QUEUEID"));

	 	return new Criteria(Column.getColumn(tableName, columnName), new DerivedColumn("GROUPID", subQuery), QueryConstants.IN);
	}
	
	/**
	 * Returns a copy taken from the cached technician-to-queues map, or an empty list when the
	 * technician has no queue.
	 */
	public ArrayList<Long> getGroupsForTechnician(Long techId) throws Exception {
		return getTechAssociatedGroups(techId);
	}


	/**
	 * type is a QueryConstants comparison passed through unchanged; isQueueId chooses whether id
	 * is compared with QUEUEID or TECHNICIANID.
	 */
	public Criteria getCriteriaForQueueTechnician(Long id, Boolean isQueueId, int type) throws Exception {
	if(isQueueId) {
		return new Criteria(Column.getColumn("Queue_Technician", "QUEUEID"), id, type);
		} else {
			return new Criteria(Column.getColumn("Queue_Technician", "TECHNICIANID"), id, type);
		}
 
	}

	/**
	 * Caches as GROUPTECHMAPPINGJSON. Key "0" holds all technicians, and each queue id as a string
	 * holds its technician ids, with an empty array for a queue that has none, e.g.
	 * {"0":[5,7,9],"12":[5,7],"13":[]}.
	 */
	public JSONObject getGroupTechModel() throws Exception {
		JSONObject grpTechJSON = (JSONObject) CacheUtil.getFromCache("GROUPTECHMAPPINGJSON");
		if(grpTechJSON==null) {
			grpTechJSON=new JSONObject();
			grpTechJSON.put("0", new JSONArray(TechSiteMappingUtil.getInstance().getAllTechnicians()));
			HashMap<Long, ArrayList<Long>> groupVsTechs = getGroupVsTechs();
			Set<Map.Entry<Long, ArrayList<Long>>> groupVsTechSet=groupVsTechs.entrySet();
			Iterator grpTechIte=groupVsTechSet.iterator();
			while(grpTechIte.hasNext()) {
				Map.Entry<Long, ArrayList<Long>> currentGroupTechSet = (Map.Entry<Long, ArrayList<Long>>)grpTechIte.next();
				Long groupId=currentGroupTechSet.getKey();
				ArrayList<Long> techList = currentGroupTechSet.getValue();
				grpTechJSON.put(groupId.toString(),new JSONArray(techList));
			}
			// The entry is tied to PortalTechnicians as well as the two mapping tables, matching
			// the all-technicians entry.
			List<String> tableLst=Arrays.asList(new String[] {"Queue_Technician","PortalTechnicians","QueueDefinition"});
			CacheUtil.addToCache("GROUPTECHMAPPINGJSON", grpTechJSON,tableLst);
		}
		return grpTechJSON;
	}

	/**
	 * Returns the subquery criterion when the user has ViewQueueReq, lacks SDAdmin, has Restrict
	 * site access or has SDSiteAdmin. Only a user who holds SDAdmin and none of the other three
	 * roles gets null.
	 */
	public Criteria getGroupRestrictedCriteria(Long techID, String tableName, String columnName) throws Exception {

		// Admins without queue view restriction or site restriction see everything
		if ((ServiceDeskUtil.getInstance().isUserContainsRole("ViewQueueReq")) || (!ServiceDeskUtil.getInstance().isUserContainsRole("SDAdmin")) || (ServiceDeskUtil.getInstance().isUserContainsRole("Restrict site access")) || (ServiceDeskUtil.getInstance().isUserContainsRole("SDSiteAdmin"))) {

			SelectQueryImpl subQuery = new SelectQueryImpl(Table.getTable("Queue_Technician"));
			Criteria criteria = new Criteria(Column.getColumn("Queue_Technician", "TECHNICIANID"), techID, QueryConstants.EQUAL);
			subQuery.setCriteria(criteria);
			subQuery.addSelectColumn(Column.getColumn("Queue_Technician", "QUEUEID"));
			return new Criteria(Column.getColumn(tableName, columnName), new DerivedColumn("QUEUEID",subQuery),QueryConstants.IN);
		}
		return null;
	}

	public HashMap<Long, ArrayList<Long>> getQueueTechnicianCache() throws Exception {
		return getTechVsGroups();
	}

	public HashMap<Long, ArrayList<Long>> getGroupVsTechs() throws Exception {
		return getGroupAndTech(true);

	}

	private HashMap<Long, ArrayList<Long>> getTechVsGroups() throws Exception {
		return getGroupAndTech(false);
	}

	/**
	 * An empty cached map counts as a miss and is rebuilt. The lookup is repeated inside
	 * synchronized(this) so that threads queued on the lock reuse the map built by the first
	 * thread instead of querying again.
	 */
	private HashMap<Long, ArrayList<Long>> getGroupAndTech(Boolean isGroupVsTech) throws Exception {
		String cacheKey = isGroupVsTech ? "GROUPTECHMAPPING" : "TECHGROUPMAPPING";
		HashMap<Long, ArrayList<Long>> queueAndtech = (HashMap<Long, ArrayList<Long>>) CacheUtil.getFromCache(cacheKey);
		
		if (queueAndtech == null || queueAndtech.isEmpty()) {
			synchronized (this) {
				queueAndtech = (HashMap<Long, ArrayList<Long>>) CacheUtil.getFromCache(cacheKey);
				if (queueAndtech == null || queueAndtech.isEmpty()) {
					HashMap<Long, ArrayList<Long>> queueVsTech = new HashMap<>();
					HashMap<Long, ArrayList<Long>> techVsQueue = new HashMap<>();
					
					SelectQuery sq = new SelectQueryImpl(Table.getTable("QueueDefinition"));
					Join join = new Join("QueueDefinition", "Queue_Technician", new String[] { "QUEUEID" },
							new String[] { "QUEUEID" }, Join.LEFT_JOIN);
					sq.addJoin(join);

					sq.addSelectColumn(Column.getColumn("QueueDefinition", "QUEUEID"));
					sq.addSelectColumn(Column.getColumn("Queue_Technician", "TECHNICIANID"));
					MDHSettings.getInstance().updateHelpdeskCriteria(sq);
					
					long startTime = System.currentTimeMillis();
					// A one-element array acts as a counter that the lambda can increment, since
					// captured locals must be effectively final.
					long[] count = {0};
					
					try (Stream<Record> records = Records.query(sq).stream()) {
						records.forEach(record -> {
							Long queueId = (Long) record.getLong("QUEUEID");
							Long techId = (Long) record.getLong("TECHNICIANID");

							// A TECHNICIANID of 0 is treated as a queue with no technician row
							// from the left join. That queue still gets an empty list so it
							// appears as a key, but nothing is added to the technician map. A
							// repeated queue and technician pair would add the id twice.
							if (techId != 0) {
								queueVsTech.computeIfAbsent(queueId, k -> new ArrayList<>()).add(techId);
								techVsQueue.computeIfAbsent(techId, k -> new ArrayList<>()).add(queueId);
							} else {
								queueVsTech.computeIfAbsent(queueId, k -> new ArrayList<>()); // Empty list for QueueId
							}

							count[0]++;
						});
						
						long endTime = System.currentTimeMillis();
						logger.info("Time taken to fetch and construct queue and tech cache: " + (endTime - startTime)
								+ " milliseconds And Queue_technician + (QueueDefinition with no records) Records processed: " + count[0]);
						
						// Both maps are cached from the same query, so a lookup in either
						// direction also fills the cache for the other.
						List<String> tableList = Arrays.asList(new String[] { "Queue_Technician", "QueueDefinition" });
						
						// Cache both GROUPTECHMAPPING and TECHGROUPMAPPING using the same SelectQuery
						CacheUtil.addToCache("GROUPTECHMAPPING", queueVsTech, tableList);
						CacheUtil.addToCache("TECHGROUPMAPPING", techVsQueue, tableList);
					}
					// Returns the newly built map directly instead of reading it back from the
					// cache.
					return isGroupVsTech ? queueVsTech : techVsQueue;
				}
			}
		}
		return queueAndtech;
	}

	/**
	 * Returns a shallow clone, so callers can change the list without altering the cached one. An
	 * unknown group gives a new empty list.
	 */
	public ArrayList<Long> getGroupAssociatedTechs(Long groupID) throws Exception {
		HashMap<Long, ArrayList<Long>> groupVsTech = getGroupVsTechs();
		if (!groupVsTech.containsKey(groupID)) {
			return new ArrayList<Long>();
		}
		return (ArrayList<Long>) groupVsTech.get(groupID).clone();
	}

	/**
	 * Same contract as the group lookup, applied to the technician-to-queues map.
	 */
	public ArrayList<Long> getTechAssociatedGroups(Long techID) throws Exception {
		HashMap<Long, ArrayList<Long>> techVsGroups = getTechVsGroups();
		if (!techVsGroups.containsKey(techID)) {
			return new ArrayList<Long>();
		}
		return (ArrayList<Long>) techVsGroups.get(techID).clone();
	}
}
