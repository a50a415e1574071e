/*
 * Fills the answer row from the tapped position and moves focus to the message input, ready for
 * the reply.
 */
package helpers;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.ArrayList;

/** A tapped message becomes the answer of the next one sent. */
public class ChatItemClickListener implements AdapterView.OnItemClickListener {

    private final ChatScreen screen;

    public ChatItemClickListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ArrayList<String>> rows = screen.messageLists();
        // Row 0 holds names and row 2 messages: a row with "Ali:" and "Hello" gives "Ali: Hello".
        screen.answerView().setText(rows.get(0).get(position) + " " + rows.get(2).get(position));
        screen.answerLayout().setVisibility(View.VISIBLE);
        screen.messageInput().requestFocus();
    }
}
