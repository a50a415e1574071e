/*
 * Sends the trimmed input with the answer row's text and resets both fields. It then takes one
 * message from the saved count and disables the send button until the handler restores it.
 */
package helpers;

import android.view.View;

import com.elviren.learnenglish.R;

/**
 * Sends the typed message with the chosen answer, spends one of the user's messages and pauses the
 * send button for a moment.
 */
public class SendMessageClickListener implements View.OnClickListener {

    /**
     * Pause in milliseconds; the chat test waits three simulated seconds and finds the button
     * enabled again.
     */
    public static final long SEND_PAUSE_MILLIS = 3000;
    private final ChatScreen screen;

    public SendMessageClickListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        String message = screen.messageInput().getText().toString().trim();
        // Blank input or no messages left sends nothing and keeps the button active.
        if (message.isEmpty() || screen.messagesCount() <= 0) return;
        String answer = screen.answerLayout().getVisibility() == View.VISIBLE ? screen.answerView().getText().toString() : " ";
        screen.sendMessage(answer, message);
        screen.messageInput().setText("");
        screen.answerView().setText("");
        screen.answerLayout().setVisibility(View.GONE);
        screen.saveMessagesCount(screen.messagesCount() - 1);
        screen.sendButton().setBackgroundResource(R.drawable.design_button_two);
        screen.sendButton().setEnabled(false);
        screen.handler().postDelayed(screen.restoreSendButton(), SEND_PAUSE_MILLIS);
        // After the last message, say a count of 1 going to 0, the input is locked behind a hint.
        if (screen.messagesCount() == 0) {
            screen.messageInput().setHint(R.string.chat_no_messages_button);
            screen.messageInput().setEnabled(false);
        }
    }
}
