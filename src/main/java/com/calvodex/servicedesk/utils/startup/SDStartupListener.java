package com.calvodex.servicedesk.utils.startup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.utils.CSRFDetectionUtil;
import com.calvodex.jobscheduler.JobQueue;
import com.calvodex.jobscheduler.JobScheduler;
import com.calvodex.servicedesk.esm.AssetModuleStartStopProcessor;
import com.calvodex.servicedesk.esm.HelpdeskModuleStartStopProcessor;
import com.calvodex.servicedesk.perf.MssqlIndex;
import com.calvodex.servicedesk.utils.PDFExport;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import pdfexport.PdfExportProgram;

/**
 * Starts the service desk: persistence (a cold start creates the schema, the seed rows and the
 * keystore), the module start/stop processors, then the post-start checks of SDServerStartupHook, the JobScheduler
 * thread that runs the queued background jobs, the CSRF detection when it is enabled (GlobalConfig
 * EnableCSRFDetection / isEnabled), the PDF exporter's first-install step, and the task engine that runs the
 * scheduled tasks. Stopping stops the job queue and closes the database.
 */
public class SDStartupListener implements ServletContextListener {

    private static final Logger LOGGER = Logger.getLogger(SDStartupListener.class.getName());

    private final List<ModuleStartStopProcessor> processors = Arrays.asList(
            new AssetModuleStartStopProcessor(), new HelpdeskModuleStartStopProcessor(), new MssqlIndex());

    private Thread jobSchedulerThread;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        try {
            PersistenceInitializer.initialize();
            if (PersistenceInitializer.isColdStart()) {
                SDDataManager.getInstance().createKeyStoreIfAbsent();
            }
            for (ModuleStartStopProcessor processor : processors) {
                processor.initialize();
                processor.preStartProcess();
                processor.postStartProcess();
            }
            SDServerStartupHook hook = new SDServerStartupHook();
            hook.preStartServer();
            hook.postStartServer();
            jobSchedulerThread = new Thread(new JobScheduler(), "JobScheduler");
            jobSchedulerThread.setDaemon(true);
            jobSchedulerThread.start();
            if (ServiceDeskUtil.getInstance().getGlobalConfigParamValueAsBooleanLiteral("EnableCSRFDetection", "isEnabled")) {
                CSRFDetectionUtil.getInstance().initialise();
            }
            installPdfExport();
            ResourcesUtil.getInstance().getTaskEngine().start();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The service desk could not start", e);
            throw new IllegalStateException("The service desk could not start", e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        if (jobSchedulerThread != null) {
            JobQueue.stopJobQueue(jobSchedulerThread);
        }
        ResourcesUtil.getInstance().getTaskEngine().stop();
        for (ModuleStartStopProcessor processor : processors) {
            try {
                processor.stopProcess();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Stop of " + processor.getClass().getName() + " failed", e);
            }
        }
        RelationalAPI.getInstance().close();
    }

    /**
     * The PDF exporter's first install: its program (here the stand-in, as the installer would place it) is put
     * in custom/pdffolder under the root folder, then PDFExport's set-up step runs it.
     */
    private void installPdfExport() throws Exception {
        PDFExport pdfExport = new PDFExport();
        if (pdfExport.isIntialSetup()) {
            PdfExportProgram.install(new File(SDDataManager.getInstance().getRootDir() + "custom" + File.separator + "pdffolder"));
            pdfExport.intializePdfExport();
        }
    }
}
