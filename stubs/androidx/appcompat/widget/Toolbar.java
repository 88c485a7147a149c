// Replacement for androidx.appcompat's Toolbar widget (an AAR that no registry here serves): the
// framework Toolbar, under the name the app's layouts and code use.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
