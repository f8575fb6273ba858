/*
 * Runs as a scheduled task that brings stored attachment files and miscellaneous files of each
 * helpdesk in line with that helpdesk's password protection setting. Rows whose AUTHENTICATIONID
 * differs from the helpdesk's current auth id are re-protected when protection is on, or unzipped
 * with their auth id cleared when it is off. Both loops share one three-hour budget counted from
 * the start of the run, and reaching it stops every remaining helpdesk. After processing, each
 * helpdesk is queried again and leftover rows mark the run as partial. Only a full run sets the
 * task admin status and deletes auth configs no helpdesk uses.
 */
package com.calvodex.servicedesk.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.v3api.utils.AttachmentAPIUtil;
import com.calvodex.servicedesk.v3api.utils.FileAPIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordProtectedAttachmentTask implements Task
{

	Logger logger = Logger.getLogger(com.calvodex.servicedesk.task.PasswordProtectedAttachmentTask.class.getName());

	@Override
	public void executeTask(TaskContext tc) throws TaskExecutionException 
    {
		// Saved before any helpdesk switch so the finally block below can put it back.
		Long oldHelpDeskID = MDHThreadLocal.getHelpdesk();
		try
        {
			logger.log(Level.INFO, "Executing PasswordProtectedAttachmentTask in Thread : {0}", Thread.currentThread().getName());
			// This and the other log entries throw on failure, which lands in the outer catch and
			// ends the run.
			addSystemLogEntry("STARTED", "Schedule process is started to convert the file attachments as password protected attachments.");
			Map helpdesks = MDHSettings.getInstance().getAllHelpdeskNames();
			if(helpdesks != null && helpdesks.size() > 0)
			{
               Long startTime = System.currentTimeMillis();
               int timeTakenInHrs = 0;
               boolean timeOut = false;
               boolean isPasswordProtected = false;
               boolean isCompleted = true;
               // Keep-list of each visited helpdesk's current auth id, later passed to
               // deleteUnwantedSecurePassword.
               List<Long> usedAuthIDs = new ArrayList<Long>();
               DataObject attachmentDO = null;
               DataObject fileDO = null;
               Criteria cri = null;
			   Row rowObj = null;
			   Long helpdeskID = null;
               Long authID = null;
               Long attachmentID = null;
               Long fileID = null;
               Long authenticationID = null;
               String filePath = null;
	           try
		       {
                    for(Object obj : helpdesks.keySet())
                    {
                    	helpdeskID = (Long)obj;
                    	MDHThreadLocal.setHelpdeskId(helpdeskID);
                        
                    	// gets the auth id for password protected attachments in help desk level
                    	authID = AttachmentUtil.getInstance().getAuthenticationIDForHelpDesk();
                    	isPasswordProtected = AttachmentUtil.getInstance().isAttachmentsStoredAsPasswordProtected();
                        
                        // moving all the used auth ids in list
						if(authID != null) 
						{
							usedAuthIDs.add(authID);
						}
                        
						// When authID is null this single condition is the whole filter on
						// AUTHENTICATIONID.
						cri = new Criteria(Column.getColumn("SDeskAttachment", "AUTHENTICATIONID"), authID, QueryConstants.NOT_EQUAL);
						// if authID is not null, attachments without any auth id are also picked up
						if(authID != null) 
						{
							// With a non-null authID, rows with a null AUTHENTICATIONID are also
							// selected, then the whole condition is limited to this helpdesk.
							cri = cri.or(Column.getColumn("SDeskAttachment", "AUTHENTICATIONID"), null, QueryConstants.EQUAL);
						}
						cri = cri.and(Column.getColumn("SDeskAttachment", "HELPDESKID"), helpdeskID, QueryConstants.EQUAL);
						attachmentDO = ResourcesUtil.getInstance().get("SDeskAttachment", cri);
						if(attachmentDO.containsTable("SDeskAttachment"))
                        {
                            Iterator it = attachmentDO.getRows("SDeskAttachment");
                            // processing the requests in loop until it gets timeout
                            while(it.hasNext())
                            {
                                rowObj = (Row) it.next();
                                // Rows without a helpdesk are skipped but still count toward the
                                // time check.
                                if(rowObj.getLong("HELPDESKID") != null)
                                {
                                    attachmentID = rowObj.getLong("ATTACHMENTID");
            				        filePath = rowObj.getString("ATTACHMENTPATH");
            				    	filePath  = AttachmentUtil.getInstance().getAbsolutePath(filePath);
                                    authenticationID = rowObj.getLong("AUTHENTICATIONID");
            				        processFileAttachment(attachmentID, filePath, authenticationID);
                                }
                                // stops the run once it has taken 3 hours
                                timeTakenInHrs = (int)(System.currentTimeMillis() - startTime)/ (1000*60*60);
                                if (timeTakenInHrs >= 3) 
                                {
                                   timeOut = true;
                                   break;
                                }
                            }
	                        // Leaves the helpdesk loop, so the file pass for this helpdesk and all
	                        // later helpdesks is skipped.
	                        if (timeOut) 
	                        {
	                            break;
	                        }
                        }
				        // The query reads the helpdesk from the thread, which was set above for
				        // this iteration.
				        fileDO = ResourcesUtil.getInstance().get(getSQLforAuthIdUpdate(authID));
                        if(fileDO.containsTable("FileInfo"))
                        {
                            Iterator it = fileDO.getRows("FileInfo");
                            // processing the requests in loop until it gets timeout
                            while(it.hasNext())
                            {
                                rowObj = (Row) it.next();
                                if(rowObj.getLong("HELPDESKID") != null)
                                {
                                    fileID = rowObj.getLong("FILEID");
				                    filePath = rowObj.getString("PATH");
                                    filePath  =  AttachmentUtil.getInstance().getAbsolutePath(filePath);
				                    authenticationID = rowObj.getLong("AUTHENTICATIONID");
                                    processFileInfoFile(fileID, filePath, authenticationID, isPasswordProtected);
                                }
                                // stops the run once it has taken 3 hours
                                timeTakenInHrs = (int)(System.currentTimeMillis() - startTime)/ (1000*60*60);
                                if (timeTakenInHrs >= 3) 
                                {
                                    timeOut = true;
                                    break;
                                }
                            }
                            if (timeOut) 
                            {
                                break;
                            }
                        }
                            
				        // Same queries again after processing; per-file errors are only logged, so
				        // rows still found here are files that did not convert.
				        attachmentDO = ResourcesUtil.getInstance().get("SDeskAttachment", cri);
				        fileDO = ResourcesUtil.getInstance().get(getSQLforAuthIdUpdate(authID));
                        // isCompleted is never set back to true, so leftovers in one helpdesk make
                        // the whole run partial.
                        if(!attachmentDO.isEmpty() || !fileDO.isEmpty())
                        {
                            isCompleted = false;
                        }
                    }
		       }
		       catch(Exception ex)
		       {
			       throw ex;
		       }
		       finally
		       {
			       MDHThreadLocal.setHelpdeskId(oldHelpDeskID);
		       }
               
               // On timeout neither the admin status nor the auth configs change.
               if(timeOut) 
               {
            	  logger.log(Level.INFO, "########Password protected attachment schedule process is timeout. will start after sleep time########");
            	  addSystemLogEntry("TIMEOUT", "Schedule process is stopped due to time-out issue.");
               }
               else 
               {
                  if(isCompleted) 
                  {
                	  // Admin status 4 is set only when every helpdesk was processed with nothing
                	  // left over.
                	  ResourcesUtil.getInstance().getTaskEngine().setScheduledTaskAdminStatus(tc.getScheduleID(), tc.getTaskID(), 4);
                	  // Runs only after a complete pass, when the re-queries found no row outside
                	  // each helpdesk's current auth id.
                	  deleteUnwantedSecurePassword(usedAuthIDs);
                	  logger.log(Level.INFO, "########Password protected attachment schedule process is completed########");
                	  addSystemLogEntry("COMPLETED", "Schedule process is completed.");
                  }
                  else 
                  {
                	  logger.log(Level.INFO, "########Password protected attachment schedule process is partially completed########");
                	  addSystemLogEntry("PARTIALLY COMPLETED", "Schedule process is partially completed and the schedule will resume again on tomorrow early morning.");
                  }
               }
			}
        }
        catch (Exception e)
        {
           try
		   {
			   // Wrapped in its own try so a logging failure does not replace the original error,
			   // which is only logged and not rethrown.
			   ServiceDeskUtil.getInstance().populateSystemLog("Password protected attachment schedule", "ERROR", "Schedule process is stopped due to the unknown error.", "", 1, 4);
		   }
		   catch(Exception ex) 
		   {
			   
		   }
		  logger.log(Level.INFO, "###PasswordProtectedAttachmentTask ::: Error occurred while password protected attachment schedule processing ::: Exception ::: " + e.getMessage());
		  e.printStackTrace();

        }
	
    }

 	/**
 	 * Empty, so the three-hour check is the only limit on a run.
 	 */
 	@Override
	public void stopTask() throws TaskExecutionException {
		
	}
    
    /**
     * Converts one SDeskAttachment file; any error is logged and swallowed so the loop continues
     * with the next row. With protection on, a file zipped under an old auth id is unzipped next
     * to its zip, the zip removed, and the plain file protected again; a file with no auth id is
     * protected directly. With protection off, the zip is unzipped and the row's auth id cleared.
     */
    private void processFileAttachment(Long attachmentID, String filePath, Long authenticationID) 
	{
		try 
		{
			File file = new File(filePath);
			String zipFilePath = AttachmentUtil.getInstance().getPasswordProtectedFileName(filePath);
			// The protection flag is read again for each file here, unlike the file pass, which
			// takes it from the caller.
			if(AttachmentUtil.getInstance().isAttachmentsStoredAsPasswordProtected()) 
			{
				if(authenticationID != null) 
				{
					if(new File(zipFilePath).exists()) 
					{
						if(AttachmentAPIUtil.getInstance().unzipEncryptedFile(filePath, authenticationID, file.getParent(), file.getName())) 
						{
							// file zip unzipped
							if(AttachmentUtil.getInstance().deleteAttachmentFile(zipFilePath)) 
							{
								// Re-protects only if the old zip was deleted; otherwise the row
								// keeps its old auth id and shows up in the re-query.
								AttachmentUtil.getInstance().makePasswordProtectedAttachment(filePath, attachmentID);
							}
						}
					}
					else 
					{
						logger.log(Level.INFO, "###file doesn't exists ::: "+zipFilePath);
					}
				}
				else 
				{
					if(file.exists()) 
					{
						// File attachment didn't have the auth id, so making it as password protected
						AttachmentUtil.getInstance().makePasswordProtectedAttachment(filePath, attachmentID);
					}
					else 
					{
						logger.log(Level.INFO, "###file doesn't exists ::: "+filePath);
					}
				}
			}
			else 
			{
				if(new File(zipFilePath).exists()) 
				{
					boolean isUpdate = false;
                	try
                	{
	                	if(AttachmentAPIUtil.getInstance().unzipEncryptedFile(filePath, authenticationID, file.getParent(), file.getName())) 
						{
	                		// removing the auth id from attachment
	                		UpdateQueryImpl uQuery = new UpdateQueryImpl("SDeskAttachment");
	        	   			uQuery.setCriteria(new Criteria(Column.getColumn("SDeskAttachment", "ATTACHMENTID"), attachmentID, QueryConstants.EQUAL));
	        	   			uQuery.setUpdateColumn("AUTHENTICATIONID", null);
	        	   			// Matches the row by ATTACHMENTID alone.
	        	   			MDHSettings.getInstance().updateAllHelpdeskData(uQuery);
	        	   			isUpdate= true;
	                	}
                	}
                	catch(Exception ex) 
                	{
                		// The finally block runs first, then the error reaches this method's catch
                		// and is logged.
                		throw ex;
                	}
                	finally 
                	{
                		// After a successful unzip the zip is removed and the plain file kept; if
                		// the unzip returned false or threw, the plain path is deleted instead.
                		if(isUpdate) 
                		{
                			AttachmentUtil.getInstance().deleteAttachmentFile(zipFilePath);
                		}
                		else 
                		{
                			AttachmentUtil.getInstance().deleteAttachmentFile(filePath);
                		}
                	}
				}
				else 
				{
					logger.log(Level.INFO, "###file doesn't exists ::: "+filePath);
				}
			}
		}
		catch(Exception ex) 
		{
			logger.log(Level.SEVERE, "###PasswordProtectedAttachmentTask ::: Unable to make/unzip password protected zip file for ::: "+filePath+" ::: Exception ::: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
              
    /**
     * Selects MiscellaneousFiles joined with FileInfo on FILEID. A null id gives a single
     * condition on AUTHENTICATIONID, and a non-null id also adds rows whose AUTHENTICATIONID is
     * null, the same shape as the attachment criteria. Only files of the current helpdesk are
     * selected.
     */
    public SelectQuery getSQLforAuthIdUpdate(Long authenticationID)
	{
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("MiscellaneousFiles"));
		selectQuery.addSelectColumn(Column.getColumn("MiscellaneousFiles", "ID"));
		selectQuery.addSelectColumn(Column.getColumn("MiscellaneousFiles", "FILEID"));
		selectQuery.addSelectColumn(Column.getColumn("FileInfo", "HELPDESKID"));
		selectQuery.addSelectColumn(Column.getColumn("FileInfo", "FILEID"));
		selectQuery.addSelectColumn(Column.getColumn("FileInfo", "PATH"));
		selectQuery.addSelectColumn(Column.getColumn("FileInfo", "AUTHENTICATIONID"));
		
		// The HELPDESKID condition on FileInfo drops MiscellaneousFiles rows that have no matching
		// FileInfo row.
		Join join = new Join("MiscellaneousFiles","FileInfo",new String[]{"FILEID"},new String[]{"FILEID"},Join.LEFT_JOIN);
		selectQuery.addJoin(join);
		Criteria criteria=new Criteria(Column.getColumn("FileInfo","AUTHENTICATIONID"),authenticationID,QueryConstants.NOT_EQUAL);
		if(authenticationID != null) 
		{
			criteria=criteria.or(Column.getColumn("FileInfo","AUTHENTICATIONID"),null,QueryConstants.EQUAL);
        }
		// The helpdesk comes from the thread, so callers must set it before building this query.
		criteria=criteria.and(Column.getColumn("FileInfo","HELPDESKID"),MDHThreadLocal.getHelpdesk(),QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);
        return selectQuery;
	}


	
	/**
	 * Same steps as processFileAttachment for FileInfo rows, with the protection flag passed in
	 * and the auth id cleared through FileAPIUtil; errors are logged with their stack trace and
	 * swallowed.
	 */
	public void processFileInfoFile(Long fileId,String filePath,Long authenticationID, boolean isPasswordProtected)
	{
		try
		{
			File file=new File(filePath);
			String zipFilePath=AttachmentUtil.getInstance().getPasswordProtectedFileName(filePath);
			if(isPasswordProtected)
			{
                if(authenticationID != null) 
				{
					if(new File(zipFilePath).exists()) 
					{
						if(AttachmentAPIUtil.getInstance().unzipEncryptedFile(filePath, authenticationID, file.getParent(), file.getName())) 
						{
							if(AttachmentUtil.getInstance().deleteAttachmentFile(zipFilePath))
							{
								//Make as password protected
								FileAPIUtil.makeFileAttachmentPasswordProtected(filePath, fileId);
							}
						}
					}
					else 
					{
						logger.log(Level.INFO, "File doesn't Exists ::: "+zipFilePath);
					}
				}
				else 
				{
					if(file.exists()) 
					{
						FileAPIUtil.makeFileAttachmentPasswordProtected(filePath, fileId);
					}
					else 
					{
						logger.log(Level.INFO, "File doesn't Exist::: "+filePath);
					}
				}
			}
            else 
			{
				if(new File(zipFilePath).exists()) 
				{
					boolean isUpdate = false;
                	try
                	{
	                	if(AttachmentAPIUtil.getInstance().unzipEncryptedFile(filePath, authenticationID, file.getParent(), file.getName())) 
	                	{
	                		//Remove the authenticationID from file info
							FileAPIUtil.updateAuthenticationIdForFile(fileId, null);                	   			
	        	   			isUpdate= true;
	                	}
                	}
                	catch(Exception ex) 
                	{
                		throw ex;
                	}
                	finally 
                	{
                		// After a successful unzip the zip is removed; if the unzip returned false
                		// or threw, the plain path is deleted instead.
                		if(isUpdate) 
                		{
                			AttachmentUtil.getInstance().deleteAttachmentFile(zipFilePath);
                		}
                		else 
                		{
                			AttachmentUtil.getInstance().deleteAttachmentFile(filePath);
                		}
                	}
				}
				else 
				{
					logger.log(Level.INFO, "File doesn't Exist::: "+filePath);
				}
			}		
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "### PasswordProtectedAttachmentTask ::: Unable to make/unzip password protected zip file for ::: "+filePath+" ::: Exception ::: "+ex.getMessage(),ex);
		}
	}
 						
	/**
	 * Deletes every AttachmentAuthConfig row whose ID is not in the keep-list, after adding the
	 * configured ESM directory auth id to it; the caller's list is changed in place.
	 */
	private void deleteUnwantedSecurePassword(List<Long> usedAuthIDs) throws Exception 
	{	
		String authIDStr = ServiceDeskUtil.getInstance().getAttachmentConfigParamValue("SECURE_ATTACHMENT_AUTHENTICATION_FOR_ESM_DIR");
		if(authIDStr != null) 
		{
			// A non-numeric value throws here, after the admin status has already been set, and
			// the error goes to the outer catch.
			usedAuthIDs.add(Long.valueOf(authIDStr));
		}
		ResourcesUtil.getInstance().delete(new Criteria(Column.getColumn("AttachmentAuthConfig", "ID"), usedAuthIDs.toArray(), QueryConstants.NOT_IN));
	}
	
	/**
	 * Writes a system log entry under the schedule's fixed module name; a failure here is thrown
	 * to the caller.
	 */
	private void addSystemLogEntry(String subModule,String message) throws Exception 
	{
		ServiceDeskUtil.getInstance().populateSystemLog("Password protected attachment schedule", subModule, message, "", 2, 4);
		
	}
	
}
