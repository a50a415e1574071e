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

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import common.c4_2;
import common.g4_2;
import common.h4_2;
import common.i4_2;
import common.j4_2;
import common.k4_2;
import common.l4_2;
import common.ConnectionHelper;
import common.m4_2;
import common.q4_2;
import common.r3_2;
import common.r_2;
import common.s4_2;
import common.s_2;
import common.t_2;
import common.u4_2;
import common.u_2;
import common.v4_2;
import common.y0_2;

import e.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o6.b_2$a;
import o6.h_2;
import o6.k_2;

import r3.n_2;

import u2.e_2;
import u2.m_2;

public class HChatArabicActivity extends g_2 implements m_2 {

    public InputMethodManager inputMethodManager;

    public EditText messageInput;
    public TextView yourMessagesText, answerText;
    public ListView listView;
    public FrameLayout sendButton;
    public LinearLayout answerLayout, informationLayout, chatLayout, blockLayout;

    public int messagesCount, infoVisibleCount = 0;
    public String arabicUsername, userName = "Default", userMail = "Default";

    public ArrayList<String> blockedList;

    public Dialog waitDialog, noticeDialog;
    public ConnectionHelper notifier;

    public final ArrayList<String> answers = new ArrayList<>();
    public final ArrayList<String> messageTexts = new ArrayList<>();
    public final ArrayList<String> senderNames = new ArrayList<>();
    public final ArrayList<String> senderIds = new ArrayList<>();
    public final ArrayList<String> ignoredIds = new ArrayList<>();

    public String androidId = "default";

    public h_2 messagesRef, chatRoomRef;

    public l3.a_2 rewardedAd;
    public m3.a_2 rewardedInterstitialAd;
    public e3.a_2 interstitialAd;

    public Handler handler;
    public final Runnable hideSendRunnable = new Runnable() {
        @Override
        public void run() {
            sendButton.setBackgroundResource(R.drawable.design_button_one);
            sendButton.setEnabled(true);
        }
    };

    public static void appendMessages(HChatArabicActivity activity, o6.c_2 dataSnapshot) {
        o6.b_2 children = dataSnapshot.c();
        b_2$a iterator = new b_2$a(children);
        while (iterator.hasNext()) {
            String answer = (String) ((o6.c_2) iterator.next()).d();
            String gog = (String) ((o6.c_2) iterator.next()).d();
            String userId = (String) ((o6.c_2) iterator.next()).d();
            String userMessage = (String) ((o6.c_2) iterator.next()).d();
            String userName = (String) ((o6.c_2) iterator.next()).d();
            if(!activity.ignoredIds.contains(userId)) {
                activity.answers.add(answer);
                activity.senderNames.add(userName);
                activity.messageTexts.add(userMessage);
                activity.senderIds.add(userId);
            }
            ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            activity.listView.setSelection(activity.senderNames.size());
        }
        if (activity.senderNames.size() >= 150) {
            activity.senderNames.clear();
            activity.answers.clear();
            activity.messageTexts.clear();
            activity.senderIds.clear();
            ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            activity.chatRoomRef.b(new v4_2());
        }
    }

