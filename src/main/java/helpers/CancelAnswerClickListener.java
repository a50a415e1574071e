/*
 * Empties the answer text and hides its row; SendMessageClickListener then sends a single space as
 * the answer.
 */
package helpers;

import android.view.View;

/** Drops the message chosen as the answer. */
public class CancelAnswerClickListener implements View.OnClickListener {

    private final ChatScreen screen;

    public CancelAnswerClickListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.answerView().setText("");
        screen.answerLayout().setVisibility(View.GONE);
    }
}
