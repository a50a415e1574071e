/*
 * Runs a chat room screen on top of a Firebase Realtime Database node, where each message is a
 * pushed child holding five string fields. onCreate picks the room, loads user data and ad units,
 * and registers a child listener; each added or changed child goes through appendMessages into
 * four parallel lists that MessageAdapter shows. Sending, replies, long clicks and ad callbacks
 * live in helper listeners that get this activity through the ChatScreen accessors at the end. A
 * per-device message allowance is kept in SharedPreferences and refilled through rewarded ads. A
 * device whose id is in blockedList is locked out by checkBlocked, which onStart calls.
 */
package com.elviren.learnenglish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import helpers.CancelAnswerClickListener;
import helpers.ChatAdClickListener;
import helpers.ChatItemClickListener;
import helpers.ChatItemLongClickListener;
import helpers.ChatScreen;
import helpers.ClearRoomListener;
import helpers.ExitConfirmClickListener;
import helpers.InterstitialLoadListener;
import helpers.RewardedAdClickListener;
import helpers.RewardedInterstitialClickListener;
import helpers.RewardedInterstitialLoadListener;
import helpers.RewardedLoadListener;
import helpers.SendMessageClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HChatArabicActivity extends AppCompatActivity implements ChatScreen {

    /**
     * Shared with helper listeners via the activity; also used by onUserEarnedReward and the free
     * refill to raise the keyboard over messageInput.
     */
    public InputMethodManager inputMethodManager;

    public EditText messageInput;
    public TextView yourMessagesText, answerText;
    public ListView listView;
    public FrameLayout sendButton;
    public LinearLayout answerLayout, informationLayout, chatLayout, blockLayout;

    /**
     * messagesCount mirrors the "MessagesCount" preference, the number of sends left.
     * infoVisibleCount works as a 0/1 flag for whether informationLayout was last shown by this
     * code, so the menu toggle knows which way to flip.
     */
    public int messagesCount, infoVisibleCount = 0;
    /**
     * arabicUsername is written into the "use" field of each outgoing message; while it equals the
     * unknown-user placeholder, onStart and onStop post no join or leave notice.
     */
    public String arabicUsername, userName = "Default", userMail = "Default";

    public ArrayList<String> blockedList;

    public Dialog waitDialog, noticeDialog;
    public ZipBaseClass notifier;

    /**
     * answers, messageTexts, senderNames and senderIds are parallel: index i in each describes the
     * same message. appendMessages adds to all four together and clears all four together, and
     * MessageAdapter reads them by the same position, so any code that edits one must edit the
     * others.
     */
    public final ArrayList<String> answers = new ArrayList<>();
    public final ArrayList<String> messageTexts = new ArrayList<>();
    public final ArrayList<String> senderNames = new ArrayList<>();
    public final ArrayList<String> senderIds = new ArrayList<>();
    /**
     * Sender device ids whose messages appendMessages drops; it is handed out through
     * ignoredIds(), and only messages read after an id is added are filtered.
     */
    public final ArrayList<String> ignoredIds = new ArrayList<>();

    /**
     * Replaced in onCreate by the device's ANDROID_ID; it is stored as "idd" in each sent message
     * and compared with senderIds to tell own messages from others.
     */
    public String androidId = "default";

    /**
     * messagesRef points at the "Blacklist" node and is re-read after every chat event;
     * chatRoomRef is the room node chosen in onCreate.
     */
    public DatabaseReference messagesRef, chatRoomRef;

    /**
     * Filled through the setters near the end of the class; null means no ad of that kind is
     * ready, which onOptionsItemSelected uses to choose the offer it shows.
     */
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;
    public InterstitialAd interstitialAd;

    public Handler handler;
    /**
     * Puts the send button back to its normal drawable and re-enables it. It is handed out through
     * restoreSendButton() for delayed posting on handler, and onStop removes any pending run.
     */
    public final Runnable hideSendRunnable = new Runnable() {
        @Override
        public void run() {
            sendButton.setBackgroundResource(R.drawable.design_button_one);
            sendButton.setEnabled(true);
        }
    };

    /**
     * Appends the messages in one snapshot, taking five children per loop: answer, gog, userId,
     * userMessage, userName. That order is the key order of what sendMessage writes (ans, gog,
     * idd, msg, use) when children come sorted by key, so every message node must hold exactly
     * those five string children.
     */
    public static void appendMessages(HChatArabicActivity activity, DataSnapshot dataSnapshot) {
        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            String answer = (String) iterator.next().getValue();
            String gog = (String) iterator.next().getValue();
            String userId = (String) iterator.next().getValue();
            String userMessage = (String) iterator.next().getValue();
            String userName = (String) iterator.next().getValue();
            // Messages from ignored senders are skipped, but the list is still refreshed and
            // scrolled to the last row.
            if(!activity.ignoredIds.contains(userId)) {
                activity.answers.add(answer);
                activity.senderNames.add(userName);
                activity.messageTexts.add(userMessage);
                activity.senderIds.add(userId);
            }
            ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            activity.listView.setSelection(activity.senderNames.size());
        }
        // Once 150 or more rows are held, all four lists are emptied together and the room is read
        // once with ClearRoomListener. For example, a 150th appended row clears the view on the
        // same call.
        if (activity.senderNames.size() >= 150) {
            activity.senderNames.clear();
            activity.answers.clear();
            activity.messageTexts.clear();
            activity.senderIds.clear();
            ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            activity.chatRoomRef.addListenerForSingleValueEvent(new ClearRoomListener());
        }
    }

    @Override
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_chat_arabic_activity);

        // "Chat Random" defaults to 10, outside the 0–4 range nextInt(5) returns, so 10 means no
        // room was picked yet. A room is drawn once and stored; for example a draw of 3 sends this
        // device to "Chat Room (3)" on every later launch.
        if (getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("Chat Random", 10) == 10) {
            int random = new Random().nextInt(5);
            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putInt("Chat Random", random);
            editor.apply();
        }
        int randomRoom = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("Chat Random", 10);

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Name and mail come from the last Google Sign-In account if there is one, else stay
        // "Default".
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(HChatArabicActivity.this);
        if (account != null) {
            userName = account.getDisplayName();
            userMail = account.getEmail();
        }

        // A mail saved under "user_mail" wins over the signed-in account's mail unless it is the
        // stored default placeholder.
        String mailDefault = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        if (!mailDefault.equals("default@gmail.com")) {
            userMail = mailDefault;
        }

        notifier = new ZipBaseClass(getApplicationContext());

        waitDialog = new Dialog(HChatArabicActivity.this);
        waitDialog.setContentView(R.layout.private_dialog_wait);
        waitDialog.setCanceledOnTouchOutside(false);

        Toolbar toolbar = findViewById(R.id.chat_arabic_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.main_chat_arabic));
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.chat_arabic_list);
        messageInput = findViewById(R.id.chat_arabic_message);
        answerText = findViewById(R.id.chat_arabic_answer);
        answerLayout = findViewById(R.id.chat_arabic_layout_answer);
        informationLayout = findViewById(R.id.chat_arabic_linear_information);
        chatLayout = findViewById(R.id.chat_layout_chat);
        blockLayout = findViewById(R.id.chat_arabic_layout_block);
        yourMessagesText = findViewById(R.id.chat_arabic_your_messages);
        sendButton = findViewById(R.id.chat_arabic_btn_send);

        // The placeholder default here is the same string checkBlocked writes back and onStart and
        // onStop compare against.
        arabicUsername = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("Arab_Username", "مستخدم غير معروف:");
        messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        // With sends left the input is enabled and the count is shown; at zero the info panel is
        // forced visible, infoVisibleCount is set, and input is disabled until an ad or the free
        // refill raises the count.
        if (messagesCount != 0) {
            yourMessagesText.setText(getString(R.string.chat_your_messages) + " " + messagesCount);

            if (informationLayout.getVisibility() == View.VISIBLE) {
                informationLayout.setVisibility(View.GONE);
                infoVisibleCount = 0;
            }
            messageInput.setHint(R.string.chat_hint_arabic);
            messageInput.setEnabled(true);
        } else {
            if (informationLayout.getVisibility() == View.GONE) {
                informationLayout.setVisibility(View.VISIBLE);
                infoVisibleCount++;
            }
            messageInput.setHint(R.string.chat_no_messages_button);
            yourMessagesText.setText(R.string.chat_no_messages_description);
            messageInput.setEnabled(false);
        }

        //AdMob
        MobileAds.initialize(HChatArabicActivity.this, initializationStatus -> {
        });

        // Three ad kinds load in parallel; each load listener is given this activity so a loaded
        // ad can be stored through the matching setter.
        String interstitialId = getString(R.string.admob_interstitial);
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        InterstitialAd.load(HChatArabicActivity.this, interstitialId, interstitialRequest, new InterstitialLoadListener(this));

        String rewardedIntReward = getString(R.string.admob_interstitial_reward);
        AdRequest rewardedInterstitialRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(HChatArabicActivity.this, rewardedIntReward, rewardedInterstitialRequest, new RewardedInterstitialLoadListener(this));

        String rewardedReward = getString(R.string.admob_reward);
        AdRequest rewardedRequest = new AdRequest.Builder().build();
        RewardedAd.load(HChatArabicActivity.this, rewardedReward, rewardedRequest, new RewardedLoadListener(this));

        handler = new Handler();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        noticeDialog = new Dialog(HChatArabicActivity.this);
        noticeDialog.setContentView(R.layout.private_dialog_notice);
        noticeDialog.setCanceledOnTouchOutside(false);
        Button noticeOk = noticeDialog.findViewById(R.id.dialog_notice_button);
        // The notice dialog's only button closes the chat; the same button is also passed to the
        // long-click listener below.
        noticeOk.setOnClickListener(v -> finish());

        blockedList = new ArrayList<>();
        messagesRef = FirebaseDatabase.getInstance().getReference().child("Blacklist");

        // getDisplayLanguage() names the language in the device's own locale, so this matches only
        // when the device runs in Arabic. Arabic devices use their stored random room; all others
        // share "Chat Foreign Room (0)".
        if (getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase().equals("العربية")) {
            chatRoomRef = FirebaseDatabase.getInstance().getReference().child("Learn English Language").child("All Chats").child("Chat Rooms").child("Chat Room (" + randomRoom + ")");
        } else {
            chatRoomRef = FirebaseDatabase.getInstance().getReference().child("Learn English Language").child("All Chats").child("Chat Foreign Rooms").child("Chat Foreign Room (0)");
        }

        // Added and changed children both go through appendMessages, so an edited message shows up
        // as new rows rather than replacing the old ones. Each event also re-reads the blacklist
        // once.
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                HChatArabicActivity.appendMessages(HChatArabicActivity.this, dataSnapshot);
                messagesRef.addListenerForSingleValueEvent(new BlacklistListener(HChatArabicActivity.this));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("CHAT_ARABIC_TAG", error.getMessage());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                HChatArabicActivity.appendMessages(HChatArabicActivity.this, dataSnapshot);
                messagesRef.addListenerForSingleValueEvent(new BlacklistListener(HChatArabicActivity.this));
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }
        };
        chatRoomRef.addChildEventListener(childEventListener);

        // The adapter gets the same list objects that appendMessages fills, so
        // notifyDataSetChanged there is enough to show new rows. Listener callbacks are delivered
        // on the main thread after onCreate returns, so the adapter exists when appendMessages
        // casts it.
        final MessageAdapter adapter = new MessageAdapter(senderNames, answers, messageTexts);
        listView.setAdapter(adapter);
        listView.setSelection(senderNames.size());

        Button adInfo = findViewById(R.id.chat_arabic_ad);
        adInfo.setOnClickListener(new ChatAdClickListener(this));

        Button cancelAnswer = findViewById(R.id.chat_arabic_cancel_answer);
        cancelAnswer.setOnClickListener(new CancelAnswerClickListener(this));

        sendButton.setOnClickListener(new SendMessageClickListener(this));

        Button back = findViewById(R.id.chat_arabic_back);
        back.setOnClickListener(v -> onBackPressed());

        listView.setOnItemClickListener(new ChatItemClickListener(HChatArabicActivity.this));

        listView.setOnItemLongClickListener(new ChatItemLongClickListener(HChatArabicActivity.this, noticeOk));
    }

    /**
     * Shows one row per message. The count comes from messages, and getView also reads the
     * activity's senderIds at the same position, which holds because the parallel lists always
     * grow and shrink together.
     */
    public final class MessageAdapter extends BaseAdapter {

        public final ArrayList<String> senders, replies, messages;

        public MessageAdapter(ArrayList<String> senders, ArrayList<String> replies, ArrayList<String> messages) {
            this.senders = senders;
            this.replies = replies;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call, and convertView is not used.
            View rowView = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linear = rowView.findViewById(R.id.design_chat_linear);
            LinearLayout container = rowView.findViewById(R.id.design_chat_container);
            TextView name = rowView.findViewById(R.id.design_chat_name);
            TextView answer = rowView.findViewById(R.id.design_chat_answer);
            TextView divider = rowView.findViewById(R.id.design_chat_divider);
            TextView message = rowView.findViewById(R.id.design_chat_message);

            name.setText(senders.get(position));
            message.setText(messages.get(position));
            // A single space means "no reply"; sendMessage gets that value for join and leave
            // notices, so those rows hide the reply block.
            if (!replies.get(position).equals(" ")) {
                answer.setText(replies.get(position));
                answer.setVisibility(View.VISIBLE);
            } else {
                answer.setVisibility(View.GONE);
            }
            // Rows whose sender id matches this device's androidId sit at the end with the second
            // color set; all other rows sit at the start.
            if (!senderIds.get(position).equals(androidId)) {
                linear.setGravity(Gravity.START);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                container.setBackgroundResource(R.drawable.design_input_row_one);
            } else {
                linear.setGravity(Gravity.END);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark4));
                divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark4));
                container.setBackgroundResource(R.drawable.design_input_row_two);
            }
            return rowView;
        }
    }

    /**
     * Returns true when word does not appear as a whole word in s. The word is placed into the
     * regex as is, between \b anchors. For example, "the" inside "there" has no boundary after it,
     * so notContainsWord("hello there", "the") returns true.
     */
    public static boolean notContainsWord(String s, String word) {
        Pattern p = Pattern.compile("\\b" + word + "\\b");
        Matcher m = p.matcher(s);
        return !m.find();
    }

    /**
     * Does nothing unless this device's id is in blockedList. When it is, it swaps the chat for
     * the block layout, hides the keyboard, records "Chat BLOCKED", resets both stored usernames
     * to their unknown-user placeholders, shows a notice and finishes the activity.
     */
    public final void checkBlocked() {
        if (blockedList.contains(androidId)) {
            chatLayout.setVisibility(View.GONE);
            blockLayout.setVisibility(View.VISIBLE);

            View v = findViewById(android.R.id.content);
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED", true);
            editor.putString("English_Username", "Unknown User:");
            editor.putString("Arab_Username", "مستخدم غير معروف:");
            editor.apply();

            notifier.longMessage(getString(R.string.chat_blocked_1) + "\n" + getString(R.string.chat_blocked_2));

            finish();
        }
    }

    /**
     * Writes one message as a new child under a push() key, which sorts in time order, with the
     * five fields appendMessages expects.
     */
    public final void sendMessage(String answer, String userMessage) {
        HashMap<String, Object> push_id = new HashMap<>();
        String ref = chatRoomRef.push().getKey();
        chatRoomRef.updateChildren(push_id);
        DatabaseReference pushRef = chatRoomRef.child(ref);
        HashMap<String, Object> usersMap = new HashMap<>();
        usersMap.put("use", arabicUsername);
        usersMap.put("ans", answer);
        usersMap.put("msg", userMessage);
        usersMap.put("idd", androidId);
        // Every reader of the room gets the whole message, so the account's mail and name stay
        // out of it; the blank keeps the five children that the readers step through.
        usersMap.put("gog", " ");
        pushRef.updateChildren(usersMap);
    }

    @SuppressLint("SetTextI18n")
    public final void saveMessagesCount(int messages_count) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putInt("MessagesCount", messages_count);
        editor.apply();

        messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        if (messagesCount != 0) {
            yourMessagesText.setText(getString(R.string.chat_your_messages) + " " + messagesCount);
        } else {
            yourMessagesText.setText(R.string.chat_no_messages_description);
        }
    }

    @Override
    public final void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        Log.i("CHAT_ARABIC_TAG", "onUserEarnedReward");
        saveMessagesCount(messagesCount + 20);

        if (informationLayout.getVisibility() == View.VISIBLE) {
            informationLayout.setVisibility(View.GONE);
            infoVisibleCount = 0;
        }
        messageInput.setHint(R.string.chat_hint_arabic);
        messageInput.setEnabled(true);
        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onBackPressed() {
        final Dialog dialog = new Dialog(HChatArabicActivity.this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = dialog.findViewById(R.id.dialog_base_message);
        Button textYes = dialog.findViewById(R.id.dialog_base_ok);
        Button textNo = dialog.findViewById(R.id.dialog_base_no);
        textMessage.setText(R.string.chat_exit_chat);
        dialog.show();
        textYes.setOnClickListener(new ExitConfirmClickListener(HChatArabicActivity.this, dialog));
        textNo.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The info item flips the panel based on infoVisibleCount rather than the view's current
        // visibility.
        if (item.getItemId() == R.id.menu_chat_information) {
            if (infoVisibleCount == 0) {
                informationLayout.setVisibility(View.VISIBLE);
                infoVisibleCount++;
            } else {
                informationLayout.setVisibility(View.GONE);
                infoVisibleCount = 0;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads) {
            String message;
            if (notifier.isConnected()) {
                if (rewardedAd != null) {
                    final Dialog dialog = new Dialog(HChatArabicActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView textTitle = dialog.findViewById(R.id.dialog_base_title);
                    TextView textMessage = dialog.findViewById(R.id.dialog_base_message);
                    Button textOk = dialog.findViewById(R.id.dialog_base_ok);
                    Button textNo = dialog.findViewById(R.id.dialog_base_no);
                    textTitle.setText(getString(R.string.chat_reward_title));
                    textMessage.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();

                    textOk.setOnClickListener(new RewardedAdClickListener(this, dialog));
                    textNo.setOnClickListener(v -> dialog.dismiss());
                    return true;
                } else if (rewardedInterstitialAd != null) {
                    final Dialog dialog = new Dialog(HChatArabicActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView textTitle = dialog.findViewById(R.id.dialog_base_title);
                    TextView textMessage = dialog.findViewById(R.id.dialog_base_message);
                    Button textOk = dialog.findViewById(R.id.dialog_base_ok);
                    Button textNo = dialog.findViewById(R.id.dialog_base_no);
                    textTitle.setText(getString(R.string.chat_no_reward));
                    textMessage.setText(getString(R.string.chat_ad_description));
                    dialog.show();

                    textOk.setOnClickListener(new RewardedInterstitialClickListener(this, dialog));
                    textNo.setOnClickListener(v -> dialog.dismiss());
                    return true;
                } else {
                    // With no ad ready, a free 10 sends is granted only below 10 remaining. For
                    // example, 3 becomes 13 and a notice is shown. At 10 or more the method
                    // returns with no message.
                    messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (messagesCount < 10) {
                        messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        saveMessagesCount(messagesCount + 10);
                        if (informationLayout.getVisibility() == View.VISIBLE) {
                            informationLayout.setVisibility(View.GONE);
                            infoVisibleCount = 0;
                        }
                        messageInput.setHint(R.string.chat_hint_arabic);
                        messageInput.setEnabled(true);
                        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        message = getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_data_2);
                    } else {
                        return true;
                    }
                }
            } else {
                message = getString(R.string.base_net);
            }
            notifier.longMessage(message);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        sendButton.setBackgroundResource(R.drawable.design_button_one);
        sendButton.setEnabled(true);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The join notice is posted only for a named user and only while "ARABIC_CHAT_START" is
        // still true; after the first send the flag is stored as false, and this code never sets
        // it back.
        if (!arabicUsername.equals("مستخدم غير معروف:")) {
            SharedPreferences prefs = getSharedPreferences("LearnEnglishFirst", MODE_PRIVATE);
            if (prefs.getBoolean("ARABIC_CHAT_START", true)) {
                sendMessage(" ", getString(R.string.chat_join_arabic));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ARABIC_CHAT_START", false);
                editor.apply();
            }
        }
        // Runs on every start, so a blocked device is sent away each time the screen becomes
        // visible, as long as blockedList already holds its id.
        checkBlocked();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Leaving works like joining: one leave notice under "ARABIC_CHAT_STOP", then the flag
        // stays false.
        if (!arabicUsername.equals("مستخدم غير معروف:")) {
            SharedPreferences prefs = getSharedPreferences("LearnEnglishFirst", MODE_PRIVATE);
            if (prefs.getBoolean("ARABIC_CHAT_STOP", true)) {
                sendMessage(" ", getString(R.string.chat_left_arabic));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ARABIC_CHAT_STOP", false);
                editor.apply();
            }
        }
        // Drops any pending send-button restore so it cannot run after the screen stops; onRestart
        // re-enables the button instead.
        handler.removeCallbacks(hideSendRunnable);
    }

    @Override
    public TextView answerView() {
        return answerText;
    }

    @Override
    public View answerLayout() {
        return answerLayout;
    }

    @Override
    public EditText messageInput() {
        return messageInput;
    }

    @Override
    public View sendButton() {
        return sendButton;
    }

    @Override
    public Handler handler() {
        return handler;
    }

    @Override
    public Runnable restoreSendButton() {
        return hideSendRunnable;
    }

    @Override
    public int messagesCount() {
        return messagesCount;
    }

    @Override
    public String deviceId() {
        return androidId;
    }

    @Override
    public ArrayList<String> ignoredIds() {
        return ignoredIds;
    }

    @Override
    public List<ArrayList<String>> messageLists() {
        return Arrays.asList(senderNames, answers, messageTexts, senderIds);
    }

    @Override
    public ArrayList<String> blockedIds() {
        return blockedList;
    }

    @Override
    public Dialog noticeDialog() {
        return noticeDialog;
    }

    @Override
    public InterstitialAd interstitialAd() {
        return interstitialAd;
    }

    @Override
    public void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    @Override
    public RewardedAd rewardedAd() {
        return rewardedAd;
    }

    @Override
    public void setRewardedAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    @Override
    public RewardedInterstitialAd rewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    @Override
    public void setRewardedInterstitialAd(RewardedInterstitialAd ad) {
        rewardedInterstitialAd = ad;
    }
}
