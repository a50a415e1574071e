/*
 * Refreshes the chat screen's blocked-id list from a Blacklist snapshot, then hands control to the
 * screen's checkBlocked whether or not the node exists.
 */
package com.elviren.learnenglish;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

import helpers.ChatScreen;

/**
 * Reads the "idd" of every Blacklist entry into the chat screen's list, then runs the screen's own
 * block check.
 */
public class BlacklistListener implements ValueEventListener {

    private final ChatScreen screen;

    public BlacklistListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // A missing node keeps the old list; checkBlocked still runs on it.
        if (snapshot.exists()) {
            // Cleared first, so ids deleted on the server drop out.
            screen.blockedIds().clear();
            for (DataSnapshot entry : snapshot.getChildren())
                screen.blockedIds().add(Objects.requireNonNull(entry.child("idd").getValue()).toString());
        }
        screen.checkBlocked();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // A cancelled read is only logged, and checkBlocked is not called.
        Log.d("BLACKLIST_TAG", error.getMessage());
    }
}
