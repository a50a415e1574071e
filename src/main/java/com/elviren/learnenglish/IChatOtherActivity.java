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
import android.view.inputmethod.InputMethod;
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

import helpers.AlertHelper;
import helpers.CancelAnswerClickListener;
import helpers.ChatAdClickListener;
import helpers.ChatItemClickListener;
import helpers.ChatItemLongClickListener;
import helpers.ClearRoomListener;
import helpers.ExitConfirmClickListener;
import helpers.InterstitialLoadListener;
import helpers.RewardedAdClickListener;
import helpers.RewardedInterstitialClickListener;
import helpers.RewardedInterstitialLoadListener;
import helpers.RewardedLoadListener;
import helpers.SendMessageClickListener;

import e.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import o6.b_2$a;
import o6.h_2;
import o6.k_2;

import r3.n_2;

import u2.e_2;
import u2.m_2;

public class IChatOtherActivity extends g_2 implements m_2
{
    public static final int DEFAULT_FLAG = 0;
    public String rawName;
    public String rawEmail;
    public String accountName = "Default" , accountEmail = "Default";
    public AlertHelper alertHelper;
    public e3.a_2 interstitialAd;
    public l3.a_2 rewardedAd;
    public m3.a_2 rewardedInterstitialAd;
    public int infoShownState = DEFAULT_FLAG;
    public int messagesCount = DEFAULT_FLAG;
    public ArrayList<String> blacklistedIds;
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.i_chat_other_activity);

        if (getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).getInt("Chat Random",10) == 10)
        {
            int random = new Random().nextInt(5);
            SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).edit();
            editor.putInt("Chat Random" ,  random);
            editor.apply();
        }
        int random = getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).getInt("Chat Random",10);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        n_2 signInStorage = n_2.a(this);
        GoogleSignInAccount account;
        synchronized (signInStorage)
        {
            account = signInStorage.b;
        }
        if (account != null)
        {
            accountName = account.w;
            accountEmail = account.v;
        }
        String getEmail = getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).getString("user_mail","default@gmail.com");
        if (!getEmail.equals("default@gmail.com")) accountEmail = getEmail;

        alertHelper = new AlertHelper(getApplicationContext());
        waitDialog = new Dialog(this);
        waitDialog.setContentView(R.layout.private_dialog_wait);
        waitDialog.setCanceledOnTouchOutside(false);
        Toolbar mToolbar = findViewById(R.id.chat_other_toolbar);
        y(mToolbar);
        Objects.requireNonNull(x()).o(getString(R.string.main_chat_other));
        Objects.requireNonNull(x()).m(true);

        messageList = findViewById(R.id.chat_other_list);
        messageInput = findViewById(R.id.chat_other_message);
        answerView = findViewById(R.id.chat_other_answer);
        answerLayout = findViewById(R.id.chat_other_layout_answer);
        informationLayout = findViewById(R.id.chat_other_linear_information);
        chatLayout = findViewById(R.id.chat_other_layout_chat);
        blockLayout = findViewById(R.id.chat_other_layout_block);
        yourMessagesView = findViewById(R.id.chat_other_your_messages);
        sendButton = findViewById(R.id.chat_other_btn_send);
        SharedPreferences firstPref = getSharedPreferences("LearnArabicFirst",0);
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

        otherUsername = getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).getString("Other_Username","Unknown User:");
        messagesCount = getSharedPreferences("LearnArabicDatabase", DEFAULT_FLAG).getInt("MessagesCount" , 50);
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
        d.b_2.c(this, initializationStatus -> { });

        e_2 banner = new e_2(new e_2.a_2());
        e3.a_2.a(this, getString(R.string.admob_interstitial),
                banner, new InterstitialLoadListener(this));

        e_2 rewarded_banner = new e_2(new e_2.a_2());
        m3.a_2.a(this, getString(R.string.admob_interstitial_reward),
                rewarded_banner, new RewardedInterstitialLoadListener(this));

        e_2 rewarded = new e_2(new e_2.a_2());
        l3.a_2.a(this, getString(R.string.admob_reward),
                rewarded, new RewardedLoadListener(this));

        handler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        noticeDialog = new Dialog(this);
        noticeDialog.setContentView(R.layout.private_dialog_notice);
        noticeDialog.setCanceledOnTouchOutside(false);
        Button noticeDismiss = noticeDialog.findViewById(R.id.dialog_notice_button);
        noticeDismiss.setOnClickListener(v -> finish());

        blacklistedIds = new ArrayList<>();
        blacklistRef = k_2.a().b().c("Blacklist");

        h_2 rootRef;
        String channelName;
        if (getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase().equals("العربية"))
        {
            rootRef = k_2.a().b().c("Learn English Language").c("All Chats").c("Training Rooms");
            channelName = "Training Room ("+random+")";
        } else {
            rootRef = k_2.a().b().c("Learn English Language").c("All Chats").c("Training Foreign Rooms");
            channelName = "Training Foreign Room (0)";
        }

        chatRef = rootRef.c(channelName);

        o6.a_2 changesEvent = new o6.a_2() {
            @Override
            public void a(o6.d_2 error) { Log.d("CHAT_OTHER_TAG",  error.b); }
            @Override
            public void b(o6.c_2 snapshot) {
                appendMessages(IChatOtherActivity.this, snapshot);
                blacklistRef.b(new BlacklistListener(this));
            }
            @Override
            public void d(o6.c_2 snapshot) {
                appendMessages(IChatOtherActivity.this, snapshot);
                blacklistRef.b(new BlacklistUpdateListener(this));
            }
            @Override
            public void c() { }
            @Override
            public void e() { }
        };
        chatRef.a(new t6.a_2(chatRef.a, changesEvent, new y6.k_2(chatRef.b, chatRef.c)));

        IChatOtherActivity.ChatAdapter chatAdapter = new IChatOtherActivity.ChatAdapter(names, answers, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(names.size());

        Button adView = findViewById(R.id.chat_other_ad);
        adView.setOnClickListener(new ChatAdClickListener(3, this));

        Button cancelAnswer = findViewById(R.id.chat_other_cancel_answer);
        cancelAnswer.setOnClickListener(new CancelAnswerClickListener(this, 3));

        sendButton.setOnClickListener(new SendMessageClickListener(this, 2));

        Button back = findViewById(R.id.chat_other_back);
        back.setOnClickListener(v -> onBackPressed());

        messageList.setOnItemClickListener(new ChatItemClickListener(this));

        messageList.setOnItemLongClickListener(new ChatItemLongClickListener(this, noticeDismiss, random));
    }

    public final void blockIfBlacklisted()
    {
        if (blacklistedIds.contains(deviceId))
        {
            chatLayout.setVisibility(View.GONE);
            blockLayout.setVisibility(View.VISIBLE);
            View currentFocusedView = findViewById(android.R.id.content);
            if (currentFocusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), DEFAULT_FLAG);
            }
            SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase",DEFAULT_FLAG).edit();
            editor.putBoolean("Chat BLOCKED" , true);
            editor.putString("Other_Username","Unknown User:");
            editor.putString("Arabic_Username","مستخدم غير معروف:");
            editor.apply();
            alertHelper.show(getString(R.string.chat_blocked_1) + '\n' + getString(R.string.chat_blocked_2));
            finish();
        }
    }
    public ListView messageList;
    public TextView answerView, yourMessagesView;
    public LinearLayout answerLayout, informationLayout, chatLayout, blockLayout;
    public EditText messageInput;
    public FrameLayout sendButton;
    public String otherUsername;

    public h_2 chatRef, blacklistRef;
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<String> answers = new ArrayList<>();
    public final ArrayList<String> messages = new ArrayList<>();
    public final ArrayList<String> ignoredIds = new ArrayList<>();
    public String deviceId = "default";
    public final ArrayList<String> senderIds = new ArrayList<>();

    public static void appendMessages(IChatOtherActivity activity, o6.c_2 snapshot)
    {
        // children of a message arrive in key order: ans, gog, idd, msg, use
        b_2$a iterator = new b_2$a(snapshot.c());
        while (iterator.hasNext())
        {
            String userAns = (String) ((o6.c_2) iterator.next()).d();

            String userAccount = (String) ((o6.c_2) iterator.next()).d(); // not shown in the list

            String idd = (String) ((o6.c_2) iterator.next()).d();
            String userMsg = (String) ((o6.c_2) iterator.next()).d();

            String userName = (String) ((o6.c_2) iterator.next()).d();

            if (!activity.ignoredIds.contains(idd))
            {
                activity.messages.add(userMsg);
                activity.answers.add(userAns);
                activity.names.add(userName);
                activity.senderIds.add(idd);
            }

            ((BaseAdapter) activity.messageList.getAdapter()).notifyDataSetChanged();
            activity.messageList.setSelection(activity.names.size());
        }
        if (activity.names.size() >= 150)
        {
            activity.names.clear();
            activity.answers.clear();
            activity.messages.clear();
            activity.senderIds.clear();
            ((BaseAdapter) activity.messageList.getAdapter()).notifyDataSetChanged();
            activity.chatRef.b(new ClearRoomListener());
        }
    }

    @Override
    public final void g()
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
        inputMethodManager.showSoftInput(messageInput, InputMethod.SHOW_EXPLICIT);
    }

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
            @SuppressLint("ViewHolder") View view = getLayoutInflater().inflate(R.layout.private_design_chat, null);
            LinearLayout linearLayout = view.findViewById(R.id.design_chat_linear);
            LinearLayout container = view.findViewById(R.id.design_chat_container);
            TextView name = view.findViewById(R.id.design_chat_name);
            TextView answer = view.findViewById(R.id.design_chat_answer);
            TextView line = view.findViewById(R.id.design_chat_divider);
            TextView message = view.findViewById(R.id.design_chat_message);
            name.setText(names.get(position));
            message.setText(messages.get(position));
            if (!answers.get(position).equals(" "))
            {
                answer.setText(answers.get(position));
                answer.setVisibility(View.VISIBLE);
            } else answer.setVisibility(View.GONE);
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

    public final void sendChatMessage(String answer, String message)
    {
        HashMap<String, Object> timestamp = new HashMap<>();
        String timeID = chatRef.e().d();
        chatRef.g(timestamp);
        h_2 messageRef = chatRef.c(timeID);

        HashMap<String, Object> messageValue = new HashMap<>();
        messageValue.put("use", otherUsername);
        messageValue.put("ans", answer);
        messageValue.put("msg", message);
        messageValue.put("idd", deviceId);
        messageValue.put("gog", accountEmail+"\n"+accountName);
        messageRef.g(messageValue);
    }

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
        ok.setOnClickListener(new ExitConfirmClickListener(this, dialog, 1));
        no.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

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
            if (alertHelper.isNetworkAvailable())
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
                    ok.setOnClickListener(new RewardedInterstitialClickListener(this, dialog, 1));
                    no.setOnClickListener(v -> dialog.dismiss());
                    return true;
                }
                messagesCount = getSharedPreferences("LearnArabicDatabase", DEFAULT_FLAG)
                        .getInt("MessagesCount" , 50);
                if (messagesCount < 10)
                {
                    messagesCount = getSharedPreferences("LearnArabicDatabase", DEFAULT_FLAG)
                            .getInt("MessagesCount" , 50) + 10;
                    setMessagesCount(messagesCount);
                    if (informationLayout.getVisibility() == View.VISIBLE)
                    {
                        informationLayout.setVisibility(View.GONE);
                        infoShownState = DEFAULT_FLAG;
                    }
                    messageInput.setHint(R.string.chat_hint_arabic);
                    messageInput.setEnabled(true);
                    inputMethodManager.showSoftInput(messageInput, InputMethod.SHOW_EXPLICIT);
                    message = getString(R.string.chat_no_ads_1) + '\n' + getString(R.string.chat_no_ads_2) + '\n' + getString(R.string.base_data_2);
                } else return true;
            } else message = getString(R.string.base_net);
            alertHelper.show(message);
        } else if (item.getItemId() == android.R.id.home) { onBackPressed(); }
        return true;
    }

    @SuppressLint("SetTextI18n")
    public final void setMessagesCount(int count)
    {
        SharedPreferences.Editor editor = getSharedPreferences("LearnArabicDatabase", DEFAULT_FLAG).edit();
        editor.putInt("MessagesCount" , count);
        editor.apply();
        messagesCount = getSharedPreferences("LearnArabicDatabase", DEFAULT_FLAG).getInt("MessagesCount" , 50);
        if (messagesCount != 0)
            yourMessagesView.setText(getString(R.string.chat_your_messages)+ " " + messagesCount);
        else yourMessagesView.setText(R.string.chat_no_messages_description);
    }

    @Override
    public final void onRestart()
    {
        super.onRestart();
        sendButton.setBackgroundResource(R.drawable.design_button_one);
        sendButton.setEnabled(true);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        if (!otherUsername.equals("Unknown User:"))
        {
            SharedPreferences firstPref = getSharedPreferences("LearnArabicFirst", DEFAULT_FLAG);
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

    @Override
    public final void onStop()
    {
        super.onStop();
        if (!otherUsername.equals("Unknown User:"))
        {
            SharedPreferences firstPref = getSharedPreferences("LearnArabicFirst", DEFAULT_FLAG);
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
}
