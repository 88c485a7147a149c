package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the screens' tests share: an empty database, empty storage and no signed-in user before
 * each test, data put in through the database replacement's own API, and the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String USER = "ana@museo.org";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void emptyDatabase() {
        // Signing out first keeps a user from carrying over between tests. Tests that need one
        // call signIn().
        FirebaseAuth.getInstance().signOut();
        // Writing null at the root deletes everything in the database.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // The storage replacement keeps uploads under this folder. Each test gets a fresh folder,
        // which the rule deletes afterwards.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        idle();
    }

    @After
    public void defaultStorage() {
        // Clearing the property keeps later tests from using this test's deleted folder.
        System.clearProperty("firebase.storage.dir");
    }

    static void idle() {
        // Listeners and posted work run on the main looper. Running everything queued lets
        // assertions see the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn() {
        // The task is not awaited directly. The idle() call completes it, so the tests that follow
        // see a signed-in user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(USER, "secreto");
        idle();
    }

    /** Writes a value at a '/'-separated path, as an administrator would. */
    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value stored at a '/'-separated path, read once as the app reads it. */
    static Object read(String path) {
        // A one-element array, because the anonymous listener cannot assign a local variable. It
        // stays null when nothing is stored at the path.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // The value is only valid because idle() has delivered the callback before this return.
        return value[0];
    }

    /** A map of alternating keys and values. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // An odd count throws on the last key. LinkedHashMap keeps the given order, so
        // map("estado", "Activo") gives {estado=Activo}.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static <T extends Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent();
        // Extras come in alternating name and value pairs, and every value is put as a String.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (String) extras[i + 1]);
        // setup() takes the screen from creation to resumed, so onCreate and its first read have
        // run.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen an app's intent names, with that intent, as the app's own start does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent) {
        try {
            // The screen class comes from the intent's component, so the intent must name its
            // class. Otherwise getComponent() is null.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** The row view at position, after the list has laid out its rows. */
    static View row(ListView list, int position) {
        // Without this, the list has no row views in the test, and getChildAt returns null.
        shadowOf(list).populateItems();
        // getChildAt counts laid-out rows, so this position matches the adapter position only
        // while the list is not scrolled.
        View row = list.getChildAt(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    static void longPress(ListView list, int position) {
        // The long-press listener is called directly, since ListView offers no long-press
        // counterpart to performItemClick.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        idle();
    }

    /**
     * The scanner's part: taps the caller's scan icon, types the code into CodigoActivity, accepts,
     * and hands its result back to the caller.
     */
    static void scan(Activity caller, int requestCode, String code) {
        click(caller, R.id.ivCapBarra);
        // The scanner is started for a result, and the caller's request code is checked here.
        IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        next(caller); // the same start, as the plain started-activities queue keeps it
        CodigoActivity scanner = follow(request.intent);
        ((EditText) scanner.findViewById(R.id.etCodigo)).setText(code);
        click(scanner, R.id.btAceptar);
        // Results are not passed between the two test activities on their own, so the scanner's
        // result code and intent are handed back here.
        shadowOf(caller).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** The capture screen as a tap on sub-location "Sala 1" of location P1 "Planta baja" opens it. */
    static CaptureActivity openCapture() {
        // The sub-location has children, so UbicaActivity lists it. Its fields are the extras
        // nextScreen passes on.
        put("mdc/sububicacion/P1/S1", map("idp", "P1", "ids", "S1", "subUbicacion", "Sala 1", "ubicacion", "Planta baja", "uniqueID", "PB-S1"));
        // Any type other than "Inventario" takes the capture path.
        UbicaActivity ubica = start(UbicaActivity.class, "Piso", "P1", "PisoName", "Planta baja", "type", "Capturar Nuevos");
        tap(ubica.findViewById(R.id.lvUbicaciones), 0);
        return follow(next(ubica));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view finds any view in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // Only the most recent dialog is returned, so read it right after the click that opened
        // it.
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next(Activity activity) {
        // Each call takes the intent off the queue, and it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
