/*
 * Runs PasswordProtectedAttachmentTask through the task engine. Each helpdesk's attachments are
 * brought in line with its ESMSecureAttachmentConfig row. start adds helpdesks "hr" (protection
 * off) and "facilities" (protection on, now with key 12), next to the cold-start "it" helpdesk,
 * which is protected. Files are placed on disk by file and zip and recorded in SDeskAttachment,
 * FileInfo and MiscellaneousFiles. runTask makes the schedule due and runs it, and unzip and value
 * read back the disk and database results. The two tests share the database and the files
 * directory.
 */
package com.calvodex.servicedesk.task;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import com.calvodex.test.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordProtectedAttachmentTaskTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // The run that the seeded schedule starts with the server: no files yet.
        Scheduler.getInstance().runDueTasks();
        sql("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (2, 'hr')");
        sql("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (3, 'facilities')");
        sql("INSERT INTO AttachmentAuthConfig (ID, AUTHENTICATIONKEY) VALUES (11, 'key-of-hr'), (12, 'new-key'), (13, 'old-key')");
        // "it" is protected (cold start); "hr" switched protection off; "facilities" was re-keyed from 13 to 12.
        sql("INSERT INTO ESMSecureAttachmentConfig (HELPDESKID, ISPASSWORDPROTECTED, AUTHENTICATIONID) VALUES (2, FALSE, 11), (3, TRUE, 12)");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static void sql(String sql) throws Exception {
        RelationalAPI.getInstance().execute(sql);
    }

    static File file(String name, String text) throws Exception {
        File file = home.resolve("files").resolve(name).toFile();
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Writes an AES-encrypted zip next to the file under the name plus ".zip", then deletes the
     * plain file, which is how a protected attachment is laid out on disk.
     */
    static void zip(File file, String key) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zip = new ZipFile(file + ".zip", key.toCharArray())) {
            zip.addFile(file, parameters);
        }
        file.delete();
    }

    static String unzip(String name, String key) throws Exception {
        // Each extraction goes to a fresh temporary directory under home, so repeated calls for
        // the same name do not collide.
        Path out = Files.createTempDirectory(home, "out");
        try (ZipFile zip = new ZipFile(home.resolve("files").resolve(name + ".zip").toFile(), key.toCharArray())) {
            zip.extractAll(out.toString());
        }
        return Files.readString(out.resolve(name));
    }

    /**
     * The WHERE condition that picks out the task's schedule row, shared by runTask and the status
     * checks.
     */
    static final String SCHEDULE = "TASK_ID = (SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = 'PasswordProtectedAttachmentTask')";

    static void runTask() throws Exception {
        // After a completed run the status is 4, so it is set back to 3, the value an incomplete
        // run leaves. NEXT_EXECUTION 0 makes the schedule due at once.
        sql("UPDATE TaskEngine_Schedule SET ADMIN_STATUS = 3, NEXT_EXECUTION = 0 WHERE " + SCHEDULE);
        Scheduler.getInstance().runDueTasks();
    }

    static Object value(String query) throws Exception {
        // Returns the first column of the first row, or null when there are no rows. With "ORDER
        // BY LOGID DESC", for example, it returns the newest log entry.
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    void eachHelpdeskFilesFollowItsSettingAndTheTaskDisablesItself() throws Exception {
        // The key of "it" is the one joined to helpdesk 1's config row.
        String itKey = (String) value("SELECT AUTHENTICATIONKEY FROM AttachmentAuthConfig a JOIN ESMSecureAttachmentConfig e ON e.AUTHENTICATIONID = a.ID WHERE e.HELPDESKID = 1");
        file("plain.txt", "it plain");
        zip(file("hr.txt", "hr zipped"), "key-of-hr");
        zip(file("rekeyed.txt", "facilities zipped"), "old-key");
        file("misc.txt", "it misc");
        // Three attachments are set up: a plain "it" file with no key, an "hr" file zipped with
        // key 11, and a "facilities" file zipped with the old key 13.
        sql("INSERT INTO SDeskAttachment (ATTACHMENTID, ATTACHMENTPATH, AUTHENTICATIONID, HELPDESKID) VALUES"
                + " (1, 'files/plain.txt', NULL, 1), (2, 'files/hr.txt', 11, 2), (3, 'files/rekeyed.txt', 13, 3)");
        // The misc file also belongs to helpdesk 1, but it is reached through FileInfo and
        // MiscellaneousFiles rather than SDeskAttachment.
        sql("INSERT INTO FileInfo (FILEID, PATH, HELPDESKID) VALUES (1, 'files/misc.txt', 1)");
        sql("INSERT INTO MiscellaneousFiles (ID, FILEID) VALUES (1, 1)");
        runTask();

        Object itAuthId = value("SELECT AUTHENTICATIONID FROM ESMSecureAttachmentConfig WHERE HELPDESKID = 1");
        assertEquals("it plain", unzip("plain.txt", itKey));
        assertFalse(home.resolve("files/plain.txt").toFile().exists());
        assertEquals(itAuthId, value("SELECT AUTHENTICATIONID FROM SDeskAttachment WHERE ATTACHMENTID = 1"));
        assertEquals("it misc", unzip("misc.txt", itKey));
        assertEquals(itAuthId, value("SELECT AUTHENTICATIONID FROM FileInfo WHERE FILEID = 1"));
        // "hr" has protection off, so its file is unzipped back to plain text, the zip is removed
        // and the attachment's key id is cleared.
        assertEquals("hr zipped", Files.readString(home.resolve("files/hr.txt")));
        assertFalse(home.resolve("files/hr.txt.zip").toFile().exists());
        assertNull(value("SELECT AUTHENTICATIONID FROM SDeskAttachment WHERE ATTACHMENTID = 2"));
        // The file zipped with old key 13 is re-zipped with the helpdesk's current key 12, and the
        // attachment row follows.
        assertEquals("facilities zipped", unzip("rekeyed.txt", "new-key"));
        assertEquals(12L, value("SELECT AUTHENTICATIONID FROM SDeskAttachment WHERE ATTACHMENTID = 3"));
        // Done: the schedule is off and the passwords no helpdesk uses are gone.
        assertEquals(4, value("SELECT ADMIN_STATUS FROM TaskEngine_Schedule WHERE " + SCHEDULE));
        // Four keys existed: "it", 11, 12 and 13. Only the key of "it" and 12 are still
        // referenced, so 11 and 13 are deleted.
        assertEquals(2L, value("SELECT COUNT(*) FROM AttachmentAuthConfig"));
        assertNull(value("SELECT AUTHENTICATIONID FROM ESMSecureAttachmentConfig WHERE HELPDESKID = 2"));
        assertEquals("COMPLETED", value("SELECT SUBMODULE FROM SystemLog ORDER BY LOGID DESC"));

        // "hr" switches protection on again: its files are protected with a new password.
        sql("UPDATE ESMSecureAttachmentConfig SET ISPASSWORDPROTECTED = TRUE WHERE HELPDESKID = 2");
        runTask();
        // A new key was created for "hr", and its config row now points to it.
        assertEquals("hr zipped", unzip("hr.txt", (String) value("SELECT AUTHENTICATIONKEY FROM AttachmentAuthConfig a JOIN ESMSecureAttachmentConfig e ON e.AUTHENTICATIONID = a.ID WHERE e.HELPDESKID = 2")));
        assertFalse(home.resolve("files/hr.txt").toFile().exists());
        assertEquals("COMPLETED", value("SELECT SUBMODULE FROM SystemLog ORDER BY LOGID DESC"));
    }

    @Test
    void aFileThatCannotBeConvertedLeavesTheScheduleOn() throws Exception {
        // The attachment points to a file that does not exist, so the task cannot convert it.
        sql("INSERT INTO SDeskAttachment (ATTACHMENTID, ATTACHMENTPATH, AUTHENTICATIONID, HELPDESKID) VALUES (9, 'files/missing.txt', NULL, 1)");
        runTask();
        // The incomplete run leaves the schedule at 3 instead of switching it off.
        assertEquals(3, value("SELECT ADMIN_STATUS FROM TaskEngine_Schedule WHERE " + SCHEDULE));
        assertEquals("PARTIALLY COMPLETED", value("SELECT SUBMODULE FROM SystemLog ORDER BY LOGID DESC"));
        // The row is removed so the missing file does not make a later run of the shared schedule
        // incomplete.
        sql("DELETE FROM SDeskAttachment WHERE ATTACHMENTID = 9");
    }
}
