/*
 * Seeds secure-attachment settings for the default helpdesk, but only after a cold start.
 * postStartProcess builds one data object holding a random authentication key row and a helpdesk
 * config row that points at that key, then writes both in a single add call. The other lifecycle
 * hooks do nothing. A failure while seeding is logged and rethrown to the module startup caller.
 */
package com.calvodex.servicedesk.esm;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.mdh.MDHSettings;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetModuleStartStopProcessor implements ModuleStartStopProcessor
{
	private Logger logger = Logger.getLogger(AssetModuleStartStopProcessor.class.getName());

	public void initialize() throws Exception
	{
			
	}

	@Override
	public void preStartProcess() throws Exception 
	{
		
	}

	@Override
	public void postStartProcess() throws Exception 
	{
		if(PersistenceInitializer.isColdStart())
		{
			createSecureAttachmentPassword();
		}
	}

	@Override
	public void stopProcess() throws Exception
	{
		
	}
	
	 @SuppressWarnings("deprecation")
	 private void createSecureAttachmentPassword() throws Exception
    {
        try 
        {
            DataObject dObject = ResourcesUtil.getInstance().constructDataObject();
            Row rowObj = new Row("AttachmentAuthConfig");
            // A UUID string has 36 characters including four hyphens; removing the hyphens leaves
            // 32 hex characters, and the first 20 of them become the key.
            rowObj.set("AUTHENTICATIONKEY", UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20));
            dObject.addRow(rowObj);        
            // The ID is read from the first row after it joins the data object, so the second row
            // can link to it through AUTHENTICATIONID.
            Object authID = rowObj.get("ID");
            rowObj = new Row("ESMSecureAttachmentConfig");
            rowObj.set("HELPDESKID", MDHSettings.getInstance().getDefaultHelpdeskId());
            rowObj.set("ISPASSWORDPROTECTED", true);
            rowObj.set("AUTHENTICATIONID", authID);
            dObject.addRow(rowObj);
            ResourcesUtil.getInstance().add(dObject);
        } 
        catch (Exception e) 
        {
        	logger.log(Level.SEVERE,"Error while create secure attachment password for default IT HelpDesk");
            e.printStackTrace();
           throw e;
        }
    }
}
