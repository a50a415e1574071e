/*
 * Drives the public and the training chat screens against server data written before they open,
 * and checks what each sends, shows, counts and stores. Every test starts from the registered user
 * set up before it, with device id "device-1", and reads rooms back through serverValue. The
 * public chat opens with EXTRA_CHAT_INT 1 and is expected in the foreign room below, while the
 * Arabic locale test lands in a numbered room instead.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /**
     * Paths of room 0 of the public and the training chat, where these tests expect the screens to
     * write.
     */
    private static final String FOREIGN_ROOM = "Learn English Language/All Chats/Chat Foreign Rooms/Chat Foreign Room (0)";
    private static final String TRAINING_ROOM = "Learn English Language/All Chats/Training Foreign Rooms/Training Foreign Room (0)";

    @Before
    public void registeredUser() {
        // The chat reads this as its device id, so own messages carry "device-1".
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Both usernames and a mail are stored, so a test can see which one a message carries.
        prefs().edit().putString("English_Username", "Sam:").putString("Arab_Username", "سامي احمد:").putString("user_mail", "sam@example.com").apply();
    }

    private static Map<String, Object> message(String name, String text, String device) {
        // Every message row holds the same five keys, with a blank answer.
        return Map.of("use", name, "ans", " ", "msg", text, "idd", device, "gog", "mail");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> room(String path) {
        Object value = serverValue(path);
        // An empty room reads as null and is returned as an empty map, so size and values still
        // work.
        return value == null ? Collections.emptyMap() : (Map<String, Object>) value;
    }

    private static HChatArabicActivity publicChat() {
        return start(HChatArabicActivity.class, "EXTRA_CHAT_INT", 1);
    }

    private static void send(Activity chat, int input, int button, String text) {
        ((EditText) chat.findViewById(input)).setText(text);
        chat.findViewById(button).performClick();
        idle();
    }

    @Test
    public void publicChatJoinsShowsMessagesAndSends() {
        // This message is there before the join row the screen sends, so it is row 0.
        server(FOREIGN_ROOM + "/-0001", message("Ali:", "Hello", "device-2"));
        HChatArabicActivity chat = publicChat();
        assertEquals("Hello", chat.messageTexts.get(0));
        assertEquals(string(R.string.chat_join_arabic), chat.messageTexts.get(1));
        ListView list = chat.findViewById(R.id.chat_arabic_list);
        LinearLayout theirs = (LinearLayout) list.getAdapter().getView(0, null, list);
        LinearLayout mine = (LinearLayout) list.getAdapter().getView(1, null, list);
        // Others' messages align to the start and own messages to the end.
        assertEquals(Gravity.START, theirs.getGravity() & Gravity.START);
        assertEquals(Gravity.END, mine.getGravity() & Gravity.END);

        Locale locale = Locale.getDefault();
        // Restored in finally so later tests keep the default locale; the sent row then carries
        // the Arabic username.
        Locale.setDefault(new Locale("ar")); // sent from a device in Arabic
        try {
            send(chat, R.id.chat_arabic_message, R.id.chat_arabic_btn_send, "How are you?");
        } finally {
            Locale.setDefault(locale);
        }
        Map<String, Object> sent = null;
        // Keys are made by the server, so the sent row is found by its text.
        for (Object row : room(FOREIGN_ROOM).values()) if ("How are you?".equals(((Map<?, ?>) row).get("msg"))) sent = (Map<String, Object>) row;
        assertEquals("سامي احمد:", sent.get("use"));
        assertEquals(" ", sent.get("ans"));
        assertEquals("device-1", sent.get("idd"));
        assertEquals(" ", sent.get("gog")); // the account's mail and name stay out of the room
        assertEquals("How are you?", chat.messageTexts.get(2));
        // One send spends one message, leaving 49.
        assertEquals(49, prefs().getInt("MessagesCount", 0));
        assertEquals(string(R.string.chat_your_messages) + " 49", text(chat, R.id.chat_arabic_your_messages));
        assertEquals("", text(chat, R.id.chat_arabic_message));
        assertFalse(chat.sendButton.isEnabled());
        assertTrue(readable((TextView) chat.sendButton.getChildAt(0), chat.sendButton));
        // Three simulated seconds match SEND_PAUSE_MILLIS, after which the button is enabled
        // again.
        shadowOf(chat.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(chat.sendButton.isEnabled());
        send(chat, R.id.chat_arabic_message, R.id.chat_arabic_btn_send, "Fine");
        // Reopening reads the room afresh, so its last row proves the second send reached the
        // server.
        HChatArabicActivity reopened = publicChat();
        assertEquals("Fine", reopened.messageTexts.get(reopened.messageTexts.size() - 1));
    }

    @Test
    public void joinMessageIsSentOnce() {
        publicChat();
        publicChat();
        // Opening twice must still leave only one join text in the room.
        long joins = room(FOREIGN_ROOM).values().stream().filter(m -> string(R.string.chat_join_arabic).equals(((Map<?, ?>) m).get("msg"))).count();
        assertEquals(1, joins);
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicLocaleJoinsANumberedRoom() {
        start(HChatArabicActivity.class);
        // The chosen room number is saved under "Chat Random" and must be 0 to 4.
        int room = prefs().getInt("Chat Random", -1);
        assertTrue(room >= 0 && room < 5);
        // Only the join message is there, so the room started empty.
        assertEquals(1, room("Learn English Language/All Chats/Chat Rooms/Chat Room (" + room + ")").size());
        start(IChatOtherActivity.class);
        // The training chat reuses the same number.
        assertEquals(1, room("Learn English Language/All Chats/Training Rooms/Training Room (" + room + ")").size());
    }

    @Test
    public void tappedMessageIsTheAnswerUntilCancelled() {
        server(FOREIGN_ROOM + "/-0001", message("Ali:", "Hello", "device-2"));
        HChatArabicActivity chat = publicChat();
        ListView list = chat.findViewById(R.id.chat_arabic_list);
        // performItemClick fires the click listener for row 0.
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, chat.answerLayout.getVisibility());
        assertEquals("Ali: Hello", text(chat, R.id.chat_arabic_answer));
        click(chat, R.id.chat_arabic_cancel_answer);
        assertEquals(View.GONE, chat.answerLayout.getVisibility());
        list.performItemClick(null, 0, 0);
        send(chat, R.id.chat_arabic_message, R.id.chat_arabic_btn_send, "Hi Ali");
        // The answer picked before the send is kept with it.
        assertEquals("Ali: Hello", chat.answers.get(chat.answers.size() - 1));
    }

    @Test
    public void longPressIgnoresThatSender() {
        server(FOREIGN_ROOM + "/-0001", message("Ali:", "Hello", "device-2"));
        HChatArabicActivity chat = publicChat();
        ListView list = chat.findViewById(R.id.chat_arabic_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1); // own message: nothing
        assertFalse(chat.noticeDialog.isShowing());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        chat.noticeDialog.findViewById(R.id.dialog_notice_button).performClick();
        // Ignoring device-2 removed its rows, leaving only the join message's sender.
        assertEquals(Collections.singletonList("device-1"), chat.senderIds);
        server(FOREIGN_ROOM + "/-0002", message("Ali:", "Again", "device-2"));
        idle();
        // Later messages from an ignored sender are kept out of the list.
        assertFalse(chat.messageTexts.contains("Again"));
        // Ignoring someone does not end the chat.
        assertFalse(chat.isFinishing());
    }

    @Test
    public void informationAndAdsMenuItems() {
        HChatArabicActivity chat = publicChat();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_information));
        // Each tap toggles the information box.
        assertEquals(View.VISIBLE, chat.informationLayout.getVisibility());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_information));
        assertEquals(View.GONE, chat.informationLayout.getVisibility());

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_ads)); // the rewarded ad is loaded
        assertEquals(string(R.string.chat_reward_title), dialogText(R.id.dialog_base_title));
        dialogClick(R.id.dialog_base_ok);
        // Each watched ad adds 20: 70 after the rewarded ad, 90 after the rewarded interstitial.
        assertEquals(70, prefs().getInt("MessagesCount", 0));
        // The shown rewarded ad is dropped so it can't be shown again.
        assertNull(chat.rewardedAd);

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_ads)); // then the rewarded interstitial
        assertEquals(string(R.string.chat_no_reward), dialogText(R.id.dialog_base_title));
        dialogClick(R.id.dialog_base_ok);
        assertEquals(90, prefs().getInt("MessagesCount", 0));

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_ads)); // no ads, 10 or more left: nothing
        assertEquals(90, prefs().getInt("MessagesCount", 0));
        chat.saveMessagesCount(5);
        click(chat, R.id.chat_arabic_ad); // the information box's button does the same
        // With 5 left and no ad to show, the tap gives 10 and a toast: 5 becomes 15.
        assertEquals(15, prefs().getInt("MessagesCount", 0));
        assertTrue(toast().startsWith(string(R.string.chat_no_ads_1)));
    }

    @Test
    public void noMessagesLeftDisablesTheInput() {
        // Starting with one message, one send reaches zero.
        prefs().edit().putInt("MessagesCount", 1).apply();
        HChatArabicActivity chat = publicChat();
        send(chat, R.id.chat_arabic_message, R.id.chat_arabic_btn_send, "Last one");
        assertFalse(chat.messageInput.isEnabled());
        assertEquals(string(R.string.chat_no_messages_button), chat.messageInput.getHint().toString());
        assertEquals(string(R.string.chat_no_messages_description), text(chat, R.id.chat_arabic_your_messages));

        // A reopened screen reads the zero count, keeps the input off and opens the information
        // box.
        HChatArabicActivity again = publicChat();
        assertFalse(again.messageInput.isEnabled());
        assertEquals(View.VISIBLE, again.informationLayout.getVisibility());
    }

    @Test
    public void blacklistedDeviceIsShutOut() {
        // Blacklisting this device's id before opening shuts the chat at once.
        server("Blacklist/x", Map.of("idd", "device-1"));
        HChatArabicActivity chat = publicChat();
        assertEquals(View.VISIBLE, chat.blockLayout.getVisibility());
        assertEquals(View.GONE, chat.chatLayout.getVisibility());
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        // The block also renames both stored usernames.
        assertEquals("مستخدم غير معروف:", prefs().getString("Arab_Username", null));
        assertEquals("Unknown User:", prefs().getString("English_Username", null));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void fullRoomIsCleared() {
        Map<String, Object> messages = new HashMap<>();
        // 149 rows keyed -0000 to -0148; the screen's join row makes 150.
        for (int i = 0; i < 149; i++) messages.put(String.format("-%04d", i), message("Ali:", "m" + i, "device-2"));
        server(FOREIGN_ROOM, messages);
        HChatArabicActivity chat = publicChat(); // its join message is the 150th
        // The full room is removed from the server, and nothing is listed.
        assertEquals(0, room(FOREIGN_ROOM).size());
        assertEquals(0, chat.messageTexts.size());
    }

    @Test
    public void backAsksThenLeavesShowingTheInterstitial() {
        HChatArabicActivity chat = publicChat();
        chat.onBackPressed();
        assertEquals(string(R.string.chat_exit_chat), dialogText(R.id.dialog_base_message));
        while (nextStarted(chat) != null) ;
        // Earlier started intents were drained above, so the next one is the ad's.
        dialogClick(R.id.dialog_base_ok);
        assertEquals("com.google.android.gms.ads.AdActivity", nextStarted(chat).getComponent().getClassName());
        // The screen finishes after the ad starts.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void trainingChatJoinsReceivesAndSends() {
        server(TRAINING_ROOM + "/-0001", message("Ali:", "Hello", "device-2"));
        // Extra 2 opens the training chat; the controller keeps the screen open for later server
        // changes.
        ActivityController<IChatOtherActivity> controller = open(IChatOtherActivity.class, Map.of("EXTRA_CHAT_INT", 2));
        IChatOtherActivity chat = controller.get();
        dialogClick(R.id.dialog_notice_button); // the first-visit advice
        assertEquals("Hello", chat.messages.get(0));
        assertEquals(string(R.string.change_chat_join_other), chat.messages.get(1));
        server(TRAINING_ROOM + "/-0002", message("Ali:", "Anyone here?", "device-2"));
        idle();
        // A row written after opening arrives through the live listener.
        assertEquals("Anyone here?", chat.messages.get(2));
        send(chat, R.id.chat_other_message, R.id.chat_other_btn_send, "Yes");
        assertEquals("Yes", chat.messages.get(3));
        assertEquals("Sam:", chat.names.get(3));
        // No row, the new one included, carries the account mail.
        for (Object row : room(TRAINING_ROOM).values()) assertFalse(((Map<?, ?>) row).get("gog").toString().contains("sam@example.com"));
        assertEquals(49, prefs().getInt("MessagesCount", 0));

        server("Blacklist/x", Map.of("idd", "device-1"));
        // The room is edited after blacklisting, so the screen's room listener fires and the block
        // is applied to an open chat.
        server(TRAINING_ROOM + "/-0002/msg", "edited");
        idle();
        assertEquals(View.VISIBLE, chat.blockLayout.getVisibility());
        assertTrue(chat.isFinishing());
    }
}
