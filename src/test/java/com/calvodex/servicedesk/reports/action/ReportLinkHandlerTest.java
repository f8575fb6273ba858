/*
 * Drives the ReportLinkHandler servlet through a TestServer started on a temporary home. start
 * writes three CSV files under files/ and registers them in FileInfo for helpdesks 1, 1 and 2. It
 * lists only files 1 and 3 in MiscellaneousFiles. The tests request files as the "technician" user
 * and check the status codes and bodies that come back. The second test runs the attachment task
 * on the shared database and files, which leaves file 1 only in protected form on disk.
 */
package com.calvodex.servicedesk.reports.action;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import com.calvodex.test.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportLinkHandlerTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        Files.createDirectories(home.resolve("files"));
        for (String name : new String[] {"report.csv", "private.csv", "hr.csv"}) {
            // Each file ends with its own name, so a body such as "id,subject\n1,report.csv" shows
            // which file the handler sent.
            Files.writeString(home.resolve("files").resolve(name), "id,subject\n1," + name);
        }
        RelationalAPI.getInstance().execute("INSERT INTO FileInfo (FILEID, PATH, HELPDESKID) VALUES "
                + "(1, 'files/report.csv', 1), (2, 'files/private.csv', 1), (3, 'files/hr.csv', 2)");
        RelationalAPI.getInstance().execute("INSERT INTO MiscellaneousFiles (FILEID) VALUES (1), (3)");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static String link(String query) {
        return "/servlet/ReportLinkHandler" + query;
    }

    @Test
    void aReportLinkDownloadsAnAllowedFileOnly() throws Exception {
        var download = server.get(link("?fileID=1"), "technician");
        assertEquals(200, download.statusCode());
        assertEquals("id,subject\n1,report.csv", download.body());
        assertTrue(download.headers().firstValue("Content-Disposition").orElse("").endsWith("report.csv"));
        // File 2 has a FileInfo row but no MiscellaneousFiles row, and the handler answers 403
        // rather than 404.
        assertEquals(403, server.get(link("?fileID=2"), "technician").statusCode());
        // With no fileID parameter at all the answer is 404.
        assertEquals(404, server.get(link(""), "technician").statusCode());
    }

    @Test
    void aProtectedFileIsSentDecryptedAndAFileOfAnotherHelpdeskIsNotFound() throws Exception {
        // The attachment task protects the files of the "it" helpdesk (password-protected since the cold start).
        RelationalAPI.getInstance().execute("UPDATE TaskEngine_Schedule SET ADMIN_STATUS = 3, NEXT_EXECUTION = 0 WHERE TASK_ID = "
                + "(SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = 'PasswordProtectedAttachmentTask')");
        // NEXT_EXECUTION 0 makes the schedule due, so runDueTasks runs the task at once, within
        // this call.
        Scheduler.getInstance().runDueTasks();
        // The task replaced the plain report.csv of helpdesk 1, so only the protected copy is left
        // on disk.
        assertFalse(Files.exists(home.resolve("files").resolve("report.csv")));
        assertEquals("id,subject\n1,report.csv", server.get(link("?fileID=1"), "technician").body());

        // File 3 is listed in MiscellaneousFiles but belongs to helpdesk 2, and the technician
        // gets 404 for it rather than 403.
        assertEquals(404, server.get(link("?fileID=3"), "technician").statusCode());
        assertEquals(400, server.get("/api/v3/files/1", "technician").statusCode());
    }
}
