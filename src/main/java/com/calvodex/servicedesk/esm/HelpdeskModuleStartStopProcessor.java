/*
 * After the module starts on a cold start, adds the instance logo config entry for the "it"
 * helpdesk through MDHSettings; the other lifecycle hooks are empty. A failure is logged and
 * rethrown, so the startup caller sees it.
 */
package com.calvodex.servicedesk.esm;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.persistence.PersistenceInitializer;
import com.calvodex.mdh.MDHSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpdeskModuleStartStopProcessor implements ModuleStartStopProcessor
{
	private Logger logger = Logger.getLogger(HelpdeskModuleStartStopProcessor.class.getName());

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
		// Runs only when the persistence layer reports a cold start, so other restarts skip this
		// step.
		if(PersistenceInitializer.isColdStart())
		{
			associateHelpdeskLogo();
		}
	}

	@Override
	public void stopProcess() throws Exception
	{
		
	}
	
	 private void associateHelpdeskLogo() throws Exception
    {
        try 
        {
            MDHSettings.getInstance().addInstanceLogoConfigEntry("it");
        }
        catch (Exception e) 
        {
        	logger.log(Level.SEVERE,"Error while creating Instance Logo data population for default IT HelpDesk");
            e.printStackTrace();
           throw e;
        }
    }
}
