/*
 * Deletes whatever node it reads, with no size check of its own.
 */
package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/** Empties the chat room it reads, once the room is full. */
public class ClearRoomListener implements ValueEventListener {

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        snapshot.getRef().removeValue();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // A cancelled read deletes nothing and is only logged.
        Log.d("CHAT_ROOM", error.getMessage());
    }
}
