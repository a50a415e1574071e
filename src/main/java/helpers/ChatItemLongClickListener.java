/*
 * Offers, for a long-pressed message, to ignore its sender through the screen's shared notice
 * dialog. Confirming adds the sender id to the ignored list and deletes that sender's rows from
 * the shown lists.
 */
package helpers;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elviren.learnenglish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A long press on another sender's message asks, in the screen's notice dialog, whether to ignore
 * that sender; its button then hides the sender's messages, now and from then on.
 */
public class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final ChatScreen screen;
    private final Button noticeButton;

    public ChatItemLongClickListener(ChatScreen screen, Button noticeButton) {
        this.screen = screen;
        this.noticeButton = noticeButton;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        List<ArrayList<String>> rows = screen.messageLists();
        String sender = rows.get(3).get(position);
        // Own messages are consumed silently; returning true keeps a plain click from following.
        if (sender.equals(screen.deviceId())) return true;
        Dialog notice = screen.noticeDialog();
        ((TextView) notice.findViewById(R.id.dialog_notice_title)).setText(R.string.chat_ignore_title);
        ((TextView) notice.findViewById(R.id.dialog_notice_message)).setText(rows.get(0).get(position) + "\n" + parent.getContext().getString(R.string.chat_ignore_message));
        noticeButton.setText(R.string.base_okey);
        // Replaced on each long press, so the button acts on the latest sender.
        noticeButton.setOnClickListener(v -> {
            screen.ignoredIds().add(sender);
            // Walks down from the end, so removing index i from every row keeps the rows aligned
            // and leaves the indices still to be checked unshifted.
            for (int i = rows.get(3).size() - 1; i >= 0; i--) {
                if (rows.get(3).get(i).equals(sender)) for (ArrayList<String> row : rows) row.remove(i);
            }
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            notice.dismiss();
        });
        notice.show();
        return true;
    }
}
