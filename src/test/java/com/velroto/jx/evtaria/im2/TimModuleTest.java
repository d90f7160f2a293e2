/*
 * Drives the instant-messaging module through the host with call lines made of a method name plus
 * a JSON argument array. It checks the printed lines: resolve, reject with a code, and event lines
 * for the connection, received messages, revocations and group changes. Before each test the SDK
 * is initialized but nobody is logged in, so tests that need a user log in first. Within a test,
 * message IDs run msg1, msg2 and onward in send order, and history pages list the newest first.
 * Calls that emit events print them before their own resolve line, which is why some checks index
 * or slice the printed list.
 */
package com.velroto.jx.evtaria.im2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtaria.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimModuleTest {
    private final HostExample host = new HostExample();

    @Before
    public void start() throws Exception {
        host.start(null);
        // Every test starts from this initialized, logged-out state; tests that re-init use the
        // same app ID.
        host.run("TXIMUtils.init [1400000001]");
    }

    /** Runs TXIMUtils calls and gives all they printed. */
    private List<String> im(String... calls) throws Exception {
        // Prefixes the class name in place, so the caller's array is changed too.
        for (int i = 0; i < calls.length; i++) {
            calls[i] = "TXIMUtils." + calls[i];
        }
        return host.run(calls);
    }

    /** Runs TXIMUtils calls and gives the last line printed. */
    private String last(String... calls) throws Exception {
        List<String> printed = im(calls);
        // Gives the reply to the final call, skipping events and replies printed by the earlier
        // ones.
        return printed.get(printed.size() - 1);
    }

    /**
     * user and group go in raw, so callers pass a quoted ID or the word null; the trailing null is
     * the custom data.
     */
    private String text(String text, String user, String group) {
        return "sendTextMessage [\"" + text + "\", " + user + ", " + group + ", null]";
    }

    @Test
    public void initAndUnInitTellTheConnection() throws Exception {
        // unInit then init prints the waiting and success events. An app ID of 0 prints onFail
        // with 6017 and leaves the SDK uninitialized, so the login that follows rejects with 6013.
        assertTrue(im("unInit", "init [1400000001]").containsAll(List.of("event im.connect.onWait null", "event im.connect.onSuccess null")));
        assertTrue(im("unInit", "init [0]").contains("event im.connect.onFail {\"errCode\":\"6017\",\"errMsg\":\"invalid sdkAppID 0\"}"));
        assertEquals("reject TXIMUtils.login 6013 the SDK is not initialized", last("login [\"alice\", \"sig\"]"));
    }

    @Test
    public void loginLogoutAndStatus() throws Exception {
        // An empty userSig rejects. The status reads 1 while logged in and 3 after logout.
        assertEquals(List.of("reject TXIMUtils.login 6017 userID and userSig are required", "resolve TXIMUtils.login null",
                "resolve TXIMUtils.getLoginStatus 1", "resolve TXIMUtils.logout null", "resolve TXIMUtils.getLoginStatus 3"),
                im("login [\"alice\", \"\"]", "login [\"alice\", \"sig\"]", "getLoginStatus", "logout", "getLoginStatus"));
    }

    @Test
    public void sendEachKindWithCustomData() throws Exception {
        // The four sends become msg1 to msg4, tagged c1 to c4. The image path is given URL-encoded
        // and is still found.
        assertEquals(List.of("resolve TXIMUtils.login null", "resolve TXIMUtils.sendTextMessage null", "resolve TXIMUtils.sendFaceMessage null",
                "resolve TXIMUtils.sendImageMessage null", "resolve TXIMUtils.sendFileMessage null"), im("login [\"alice\", \"sig\"]",
                "sendTextMessage [\"hi\", \"bob\", null, \"c1\"]", "sendFaceMessage [4, \"bob\", null, \"c2\"]",
                "sendImageMessage [\"src%2Ftest%2Fresources%2Fphoto.png\", \"bob\", null, \"c3\"]",
                "sendFileMessage [\"src/test/resources/clip-3s.mp4\", \"clip.mp4\", \"bob\", null, \"c4\"]"));
        String history = last("getHistoryMessageList [null, 10, \"bob\", null]");
        // The regex expects newest first: msg4's file element with the given display name and size
        // 140, then the image as a file: URL with width 64 and height 48, then the face and text
        // messages.
        assertTrue(history, history.matches(".*\"msgID\":\"msg4\".*\"customData\":\"c4\".*\"fileElem\":\\{\"fileName\":\"clip.mp4\",\"fileSize\":140,\"uuid\":\"msg4-file\"}"
                + ".*\"customData\":\"c3\".*\"imageElem\":\\{\"url\":\"file:.*photo.png\",\"width\":64,\"height\":48}"
                + ".*\"faceElem\":4,\"sender\":\"alice\",.*\"customData\":\"c2\".*\"userID\":\"bob\",.*\"textElem\":\"hi\".*\"customData\":\"c1\".*"));
        assertEquals("reject TXIMUtils.sendImageMessage 6017 no file at missing.png", last("sendImageMessage [\"missing.png\", \"bob\", null, null]"));
    }

    @Test
    public void receivingEmitsEachKindAndRevocation() throws Exception {
        assertEquals(List.of("resolve TXIMUtils.login null", "resolve TXIMUtils.sendTextMessage null"), im("login [\"alice\", \"sig\"]", text("to bob", "\"bob\"", null)));
        // alice's message to bob printed no event for her. The group messages and the note she
        // sends to herself each print an onRecv event before their resolve line, so the events sit
        // at indexes 0, 2, 4 and 6.
        List<String> printed = im(text("hi all", null, "\"class1\""), "sendFaceMessage [3, null, \"class1\", null]",
                "sendImageMessage [\"src/test/resources/photo.png\", null, \"class1\", null]", text("note", "\"alice\"", null));
        assertEquals("event im.msg.onRecvTextMessage {\"groupID\":\"class1\",\"userID\":null,\"message\":\"hi all\"}", printed.get(0));
        assertEquals("event im.msg.onRecvFaceMessage {\"groupID\":\"class1\",\"userID\":null,\"message\":3}", printed.get(2));
        assertTrue(printed.get(4).startsWith("event im.msg.onRecvImageMessage {\"groupID\":\"class1\",\"userID\":null,\"message\":[{\"size\":140,\"type\":0,\"url\":\"file:"));
        assertEquals("event im.msg.onRecvTextMessage {\"groupID\":null,\"userID\":\"alice\",\"message\":\"note\"}", printed.get(6));
        // Revoking msg2, the "hi all" group message, needs the group history loaded first. The
        // revoke prints onRecvMessageRevoked before its resolve, and subList skips the history
        // line.
        assertEquals(List.of("event im.msg.onRecvMessageRevoked {\"msgID\":\"msg2\"}", "resolve TXIMUtils.revokeMessage null"),
                im("getHistoryMessageList [null, 10, null, \"class1\"]", "revokeMessage [\"msg2\"]").subList(1, 3));
    }

    @Test
    public void historyPagesRevokeAndPreview() throws Exception {
        // Three messages to bob become msg1, msg2 and the file message msg3.
        im("login [\"alice\", \"sig\"]", text("one", "\"bob\"", null), text("two", "\"bob\"", null),
                "sendFileMessage [\"src/test/resources/clip-5s.mp4\", \"clip.mp4\", \"bob\", null, null]");
        // A page of 2 from the newest gives msg3 then msg2. Paging from msg2 gives the older msg1
        // alone, with the anchor itself left out.
        String page = last("getHistoryMessageList [null, 2, \"bob\", null]");
        assertTrue(page, page.indexOf("\"msg3\"") >= 0 && page.indexOf("\"msg3\"") < page.indexOf("\"msg2\"") && !page.contains("\"msg1\""));
        page = last("getHistoryMessageList [\"msg2\", 2, \"bob\", null]");
        assertTrue(page, page.contains("\"msg1\"") && !page.contains("\"msg2\"") && !page.contains("\"msg3\""));
        // A revoked message stays in the history, with msgStatus 6.
        assertTrue(last("revokeMessage [\"msg1\"]", "getHistoryMessageList [\"msg2\", 2, \"bob\", null]").contains("\"msgStatus\":6"));
        // Previewing a file message resolves with a file: URL of the source file.
        assertTrue(last("previewFile [\"msg3\"]").matches("resolve TXIMUtils.previewFile file:.*/src/test/resources/clip-5s.mp4"));
        // bob loads his chat with alice and so can see msg2, but only its sender may revoke it.
        assertEquals("reject TXIMUtils.revokeMessage 6017 only the sender can revoke msg2",
                last("logout", "login [\"bob\", \"sig\"]", "getHistoryMessageList [null, 5, \"alice\", null]", "revokeMessage [\"msg2\"]"));
    }

    @Test
    public void messagesNotInTheLoadedHistoryAreRejected() throws Exception {
        im("login [\"alice\", \"sig\"]", text("one", "\"bob\"", null));
        // msg9 was never sent. Whether or not the history was loaded, revoking it, previewing it
        // and paging from it all reject as not loaded; subList drops the line of the first call.
        for (String before : new String[]{"getLoginStatus", "getHistoryMessageList [null, 5, \"bob\", null]"}) {
            assertEquals(List.of("reject TXIMUtils.revokeMessage 6017 message msg9 is not loaded", "reject TXIMUtils.previewFile 6017 message msg9 is not loaded",
                    "reject TXIMUtils.getHistoryMessageList 6017 message msg9 is not loaded"),
                    im(before, "revokeMessage [\"msg9\"]", "previewFile [\"msg9\"]", "getHistoryMessageList [\"msg9\", 5, \"bob\", null]").subList(1, 4));
        }
    }

    @Test
    public void conversationsCountAndDelete() throws Exception {
        // alice sends two messages to bob, one to carol and one to class1, then bob logs in to
        // read them.
        im("login [\"alice\", \"sig\"]", text("one", "\"bob\"", null), text("two", "\"bob\"", null), text("hey", "\"carol\"", null),
                text("all", null, "\"class1\""), "logout", "login [\"bob\", \"sig\"]");
        // With true the list holds only the one-to-one chat with alice: two unread and the last
        // text "two". With false it holds the group conversation, shown as Class One.
        assertTrue(last("getConversationList [true]").matches("resolve TXIMUtils.getConversationList \\[\\{\"conversationID\":\"c2c_alice\",\"userID\":\"alice\","
                + "\"groupID\":\"\",\"showName\":\"alice\",\"faceUrl\":null,\"unreadCount\":2,.*\"textElem\":\"two\"}]"));
        assertTrue(last("getConversationList [false]").contains("\"conversationID\":\"group_class1\",\"userID\":\"\",\"groupID\":\"class1\",\"showName\":\"Class One\""));
        // Unread counts: 2 from alice in one-to-one chats and 3 in total with the group message.
        // Clearing alice's chat leaves 1, and after the group conversation is deleted the false
        // list is empty.
        assertEquals(List.of("resolve TXIMUtils.getUnreadMessageCountByFilter 2", "resolve TXIMUtils.getTotalUnreadMessageCount 3",
                "resolve TXIMUtils.cleanConversationUnreadMessageCount null", "resolve TXIMUtils.getTotalUnreadMessageCount 1",
                "resolve TXIMUtils.deleteConversation null", "resolve TXIMUtils.getConversationList []"),
                im("getUnreadMessageCountByFilter [true]", "getTotalUnreadMessageCount", "cleanConversationUnreadMessageCount [\"c2c_alice\"]",
                        "getTotalUnreadMessageCount", "deleteConversation [\"group_class1\"]", "getConversationList [false]"));
        // Deleting the group conversation leaves the group's messages readable in its history.
        assertTrue(last("getHistoryMessageList [null, 5, null, \"class1\"]").contains("\"textElem\":\"all\""));
        // The batch delete resolves even with the unknown c2c_nobody in it, and it empties alice's
        // history. Deleting that ID alone rejects.
        assertEquals(List.of("resolve TXIMUtils.deleteConversationList null", "resolve TXIMUtils.getConversationList []",
                "resolve TXIMUtils.getHistoryMessageList []", "reject TXIMUtils.deleteConversation 6017 no conversation c2c_nobody"),
                im("deleteConversationList [[\"c2c_alice\", \"c2c_nobody\"], true]", "getConversationList [true]",
                        "getHistoryMessageList [null, 5, \"alice\", null]", "deleteConversation [\"c2c_nobody\"]"));
    }

    @Test
    public void groupsListInfoAndMutes() throws Exception {
        assertTrue(last("login [\"bob\", \"sig\"]", "getJoinedGroupList").matches(
                ".*\"groupID\":\"class1\",\"groupName\":\"Class One\",.*\"createTime\":\"1700000000\".*\"groupID\":\"class2\".*"));
        // The unknown ID "nope" is left out of the result, and each "/" in the face URL comes
        // escaped as "\/".
        assertEquals("resolve TXIMUtils.getGroupsInfo [{\"groupID\":\"class2\",\"faceUrl\":\"https:\\/\\/example.com\\/faces\\/class2.png\",\"groupName\":\"Class Two\"}]",
                last("getGroupsInfo [[\"nope\", \"class2\"]]"));
        // Each mute prints a class1 group event before its resolve and leaves a group tip in the
        // history. The newer mute-all tip, type 7, comes first, then type 8 with alice's muteTime
        // of 60.
        assertEquals(List.of("event im.msg.onRecvMessageGroup {\"groupID\":\"class1\"}", "resolve TXIMUtils.muteGroupMember null",
                "event im.msg.onRecvMessageGroup {\"groupID\":\"class1\"}", "resolve TXIMUtils.muteAllGroupMembers null"),
                im("muteGroupMember [\"class1\", \"alice\", 60]", "muteAllGroupMembers [\"class1\", true]"));
        assertTrue(last("getHistoryMessageList [null, 5, null, \"class1\"]").matches(".*\"groupTipsElem\":\\{\"type\":7}"
                + ".*\"groupTipsElem\":\\{\"memberChanges\":\\[\\{\"userID\":\"alice\",\"muteTime\":60}],\"type\":8}.*"));
        // alice is not a member of class2, so muting her there rejects with 6017.
        assertEquals("reject TXIMUtils.muteGroupMember 6017 alice is not a member of class2", last("muteGroupMember [\"class2\", \"alice\", 60]"));
    }

    @Test
    public void usersInfoGivesKnownUsers() throws Exception {
        // The unknown user is dropped, and each known user comes back with only its studentN
        // field.
        assertEquals("resolve TXIMUtils.getUsersInfo [{\"studentN\":\"2023001\"},{\"studentN\":\"2023003\"}]",
                last("login [\"carol\", \"sig\"]", "getUsersInfo [[\"alice\", \"nobody\", \"carol\"]]"));
    }

    @Test
    public void callsWithoutLoginOrOnUnknownGroupsFail() throws Exception {
        // Without a login, each of these calls, logout included, rejects with 6014.
        for (String call : new String[]{text("hi", "\"bob\"", null), "getConversationList [true]", "getJoinedGroupList", "getUsersInfo [[\"bob\"]]", "logout"}) {
            assertTrue(call, last(call).endsWith(" 6014 not logged in"));
        }
        // An unknown group rejects with 10010 and a group alice is not in rejects with 10007,
        // codes unlike the 6017 that muteGroupMember gives for a non-member.
        assertEquals(List.of("resolve TXIMUtils.login null", "reject TXIMUtils.sendTextMessage 10010 no group nope",
                "reject TXIMUtils.sendTextMessage 10007 alice is not a member of class2", "reject TXIMUtils.muteAllGroupMembers 10010 no group nope"),
                im("login [\"alice\", \"sig\"]", text("hi", null, "\"nope\""), text("hi", null, "\"class2\""), "muteAllGroupMembers [\"nope\", true]"));
    }
}
