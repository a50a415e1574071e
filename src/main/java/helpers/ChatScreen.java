package helpers;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * What the chat helpers need of a chat screen. The public and the training chat implement it, so
 * one helper class serves both.
 */
public interface ChatScreen extends OnUserEarnedRewardListener {

    TextView answerView();

    View answerLayout();

    EditText messageInput();

    View sendButton();

    Handler handler();

    /** Gives the send button back after its pause. */
    Runnable restoreSendButton();

    int messagesCount();

    void saveMessagesCount(int count);

    void sendMessage(String answer, String message);

    String deviceId();

    ArrayList<String> ignoredIds();

    /** The rows of the list, index by index: names, answers, messages and sender ids. */
    List<ArrayList<String>> messageLists();

    ArrayList<String> blockedIds();

    void checkBlocked();

    Dialog noticeDialog();

    InterstitialAd interstitialAd();

    void setInterstitialAd(InterstitialAd ad);

    RewardedAd rewardedAd();

    void setRewardedAd(RewardedAd ad);

    RewardedInterstitialAd rewardedInterstitialAd();

    void setRewardedInterstitialAd(RewardedInterstitialAd ad);
}
