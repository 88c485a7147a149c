// Replacement for androidx.appcompat's AppCompatActivity (an AAR that no registry here serves): a plain
// framework Activity whose support action bar is the framework action bar. Only what the app calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Hands the toolbar to the framework as this window's action bar (needs a theme with no window action bar). */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
