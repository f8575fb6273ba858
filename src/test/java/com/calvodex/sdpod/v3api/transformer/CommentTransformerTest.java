/*
 * Tests how comments and approval clarifications are shaped when the API returns them. The add
 * helper posts a record and returns its id; the test then lists or reads the records and checks
 * the reply counts, the expanded replies, and the profile-picture URL of the creator.
 */
package com.calvodex.sdpod.v3api.transformer;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommentTransformerTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * The body uses unquoted keys and single-quoted strings; for example, add("comments", user,
     * "comment", "Disk full") sends {comment: {content: 'Disk full'}}. The id is read from the
     * response object under the same name.
     */
    static String add(String path, String user, String name, String content) throws Exception {
        return server.api("POST", "/api/v3/" + path, user, "{" + name + ": {content: '" + content + "'}}").getJSONObject(name).getString("id");
    }

    @Test
    void commentsAreListedWithTheirRepliesOrReplyCountAndClarificationsWithTheProfilePictureURL() throws Exception {
        String disk = add("comments", "administrator", "comment", "Disk full");
        // Posting under comments/{id}/comments makes the record a reply to comment disk.
        add("comments/" + disk + "/comments", "technician", "comment", "Cleaned");
        add("comments/" + disk + "/comments", "administrator", "comment", "Thanks");
        JSONArray comments = server.api("GET", "/api/v3/comments", "administrator", null).getJSONArray("comments");
        // The list holds the parent and both replies. The parent comes first with reply_count 2,
        // and a reply carries no reply_count at all.
        assertEquals(3, comments.length());
        assertEquals(2, comments.getJSONObject(0).getInt("reply_count"));
        assertFalse(comments.getJSONObject(1).has("reply_count"));
        // When replies is asked for in fields_required, the parent carries a replies array in
        // posting order instead of reply_count.
        JSONObject withReplies = server.api("GET", "/api/v3/comments", "administrator", "{list_info: {fields_required: ['content', 'replies']}}")
                .getJSONArray("comments").getJSONObject(0);
        assertEquals("Cleaned", withReplies.getJSONArray("replies").getJSONObject(0).getString("content"));
        assertEquals(2, withReplies.getJSONArray("replies").length());
        assertFalse(withReplies.has("reply_count"));

        // User 2's picture is set to file 900 before the clarification is made, and the expected
        // content-url is built from the clarification id, the creator id 2 and the file id 900.
        RelationalAPI.getInstance().execute("INSERT INTO FileInfo (FILEID, PATH) VALUES (900, 'pictures/administrator.png')");
        RelationalAPI.getInstance().execute("UPDATE SDUser SET PROFILE_PICID = 900 WHERE USERID = 2");
        String why = add("approval_clarifications", "administrator", "approval_clarification", "Why this vendor?");
        JSONObject clarification = server.api("GET", "/api/v3/approval_clarifications/" + why, "technician", null).getJSONObject("approval_clarification");
        assertEquals("/api/v3/approval_clarifications/" + why + "/created_by/2/images/900",
                clarification.getJSONObject("created_by").getJSONObject("profile_pic").getString("content-url"));
        // A clarification with no replies still reports reply_count 0, and the technician can both
        // read it and list it.
        assertEquals(0, clarification.getInt("reply_count"));
        assertEquals(1, server.api("GET", "/api/v3/approval_clarifications", "technician", null).getJSONArray("approval_clarifications").length());
    }
}
