/*
 * Runs as a scheduled task that, for each helpdesk with integration key expiry notification turned
 * on in global config, scans the cached key definitions and notifies about keys that expire today
 * or within the configured number of days. The helpdesk id is set on the thread for each helpdesk
 * and restored to the caller's value in a finally block. Each notification is followed by an admin
 * audit entry holding the action and the days remaining. Any failure ends the whole run and
 * reaches the task engine as a TaskExecutionException.
 */
package com.calvodex.servicedesk.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.common.util.IntegrationKeyUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.servicedesk.v3api.utils.AdminAuditHistoryUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationKeyExpiredNotificationTask implements Task
{

Logger logger = Logger.getLogger(IntegrationKeyExpiredNotificationTask.class.getName());

@Override
	public void executeTask(TaskContext tc) throws TaskExecutionException 
	{
		 try
		{
			logger.log(Level.INFO, "Executing IntegrationKeyExpiredNotificationTask in Thread : {0}", Thread.currentThread().getName()); 
			
			Map helpdesks = MDHSettings.getInstance().getAllHelpdeskNames();
			if(helpdesks != null && helpdesks.size() > 0)
			{
				Long oldHelpdeskID = MDHThreadLocal.getHelpdesk();
				Long helpdeskID = null;
				// Taken once, so every key in every helpdesk is measured against the same instant.
				Long currentTime = System.currentTimeMillis();
				int notifyDays = 0;
				DataObject dObject = null;
				Iterator it = null;
				Row rowObj = null;
				Long integrationID = null;
				String name = null;
				String key = null;
				Long validity = null;
				Long technicianID = null;
				Long dateDiff = null;
				String action = null;
				ArrayList<FieldDiff> fieldDiffArrayList = null;
				HashMap<String, Object> paramMap = null;
				try
				{
					for(Object obj : helpdesks.keySet())
					{
						helpdeskID = (Long)obj;
						// The config and cache lookups that follow run while this helpdesk id is
						// set on the thread.
						MDHThreadLocal.setHelpdeskId(helpdeskID);
						
						boolean isExpiredNotificationEnabled =  Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY"));

	                    if(isExpiredNotificationEnabled)
	                    {
		                    logger.log(Level.INFO, "Integration key expiry notification is enabled for the '"+helpdesks.get(helpdeskID)+"' helpdesk.");
							dObject = IntegrationKeyUtil.getInstance().getIntegrationKeyCacheDO();
							// Ascending sort on VALIDITY, so keys are handled from the earliest
							// expiry onward.
							dObject.sortRows("IntegrationKeyDefinition", new SortColumn[]{new SortColumn(Column.getColumn("IntegrationKeyDefinition", "VALIDITY"), true)});
							
							if(dObject.containsTable("IntegrationKeyDefinition"))
							{
								// A missing or non-numeric value throws here and ends the run for
								// all remaining helpdesks.
								notifyDays = Integer.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("BEFORE_NOTIFY_DAYS", "INTEGRATION_KEY"));
								// Rows with VALIDITY of 0 or less are never considered.
								it = dObject.getRows("IntegrationKeyDefinition",new Criteria(Column.getColumn("IntegrationKeyDefinition", "VALIDITY"), 0, QueryConstants.GREATER_THAN));
								while(it.hasNext())
								{
									action = null;
									rowObj = (Row)it.next();
									integrationID = rowObj.getLong("ID");
									name = rowObj.getString("NAME");
									key = CryptoUtil.decrypt(rowObj.getString("INTEGRATIONKEY"));
									validity = rowObj.getLong("VALIDITY");								
									// Days left, rounded to the nearest whole day: 1.4 days ahead
									// gives 1, 0.4 ahead gives 0, 0.6 days past gives -1.
									dateDiff = Math.round((validity - currentTime)/(24*60*60*1000D));
									
									// Keys more than half a day past expiry round to -1 or lower
									// and get no notice.
									if(dateDiff > -1) 
									{
										if(dateDiff == 0) 
										{
											action = "after_expired";
											// Cleared so the audit entry records null days for the
											// expired case.
											dateDiff = null;
										}
										else 
										{
											// With notifyDays 7, a key 7 days out gets
											// before_expiry and one 8 days out gets nothing.
											if(notifyDays >= dateDiff)
											{
												action = "before_expiry";
											}
										}
										if(action != null) 
										{
											technicianID = rowObj.getLong("TECHNICIANID");
											IntegrationKeyUtil.getInstance().sendIntegrationKeyNotifications(action, integrationID, technicianID, name, key, validity);
											fieldDiffArrayList = new ArrayList<FieldDiff>();
											fieldDiffArrayList.add(new FieldDiff(action, null, dateDiff));
											paramMap = new HashMap<String, Object>();
											paramMap.put("module", "integration_key");
											paramMap.put("entityId", integrationID);
											paramMap.put("operation", "edit");
											AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(fieldDiffArrayList, null, paramMap);
										}
									}
								}
							}
	                    }
					} 
				}
				catch(Exception ex)
				{
					throw ex;
				}
				finally
				{
					// Restores the caller's helpdesk even when a helpdesk throws midway.
					MDHThreadLocal.setHelpdeskId(oldHelpdeskID);
				}
			}
		}
		 			
		catch (Exception e)
		{
			// Errors go to the task engine, which logs the failed run with its cause.
			throw new TaskExecutionException("Error while sending expired notification from IntegrationKeyExpiredNotificationTask..", e);
		}
	}
	
	 /**
	  * Does nothing, so a running scan cannot be stopped through this call.
	  */
	 @Override
		public void stopTask() throws TaskExecutionException {
			
		}

}
