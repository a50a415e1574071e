package helpers;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import com.elviren.learnenglish.R;

/** The ad button of the information box does what the menu's ads item does. */
public class ChatAdClickListener implements View.OnClickListener {

    private final ChatScreen screen;

    public ChatAdClickListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        menu.inflate(R.menu.chat_menu);
        ((Activity) screen).onOptionsItemSelected(menu.getMenu().findItem(R.id.menu_chat_ads));
    }
}
