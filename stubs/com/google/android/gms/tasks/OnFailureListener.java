// Replacement for the Google Play services Tasks API (not served by any registry here): only what the app calls.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
