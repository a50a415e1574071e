/*
 * Runs a chat room screen backed by Firebase Realtime Database. onCreate picks the room, attaches
 * a child listener that feeds appendMessages, and binds ChatAdapter to four parallel lists (names,
 * answers, messages, senderIds) holding one entry per shown message. Users whose display language
 * is Arabic go to one of five numbered training rooms, chosen once and kept in preferences;
 * everyone else shares one foreign room. A message allowance is kept under "MessagesCount"
 * (default 50) and raised by rewarded ads or a small free grant. After each incoming message the
 * blacklist node is read, and blockIfBlacklisted closes the screen when this device's id is
 * listed. The helper listeners reach views, lists, handler and ads only through the ChatScreen
 * accessors at the end.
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

public class IChatOtherActivity extends AppCompatActivity implements ChatScreen
{
    /**
     * Zero used in three roles: the "hidden" value of infoShownState, the starting value of
     * messagesCount, and the flags argument passed to hideSoftInputFromWindow.
     */
    public static final int DEFAULT_FLAG = 0;
    public String rawName;
    public String rawEmail;
    /**
     * Both stay "Default" unless a signed-in Google account supplies them, and a stored
     * "user_mail" other than the placeholder then overrides the email; neither value goes into
     * sent messages.
     */
    public String accountName = "Default" , accountEmail = "Default";
    public ZipBaseClass alertHelper;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Tracks the information panel for the menu toggle: 0 means hidden, and it goes to 1 when the
     * panel is shown. Every place that changes the panel's visibility also updates this so the
     * toggle stays in step.
     */
    public int infoShownState = DEFAULT_FLAG;
    /**
     * Cached copy of the "MessagesCount" preference. setMessagesCount rewrites it from the stored
     * value after every save.
     */
    public int messagesCount = DEFAULT_FLAG;
    /**
     * Created empty in onCreate and exposed through blockedIds(); blockIfBlacklisted checks this
     * device's id against it.
     */
    public ArrayList<String> blacklistedIds;
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.i_chat_other_activity);

        // 10 is a sentinel outside the 0..4 range that nextInt(5) returns, so a room number is
        // drawn only on the first run and kept. Example: the first run draws 3, and every later
        // run reads 3 and joins "Training Room (3)".
        if (getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("Chat Random",10) == 10)
        {
            int random = new Random().nextInt(5);
            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putInt("Chat Random" ,  random);
            editor.apply();
        }
        // Read back after the write. apply() updates the in-memory preferences at once, so this
        // sees the number just drawn on a first run.
        int random = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("Chat Random",10);

        // Identifies this device in the room: it is written as each message's "idd", decides which
        // rows ChatAdapter styles as our own, and is what the blacklist is matched against.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null)
        {
            accountName = account.getDisplayName();
            accountEmail = account.getEmail();
        }
        String getEmail = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("user_mail","default@gmail.com");
        if (!getEmail.equals("default@gmail.com")) accountEmail = getEmail;

        alertHelper = new ZipBaseClass(getApplicationContext());
        // Built once here and kept in waitDialog; touching outside it cannot dismiss it.
        waitDialog = new Dialog(this);
        waitDialog.setContentView(R.layout.private_dialog_wait);
        waitDialog.setCanceledOnTouchOutside(false);
        Toolbar mToolbar = findViewById(R.id.chat_other_toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.main_chat_other));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        messageList = findViewById(R.id.chat_other_list);
        messageInput = findViewById(R.id.chat_other_message);
        answerView = findViewById(R.id.chat_other_answer);
        answerLayout = findViewById(R.id.chat_other_layout_answer);
        informationLayout = findViewById(R.id.chat_other_linear_information);
        chatLayout = findViewById(R.id.chat_other_layout_chat);
        blockLayout = findViewById(R.id.chat_other_layout_block);
        yourMessagesView = findViewById(R.id.chat_other_your_messages);
        sendButton = findViewById(R.id.chat_other_btn_send);
        SharedPreferences firstPref = getSharedPreferences("LearnEnglishFirst", MODE_PRIVATE);
        // The advice notice appears only on the first visit. The flag is cleared right after
        // show(), so it is not shown again even if the app closes before the user taps the button.
        if (firstPref.getBoolean("CHAT_INVITATION",true))
        {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_notice);
            dialog.setCanceledOnTouchOutside(false);
            TextView title = dialog.findViewById(R.id.dialog_notice_title);
            TextView message = dialog.findViewById(R.id.dialog_notice_message);
            Button dismiss = dialog.findViewById(R.id.dialog_notice_button);
            title.setText(R.string.base_notice);
            message.setText(R.string.chat_advice_message);
            dismiss.setText(R.string.base_done);
            dismiss.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
            SharedPreferences.Editor editor = firstPref.edit();
            editor.putBoolean("CHAT_INVITATION" , false);
            editor.apply();
        }

        // "Unknown User:" is the exact placeholder onStart and onStop compare against to skip join
        // and leave announcements; blockIfBlacklisted writes the same string back.
        otherUsername = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("English_Username","Unknown User:");
        messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount" , 50);
        // A count of 0 disables the input and opens the information panel. Any other value,
        // including the default 50 for a new install, shows the count and enables typing.
        if (messagesCount != 0)
        {
            yourMessagesView.setText(getString(R.string.chat_your_messages)+ " " +messagesCount);
            if (informationLayout.getVisibility() == View.VISIBLE)
            {
                informationLayout.setVisibility(View.GONE);
                infoShownState = DEFAULT_FLAG;
            }
            messageInput.setHint(R.string.change_chat_hint_other);
            messageInput.setEnabled(true);
        } else {
            if (informationLayout.getVisibility() == View.GONE)
            {
                informationLayout.setVisibility(View.VISIBLE);
                infoShownState = infoShownState + 1;
            }
            messageInput.setHint(R.string.chat_no_messages_button);
            yourMessagesView.setText(R.string.chat_no_messages_description);
            messageInput.setEnabled(false);
        }
        // The SDK is initialized before the three loads below. Each load listener receives this
        // activity, whose setters near the end of the class hold a loaded ad; until then the
        // fields stay null and the ads menu falls through to its free grant.
        MobileAds.initialize(this, initializationStatus -> { });

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial),
                interstitialRequest, new InterstitialLoadListener(this));

        AdRequest rewardedInterstitialRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, getString(R.string.admob_interstitial_reward),
                rewardedInterstitialRequest, new RewardedInterstitialLoadListener(this));

        AdRequest rewardedRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.admob_reward),
                rewardedRequest, new RewardedLoadListener(this));

        // Used together with restoreSendButtonTask; onStop removes any pending run of that task
        // from this handler.
        handler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        noticeDialog = new Dialog(this);
        noticeDialog.setContentView(R.layout.private_dialog_notice);
        noticeDialog.setCanceledOnTouchOutside(false);
        Button noticeDismiss = noticeDialog.findViewById(R.id.dialog_notice_button);
        // Tapping this dialog's button closes the whole activity. The same button is also handed
        // to the long-click listener.
        noticeDismiss.setOnClickListener(v -> finish());

        // Created before the chat listener is attached, because every incoming message starts a
        // blacklist read that uses this activity.
        blacklistedIds = new ArrayList<>();
        blacklistRef = FirebaseDatabase.getInstance().getReference().child("Blacklist");

        DatabaseReference rootRef;
        String channelName;
        // The room is chosen by the locale's display language: Arabic goes to one of the five
        // numbered training rooms (using random from above), and every other language goes to the
        // single room 0 under a separate parent node.
        if (getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase().equals("العربية"))
        {
            rootRef = FirebaseDatabase.getInstance().getReference().child("Learn English Language").child("All Chats").child("Training Rooms");
            channelName = "Training Room ("+random+")";
        } else {
            rootRef = FirebaseDatabase.getInstance().getReference().child("Learn English Language").child("All Chats").child("Training Foreign Rooms");
            channelName = "Training Foreign Room (0)";
        }

        chatRef = rootRef.child(channelName);

        // Firebase calls onChildAdded once for each message already in the room when the listener
        // is attached, then once for each new one. A changed message is appended again as a new
        // row, and the earlier row stays. Each of the two callbacks also re-reads the blacklist.
        ChildEventListener changesEvent = new ChildEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) { Log.d("CHAT_OTHER_TAG",  error.getMessage()); }
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                appendMessages(IChatOtherActivity.this, snapshot);
                blacklistRef.addListenerForSingleValueEvent(new BlacklistListener(IChatOtherActivity.this));
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                appendMessages(IChatOtherActivity.this, snapshot);
                blacklistRef.addListenerForSingleValueEvent(new BlacklistListener(IChatOtherActivity.this));
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) { }
        };
        chatRef.addChildEventListener(changesEvent);

        // The adapter holds the same list objects that appendMessages fills, so a
        // notifyDataSetChanged call is enough to show new rows.
        ChatAdapter chatAdapter = new ChatAdapter(names, answers, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(names.size());

        Button adInfo = findViewById(R.id.chat_other_ad);
        adInfo.setOnClickListener(new ChatAdClickListener(this));

        Button cancelAnswer = findViewById(R.id.chat_other_cancel_answer);
        cancelAnswer.setOnClickListener(new CancelAnswerClickListener(this));

        sendButton.setOnClickListener(new SendMessageClickListener(this));

        Button back = findViewById(R.id.chat_other_back);
        back.setOnClickListener(v -> onBackPressed());

        messageList.setOnItemClickListener(new ChatItemClickListener(this));

        messageList.setOnItemLongClickListener(new ChatItemLongClickListener(this, noticeDismiss));
    }

    /**
     * Runs from onStart and, through checkBlocked(), from the helpers. When the device id is
     * listed, it swaps the chat for the block layout and hides the keyboard. It stores "Chat
     * BLOCKED" and resets both usernames to their placeholders, which also stops later join and
     * leave announcements. Then it shows the notice and finishes.
     */
    public final void blockIfBlacklisted()
    {
        if (blacklistedIds.contains(deviceId))
        {
            chatLayout.setVisibility(View.GONE);
            blockLayout.setVisibility(View.VISIBLE);
            // The keyboard is closed through the content view's window token, so it hides
            // whichever field holds the focus.
            View currentFocusedView = findViewById(android.R.id.content);
            if (currentFocusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), DEFAULT_FLAG);
            }
            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED" , true);
            editor.putString("English_Username","Unknown User:");
            editor.putString("Arab_Username","مستخدم غير معروف:");
            editor.apply();
            alertHelper.longMessage(getString(R.string.chat_blocked_1) + '\n' + getString(R.string.chat_blocked_2));
            finish();
        }
    }
    public ListView messageList;
    public TextView answerView, yourMessagesView;
    public LinearLayout answerLayout, informationLayout, chatLayout, blockLayout;
    public EditText messageInput;
    public FrameLayout sendButton;
    public String otherUsername;

    public DatabaseReference chatRef, blacklistRef;
    /**
     * names, answers, messages and senderIds are parallel: index i in each describes the same
     * message. Every add and clear touches all four together so the adapter's lookups by position
     * stay aligned.
     */
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<String> answers = new ArrayList<>();
    public final ArrayList<String> messages = new ArrayList<>();
    /**
     * Sender ids whose incoming messages are skipped by appendMessages; the helpers reach it
     * through ignoredIds().
     */
    public final ArrayList<String> ignoredIds = new ArrayList<>();
    /**
     * Keeps "default" only until onCreate reads ANDROID_ID.
     */
    public String deviceId = "default";
    public final ArrayList<String> senderIds = new ArrayList<>();

    /**
     * Receives one message node and reads its children five at a time, in the fixed order the keys
     * sort in, so each message must have exactly five children or next() throws. After adding each
     * message it refreshes the list and scrolls to the last row.
     */
    public static void appendMessages(IChatOtherActivity activity, DataSnapshot snapshot)
    {
        // children of a message arrive in key order: ans, gog, idd, msg, use
        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
        while (iterator.hasNext())
        {
            // The first child, "ans", is the quoted text; a single space means nothing is quoted.
            String userAns = (String) iterator.next().getValue();

            // Read only to move the iterator past "gog" so the next three reads line up.
            String userAccount = (String) iterator.next().getValue(); // not shown in the list

            String idd = (String) iterator.next().getValue();
            String userMsg = (String) iterator.next().getValue();

            String userName = (String) iterator.next().getValue();

            // A message from an ignored sender is skipped in all four lists at once, which keeps
            // them aligned.
            if (!activity.ignoredIds.contains(idd))
            {
                activity.messages.add(userMsg);
                activity.answers.add(userAns);
                activity.names.add(userName);
                activity.senderIds.add(idd);
            }

            ((BaseAdapter) activity.messageList.getAdapter()).notifyDataSetChanged();
            // names.size() is one past the last row, which scrolls the list to its end.
            activity.messageList.setSelection(activity.names.size());
        }
        // Caps the local history. Example: with 149 rows, the next message makes 150, so all four
        // lists are emptied and the screen starts blank. The room itself is then read once by
        // ClearRoomListener.
        if (activity.names.size() >= 150)
        {
            activity.names.clear();
            activity.answers.clear();
            activity.messages.clear();
            activity.senderIds.clear();
            ((BaseAdapter) activity.messageList.getAdapter()).notifyDataSetChanged();
            activity.chatRef.addListenerForSingleValueEvent(new ClearRoomListener());
        }
    }

    /**
     * A completed rewarded ad adds 20 to the stored allowance (for example 0 becomes 20), then
     * hides the information panel, re-enables the input and asks for the keyboard.
     */
    @Override
    public final void onUserEarnedReward(@NonNull RewardItem rewardItem)
    {
        Log.i("CHAT_OTHER_TAG","onUserEarnedReward");
        setMessagesCount(messagesCount + 20);
        if (informationLayout.getVisibility() == View.VISIBLE)
        {
            informationLayout.setVisibility(View.GONE);
            infoShownState = DEFAULT_FLAG;
        }
        messageInput.setHint(R.string.chat_hint_arabic);
        messageInput.setEnabled(true);
        inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A non-static inner class, so getView can read the activity's senderIds and deviceId
     * alongside the three lists passed in. All four must have the same length as messages, which
     * getCount uses.
     */
    public final class ChatAdapter extends BaseAdapter
    {
        public final ArrayList<String> names, answers, messages;

        public ChatAdapter(ArrayList<String> names, ArrayList<String> answers, ArrayList<String> messages)
        {
            this.names = names;
            this.answers = answers;
            this.messages = messages;
        }

        @Override
        public final int getCount() { return messages.size(); }
        @Override
        public final Object getItem(int pos) { return messages.get(pos); }
        @Override
        public final long getItemId(int pos) { return pos; }

        @SuppressLint("SetTextI18n")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is never reused.
            @SuppressLint("ViewHolder") View view = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linearLayout = view.findViewById(R.id.design_chat_linear);
            LinearLayout container = view.findViewById(R.id.design_chat_container);
            TextView name = view.findViewById(R.id.design_chat_name);
            TextView answer = view.findViewById(R.id.design_chat_answer);
            TextView line = view.findViewById(R.id.design_chat_divider);
            TextView message = view.findViewById(R.id.design_chat_message);
            name.setText(names.get(position));
            message.setText(messages.get(position));
            // " " is the marker for no answer, for example the join and leave messages sent from
            // onStart and onStop, so the answer line is hidden for those rows.
            if (!answers.get(position).equals(" "))
            {
                answer.setText(answers.get(position));
                answer.setVisibility(View.VISIBLE);
            } else answer.setVisibility(View.GONE);
            // Rows sent from this device are placed at the end with the second colour and
            // background; rows from any other sender are placed at the start with the first.
            if (!senderIds.get(position).equals(deviceId))
            {
                linearLayout.setGravity(Gravity.START);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                line.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                container.setBackgroundResource(R.drawable.design_input_row_one);
            }else {
                linearLayout.setGravity(Gravity.END);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark4));
                line.setBackgroundColor(getResources().getColor(R.color.BaseColorDark4));
                container.setBackgroundResource(R.drawable.design_input_row_two);

            }
            return view;
        }
    }

    /**
     * Writes one message as a new child under a push() key. These keys sort by creation time, so
     * onChildAdded delivers messages in send order. The sender's own message reaches the screen
     * only through that listener, not by a local add.
     */
    public final void sendChatMessage(String answer, String message)
    {
        HashMap<String, Object> timestamp = new HashMap<>();
        String timeID = chatRef.push().getKey();
        chatRef.updateChildren(timestamp);
        DatabaseReference messageRef = chatRef.child(timeID);

        HashMap<String, Object> messageValue = new HashMap<>();
        messageValue.put("use", otherUsername);
        messageValue.put("ans", answer);
        messageValue.put("msg", message);
        messageValue.put("idd", deviceId);
        // Every reader of the room gets the whole message, so the account's mail and name stay
        // out of it; the blank keeps the five children that the readers step through.
        messageValue.put("gog", " ");
        // All five children are written in a single updateChildren call, so readers normally see
        // the message with its full set of children.
        messageRef.updateChildren(messageValue);
    }

    /**
     * Restores the send button's normal look and enables it. Helpers reach it through
     * restoreSendButton() and handler(), and onStop removes any pending run.
     */
    public final Runnable restoreSendButtonTask = new Runnable() {
        @Override
        public void run() {
            sendButton.setBackgroundResource(R.drawable.design_button_one);
            sendButton.setEnabled(true);
        }
    };


    public Dialog noticeDialog, waitDialog;
    public Handler handler;
    public InputMethodManager inputMethodManager;
    /**
     * super is not called, so the back key only opens the exit confirmation.
     * ExitConfirmClickListener decides what confirming does. The toolbar back button and the home
     * item also land here.
     */
    @Override
    public final void onBackPressed()
    {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);
        TextView message = dialog.findViewById(R.id.dialog_base_message);
        Button ok = dialog.findViewById(R.id.dialog_base_ok);
        Button no = dialog.findViewById(R.id.dialog_base_no);
        message.setText(R.string.chat_exit_training);
        dialog.show();
        ok.setOnClickListener(new ExitConfirmClickListener(this, dialog));
        no.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * The information item toggles the panel from infoShownState rather than from the view's
     * visibility. The ads item offers a rewarded ad first, then a rewarded interstitial, each
     * behind a confirmation dialog. With neither loaded it grants 10 free messages, but only when
     * fewer than 10 remain. Offline it shows the network notice instead.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_chat_information)
        {
            if (infoShownState == DEFAULT_FLAG)
            {
                informationLayout.setVisibility(View.VISIBLE);
                infoShownState = infoShownState + 1;
            } else {
                informationLayout.setVisibility(View.GONE);
                infoShownState = DEFAULT_FLAG;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads)
        {
            String message;
            if (alertHelper.isConnected())
            {

                if (rewardedAd != null)
                {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView title = dialog.findViewById(R.id.dialog_base_title);
                    TextView message2 = dialog.findViewById(R.id.dialog_base_message);
                    Button ok = dialog.findViewById(R.id.dialog_base_ok);
                    Button no = dialog.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_reward_title));
                    message2.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();
                    ok.setOnClickListener(new RewardedAdClickListener(this, dialog));
                    no.setOnClickListener(v -> dialog.dismiss());
                    return true;
                } else if (rewardedInterstitialAd != null)
                {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView title = dialog.findViewById(R.id.dialog_base_title);
                    TextView message2 = dialog.findViewById(R.id.dialog_base_message);
                    Button ok = dialog.findViewById(R.id.dialog_base_ok);
                    Button no = dialog.findViewById(R.id.dialog_base_no);
                    title.setText(getString(R.string.chat_no_reward));
                    message2.setText(getString(R.string.chat_ad_description));
                    dialog.show();
                    ok.setOnClickListener(new RewardedInterstitialClickListener(this, dialog));
                    no.setOnClickListener(v -> dialog.dismiss());
                    return true;
                }
                // Re-reads the stored count so the check uses the saved value rather than the
                // cached field.
                messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE)
                        .getInt("MessagesCount" , 50);
                // Example: 4 left gives 14 and shows the no-ads notice. With 10 or more left the
                // handler returns true and shows nothing.
                if (messagesCount < 10)
                {
                    messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE)
                            .getInt("MessagesCount" , 50) + 10;
                    setMessagesCount(messagesCount);
                    if (informationLayout.getVisibility() == View.VISIBLE)
                    {
                        informationLayout.setVisibility(View.GONE);
                        infoShownState = DEFAULT_FLAG;
                    }
                    messageInput.setHint(R.string.chat_hint_arabic);
                    messageInput.setEnabled(true);
                    inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                    message = getString(R.string.chat_no_ads_1) + '\n' + getString(R.string.chat_no_ads_2) + '\n' + getString(R.string.base_data_2);
                } else return true;
            } else message = getString(R.string.base_net);
            alertHelper.longMessage(message);
        } else if (item.getItemId() == android.R.id.home) { onBackPressed(); }
        return true;
    }

    /**
     * Saves the count, reloads messagesCount from preferences, and updates the label: 0 shows the
     * no-messages text. Input enabling and the hint are left to the callers.
     */
    @SuppressLint("SetTextI18n")
    public final void setMessagesCount(int count)
    {
        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putInt("MessagesCount" , count);
        editor.apply();
        messagesCount = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getInt("MessagesCount" , 50);
        if (messagesCount != 0)
            yourMessagesView.setText(getString(R.string.chat_your_messages)+ " " + messagesCount);
        else yourMessagesView.setText(R.string.chat_no_messages_description);
    }

    /**
     * onStop drops any pending restoreSendButtonTask, so a send button left disabled would stay
     * that way. This restores it when the screen comes back.
     */
    @Override
    public final void onRestart()
    {
        super.onRestart();
        sendButton.setBackgroundResource(R.drawable.design_button_one);
        sendButton.setEnabled(true);
    }

    /**
     * Announces joining only once per install (the "OTHER_CHAT_START" flag), and only for a user
     * with a name. The blacklist check runs on every start against whatever ids are in the list at
     * that moment.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        if (!otherUsername.equals("Unknown User:"))
        {
            SharedPreferences firstPref = getSharedPreferences("LearnEnglishFirst", MODE_PRIVATE);
            if (firstPref.getBoolean("OTHER_CHAT_START" , true))
            {
                sendChatMessage(" " , getString(R.string.change_chat_join_other));
                SharedPreferences.Editor editor = firstPref.edit();
                editor.putBoolean("OTHER_CHAT_START" , false);
                editor.apply();
            }
        }
        blockIfBlacklisted();
    }

    /**
     * Announces leaving only once per install (the "OTHER_CHAT_STOP" flag), again skipped for the
     * placeholder name. It then removes the pending button-restore task.
     */
    @Override
    public final void onStop()
    {
        super.onStop();
        if (!otherUsername.equals("Unknown User:"))
        {
            SharedPreferences firstPref = getSharedPreferences("LearnEnglishFirst", MODE_PRIVATE);
            if (firstPref.getBoolean("OTHER_CHAT_STOP" , true))
            {
                sendChatMessage(" " , getString(R.string.change_chat_left_other));
                SharedPreferences.Editor editor = firstPref.edit();
                editor.putBoolean("OTHER_CHAT_STOP" , false);
                editor.apply();
            }
        }
        handler.removeCallbacks(restoreSendButtonTask);
    }

    @Override
    public TextView answerView()
    {
        return answerView;
    }

    @Override
    public View answerLayout()
    {
        return answerLayout;
    }

    @Override
    public EditText messageInput()
    {
        return messageInput;
    }

    @Override
    public View sendButton()
    {
        return sendButton;
    }

    @Override
    public Handler handler()
    {
        return handler;
    }

    @Override
    public Runnable restoreSendButton()
    {
        return restoreSendButtonTask;
    }

    @Override
    public int messagesCount()
    {
        return messagesCount;
    }

    @Override
    public void saveMessagesCount(int count)
    {
        setMessagesCount(count);
    }

    @Override
    public void sendMessage(String answer, String message)
    {
        sendChatMessage(answer, message);
    }

    @Override
    public String deviceId()
    {
        return deviceId;
    }

    @Override
    public ArrayList<String> ignoredIds()
    {
        return ignoredIds;
    }

    /**
     * Returns the four parallel lists in the fixed order names, answers, messages, senderIds.
     * Callers index into this order, so it must stay aligned with the fields.
     */
    @Override
    public List<ArrayList<String>> messageLists()
    {
        return Arrays.asList(names, answers, messages, senderIds);
    }

    /**
     * Hands out the same list that blockIfBlacklisted reads, so ids added by a caller are seen by
     * the next check.
     */
    @Override
    public ArrayList<String> blockedIds()
    {
        return blacklistedIds;
    }

    @Override
    public void checkBlocked()
    {
        blockIfBlacklisted();
    }

    @Override
    public Dialog noticeDialog()
    {
        return noticeDialog;
    }

    @Override
    public InterstitialAd interstitialAd()
    {
        return interstitialAd;
    }

    /**
     * Holds the loaded interstitial. It is null until a load succeeds.
     */
    @Override
    public void setInterstitialAd(InterstitialAd ad)
    {
        interstitialAd = ad;
    }

    @Override
    public RewardedAd rewardedAd()
    {
        return rewardedAd;
    }

    /**
     * A non-null value here is what makes the ads menu offer the rewarded ad first.
     */
    @Override
    public void setRewardedAd(RewardedAd ad)
    {
        rewardedAd = ad;
    }

    @Override
    public RewardedInterstitialAd rewardedInterstitialAd()
    {
        return rewardedInterstitialAd;
    }

    /**
     * Used by the ads menu only when no rewarded ad is held.
     */
    @Override
    public void setRewardedInterstitialAd(RewardedInterstitialAd ad)
    {
        rewardedInterstitialAd = ad;
    }
}