    @Override
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_chat_arabic_activity);

        if (getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("Chat Random", 10) == 10) {
            int random = new Random().nextInt(5);
            SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).edit();
            editor.putInt("Chat Random", random);
            editor.apply();
        }
        int randomRoom = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("Chat Random", 10);

        @SuppressLint("HardwareIds")
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = android_id;

        n_2 n = n_2.a(HChatArabicActivity.this);
        GoogleSignInAccount g;
        synchronized (n) {
            g = n.b;
        }
        if (g != null) {
            userName = g.w;
            userMail = g.v;
        }

        String mailDefault = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        if (!mailDefault.equals("default@gmail.com")) {
            userMail = mailDefault;
        }

        notifier = new ConnectionHelper(getApplicationContext());

        waitDialog = new Dialog(HChatArabicActivity.this);
        waitDialog.setContentView(R.layout.private_dialog_wait);
        waitDialog.setCanceledOnTouchOutside(false);

        Toolbar toolbar = findViewById(R.id.chat_arabic_toolbar);
        y(toolbar);
        e.a_2 actionBar = x();
        Objects.requireNonNull(actionBar).o(getString(R.string.main_chat_arabic));
        e.a_2 actionBar2 = x();
        Objects.requireNonNull(actionBar2).m(true);

        listView = findViewById(R.id.chat_arabic_list);
        messageInput = findViewById(R.id.chat_arabic_message);
        answerText = findViewById(R.id.chat_arabic_answer);
        answerLayout = findViewById(R.id.chat_arabic_layout_answer);
        informationLayout = findViewById(R.id.chat_arabic_linear_information);
        chatLayout = findViewById(R.id.chat_layout_chat);
        blockLayout = findViewById(R.id.chat_arabic_layout_block);
        yourMessagesText = findViewById(R.id.chat_arabic_your_messages);
        sendButton = findViewById(R.id.chat_arabic_btn_send);

        arabicUsername = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getString("Arabic_Username", "مستخدم غير معروف:");
        messagesCount = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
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
        d.b_2.c(HChatArabicActivity.this, new k4_2());

        String rewardedInt = getString(R.string.admob_interstitial);
        e_2.a_2 adRequest1 = new e_2.a_2();
        e_2 addRequest1 = new e_2(adRequest1);
        e3.a_2.a(HChatArabicActivity.this, rewardedInt, addRequest1, new q4_2(this));

        String rewardedIntReward = getString(R.string.admob_interstitial_reward);
        e_2.a_2 adRequest2 = new e_2.a_2();
        e_2 addRequest2 = new e_2(adRequest2);
        m3.a_2.a(HChatArabicActivity.this, rewardedIntReward, addRequest2, new s4_2(this));

        String rewardedReward = getString(R.string.admob_reward);
        e_2.a_2 adRequest3 = new e_2.a_2();
        e_2 addRequest3 = new e_2(adRequest3);
        l3.a_2.a(HChatArabicActivity.this, rewardedReward, addRequest3, new u4_2(this));

        handler = new Handler();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        noticeDialog = new Dialog(HChatArabicActivity.this);
        noticeDialog.setContentView(R.layout.private_dialog_notice);
        noticeDialog.setCanceledOnTouchOutside(false);
        Button noticeOk = noticeDialog.findViewById(R.id.dialog_notice_button);
        noticeOk.setOnClickListener(new y0_2(2, this));

        blockedList = new ArrayList<>();
        messagesRef = k_2.a().b().c("Blacklist");

        if (getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase().equals("العربية")) {
            h_2 messagesExistence = k_2.a().b().c("Learn English Language").c("All Chats").c("Chat Rooms").c("Chat Room (" + randomRoom + ")");
            chatRoomRef = messagesExistence;
        } else {
            h_2 messagesExistence = k_2.a().b().c("Learn English Language").c("All Chats").c("Chat Foreign Rooms").c("Chat Foreign Room (" + 0 + ")");
            chatRoomRef = messagesExistence;
        }

        o6.a_2 childEventListener = new o6.a_2() {
            @Override
            public void b(o6.c_2 dataSnapshot) {
                HChatArabicActivity.appendMessages(HChatArabicActivity.this, dataSnapshot);
                messagesRef.b(new com.elviren.learnenglish.a_2(this));
            }

            @Override
            public void a(o6.d_2 error) {
                Log.d("CHAT_ARABIC_TAG", error.b);
            }

            @Override
            public void d(o6.c_2 dataSnapshot) {
                HChatArabicActivity.appendMessages(HChatArabicActivity.this, dataSnapshot);
                messagesRef.b(new com.elviren.learnenglish.b_2(this));
            }

            @Override
            public void c() {

            }

            @Override
            public void e() {

            }
        };
        chatRoomRef.a(new t6.a_2(chatRoomRef.a, childEventListener, new y6.k_2(chatRoomRef.b, chatRoomRef.c)));

        final MessageAdapter adapter = new MessageAdapter(senderNames, answers, messageTexts);
        listView.setAdapter(adapter);
        listView.setSelection(senderNames.size());

        Button adInfo = findViewById(R.id.chat_arabic_ad);
        adInfo.setOnClickListener(new r_2(this, 2));

        Button cancelAnswer = findViewById(R.id.chat_arabic_cancel_answer);
        cancelAnswer.setOnClickListener(new s_2(this,1));

        sendButton.setOnClickListener(new t_2(2, this));

        Button back = findViewById(R.id.chat_arabic_back);
        back.setOnClickListener(new u_2(this,1));

        listView.setOnItemClickListener(new l4_2(HChatArabicActivity.this));

        listView.setOnItemLongClickListener(new m4_2(HChatArabicActivity.this, noticeOk, randomRoom));
    }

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
            View rowView = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linear = rowView.findViewById(R.id.design_chat_linear);
            LinearLayout container = rowView.findViewById(R.id.design_chat_container);
            TextView name = rowView.findViewById(R.id.design_chat_name);
            TextView answer = rowView.findViewById(R.id.design_chat_answer);
            TextView divider = rowView.findViewById(R.id.design_chat_divider);
            TextView message = rowView.findViewById(R.id.design_chat_message);

            name.setText(senders.get(position));
            message.setText(messages.get(position));
            if (!replies.get(position).equals(" ")) {
                answer.setText(replies.get(position));
                answer.setVisibility(View.VISIBLE);
            } else {
                answer.setVisibility(View.GONE);
            }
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

    public static boolean notContainsWord(String s, String word) {
        Pattern p = Pattern.compile("\\b" + word + "\\b");
        Matcher m = p.matcher(s);
        return !m.find();
    }

    public final void checkBlocked() {
        if (blockedList.contains(androidId)) {
            chatLayout.setVisibility(View.GONE);
            blockLayout.setVisibility(View.VISIBLE);

            View v = findViewById(android.R.id.content);
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED", true);
            editor.putString("Other_Username", "Unknown User:");
            editor.putString("Arabic_Username", "مستخدم غير معروف:");
            editor.apply();

            notifier.showMessage(getString(R.string.chat_blocked_1) + "\n" + getString(R.string.chat_blocked_2));

            finish();
        }
    }

    public final void sendMessage(String gog, String userMessage) {
        HashMap<String, Object> push_id = new HashMap<>();
        String ref = chatRoomRef.e().d();
        chatRoomRef.g(push_id);
        h_2 pushRef = chatRoomRef.c(ref);
        HashMap<String, Object> usersMap = new HashMap<>();
        usersMap.put("use", arabicUsername);
        usersMap.put("ans", gog);
        usersMap.put("msg", userMessage);
        usersMap.put("idd", androidId);
        usersMap.put("gog", userMail + "\n" + userName);
        pushRef.g(usersMap);
    }

    @SuppressLint("SetTextI18n")
    public final void saveMessagesCount(int messages_count) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).edit();
        editor.putInt("MessagesCount", messages_count);
        editor.apply();

        messagesCount = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        if (messagesCount != 0) {
            yourMessagesText.setText(getString(R.string.chat_your_messages) + " " + messagesCount);
        } else {
            yourMessagesText.setText(R.string.chat_no_messages_description);
        }
    }

    @Override
    public final void g() {
        Log.i("CHAT_ARABIC_TAG", "onUserEarnedReward");
        saveMessagesCount(messagesCount + 20);

        if (informationLayout.getVisibility() == View.VISIBLE) {
            informationLayout.setVisibility(View.GONE);
            infoVisibleCount = 0;
        }
        messageInput.setHint(R.string.chat_hint_arabic);
        messageInput.setEnabled(true);
        inputMethodManager.showSoftInput(messageInput, 1);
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
        textYes.setOnClickListener(new i4_2(HChatArabicActivity.this, dialog));
        textNo.setOnClickListener(new j4_2(dialog,0));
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
        if (item.getItemId() == R.id.menu_chat_information) {
            if (infoVisibleCount == 0) {
                informationLayout.setVisibility(View.VISIBLE);
                infoVisibleCount++;
            } else {
                informationLayout.setVisibility(View.GONE);
                infoVisibleCount = 0;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads) {
            ConnectionHelper messenger;
            String messageId;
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

                    textOk.setOnClickListener(new r3_2(this, dialog, 0));
                    textNo.setOnClickListener(new c4_2(dialog,0));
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

                    textOk.setOnClickListener(new g4_2(this, dialog, 0));
                    textNo.setOnClickListener(new h4_2(dialog,0));
                    return true;
                } else {
                    messagesCount = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (messagesCount < 10) {
                        messagesCount = getSharedPreferences("LearnArabicDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        saveMessagesCount(messagesCount + 10);
                        if (informationLayout.getVisibility() == View.VISIBLE) {
                            informationLayout.setVisibility(View.GONE);
                            infoVisibleCount = 0;
                        }
                        messageInput.setHint(R.string.chat_hint_arabic);
                        messageInput.setEnabled(true);
                        inputMethodManager.showSoftInput(messageInput, 1);
                        messenger = notifier;
                        messageId = getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_data_2);
                    } else {
                        return true;
                    }
                }
            } else {
                messenger = notifier;
                messageId = getString(R.string.base_net);
            }
            messenger.showMessage(messageId);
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

        if (!arabicUsername.equals("مستخدم غير معروف:")) {
            SharedPreferences prefs = getSharedPreferences("LearnArabicFirst", MODE_PRIVATE);
            if (prefs.getBoolean("ARABIC_CHAT_START", true)) {
                sendMessage(" ", getString(R.string.chat_join_arabic));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ARABIC_CHAT_START", false);
                editor.apply();
            }
        }
        checkBlocked();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (!arabicUsername.equals("مستخدم غير معروف:")) {
            SharedPreferences prefs = getSharedPreferences("LearnArabicFirst", MODE_PRIVATE);
            if (prefs.getBoolean("ARABIC_CHAT_STOP", true)) {
                sendMessage(" ", getString(R.string.chat_left_arabic));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ARABIC_CHAT_STOP", false);
                editor.apply();
            }
        }
        handler.removeCallbacks(hideSendRunnable);
    }
}
