/*
 * Drives the sign-in screen and the menu, and checks which screen each tap opens and which Intent
 * extras it carries. Sign-in state lives in the single FirebaseAuth instance, which accepts any
 * password and keeps its user until signOut. Session pickers read heads written under mdc/datos
 * before the menu starts, or while a picker is open. The tests then check the rows each list shows
 * and the extras of the screen it opens.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sign-in and the menu's jobs. */
public class MenuTest extends AppTest {

    @Test
    public void signInRefusesEmptyFieldsThenOpensMenuWithEmail() {
        MainActivity main = start(MainActivity.class);
        EditText email = main.findViewById(R.id.etEmail);
        EditText password = main.findViewById(R.id.etPassword);

        // Only the email is filled, so the empty password must stop the attempt.
        email.setText(USER);
        click(main, R.id.btLogin);
        assertEquals("Obligatorio", password.getError());
        // The FirebaseAuth singleton sets a user on any sign-in call, so null here shows the app
        // never made that call.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(main));

        password.setText("secreto");
        click(main, R.id.btLogin);
        // Any password is accepted, so this tap must open the menu and close the sign-in screen.
        Intent menu = next(main);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The menu shows the email held by the FirebaseAuth singleton, which lasts across
        // activities in this process.
        MenuActivity activity = start(MenuActivity.class);
        assertEquals(USER, text(activity, R.id.tvEmail));
    }

    @Test
    public void signOutAsksAndOnlyYesSignsOut() {
        signIn();
        MenuActivity menu = start(MenuActivity.class);

        // The first round answers No: the dialog closes, the user stays signed in and no screen is
        // started.
        click(menu, R.id.btLogOut);
        Dialog quest = dialog();
        click(quest, R.id.btNo);
        assertFalse(quest.isShowing());
        assertEquals(USER, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertNull(next(menu));

        // The second round answers Yes, which must clear the user and return to sign-in.
        click(menu, R.id.btLogOut);
        click(dialog(), R.id.btYes);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), next(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void capturarOpensLocationsToCaptureNew() {
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivCapturar);
        Intent floor = next(menu);
        assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
        // Capture opens the floor list marked only by its type extra; no session id is checked.
        assertEquals("Capturar Nuevos", floor.getStringExtra("type"));
    }

    @Test
    public void inventarioListsSessionsNewestFirstAndOpensTheConfirmedOne() {
        // Session 2 is written after session 1 and must be listed first, so row 0 shows ID 2.
        put("mdc/datos/inventario/general/head/1", map("ID", "1", "Description", "Inventario 2025", "Status", "Finalizado", "CreatedBy", "jefe@museo.org"));
        put("mdc/datos/inventario/general/head/2", map("ID", "2", "Description", "Inventario 2026", "Status", "Nuevo", "CreatedBy", "jefe@museo.org"));
        MenuActivity menu = start(MenuActivity.class);

        click(menu, R.id.ivInventario);
        ListView list = dialog().findViewById(R.id.lvInventarios);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(row(list, 0), R.id.tvID));
        assertEquals("Inventario 2026", text(row(list, 0), R.id.tvDescription));

        // Tapping a row first asks for confirmation, repeating the session's description.
        tap(list, 0);
        Dialog confirm = dialog();
        assertEquals("Inventario 2026", text(confirm.findViewById(android.R.id.content), R.id.tvDescription));
        click(confirm, R.id.btConfirm);

        Intent floor = next(menu);
        assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
        // The floor screen gets the session as jobid and jobtitle, plus type Inventario.
        assertEquals("2", floor.getStringExtra("jobid"));
        assertEquals("Inventario 2026", floor.getStringExtra("jobtitle"));
        assertEquals("Inventario", floor.getStringExtra("type"));
    }

    @Test
    public void descarteListsSessionsAndOpensTheConfirmedOne() {
        // Discard heads use the keys Name, Estado and CreaterBy as they stand, and the picker
        // shows Name in its description column.
        put("mdc/datos/descarte/general/head/7", map("ID", "7", "Name", "Descarte mobiliario", "Estado", "Nuevo", "CreaterBy", "jefe@museo.org"));
        MenuActivity menu = start(MenuActivity.class);

        click(menu, R.id.ivDescarte);
        ListView list = dialog().findViewById(R.id.lvInventarios);
        assertEquals("Descarte mobiliario", text(row(list, 0), R.id.tvDescription));
        tap(list, 0);
        click(dialog(), R.id.btConfirm);

        // Unlike inventory, a confirmed discard session skips the floor list and goes straight to
        // the session screen, with extras tipo, ID and name.
        Intent session = next(menu);
        assertEquals(SessionInventarioActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("Descarte", session.getStringExtra("tipo"));
        assertEquals("7", session.getStringExtra("ID"));
        assertEquals("Descarte mobiliario", session.getStringExtra("name"));
    }

    @Test
    public void menuOpensWhileTheUpdateCheckWaitsOnASlowNetwork() {
        CountDownLatch network = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Each AsyncTask runs on its own thread, which waits on the latch for up to 10 seconds
        // before running its work; answered turns true only after that wait.
        ShadowPausedAsyncTask.overrideExecutor(fetch -> new Thread(() -> {
            try {
                network.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            answered.set(true);
            fetch.run();
        }).start());

        MenuActivity menu = start(MenuActivity.class);
        // The menu must already respond while that work is still held back.
        assertFalse(answered.get());
        click(menu, R.id.ivCapturar);
        assertEquals(FloorActivity.class.getName(), next(menu).getComponent().getClassName());
        // Releases the held thread so it does not wait out the full 10 seconds.
        network.countDown();
    }

    @Test
    public void aClosedPickerNoLongerFollowsItsSessions() {
        put("mdc/datos/inventario/general/head/1", map("ID", "1", "Description", "Inventario 2025"));
        put("mdc/datos/descarte/general/head/7", map("ID", "7", "Name", "Descarte mobiliario", "Estado", "Nuevo"));
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivInventario);
        // The inventory picker is opened and then cancelled before the discard picker opens.
        click(dialog(), R.id.btCancel);

        click(menu, R.id.ivDescarte);
        // An inventory session added now must not reach the open discard list, which keeps its
        // single row.
        put("mdc/datos/inventario/general/head/2", map("ID", "2", "Description", "Inventario 2026"));
        ListView list = dialog().findViewById(R.id.lvInventarios);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Descarte mobiliario", text(row(list, 0), R.id.tvDescription));
    }

    @Test
    public void sessionsAddedWhileThePickerIsOpenAreListedOnce() {
        put("mdc/datos/inventario/general/head/1", map("ID", "1", "Description", "Inventario 2025"));
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivInventario);

        // Session 2 is written directly and session 3 through put, both after the picker opened;
        // the list must hold 3 rows with none repeated, newest (3) first.
        FirebaseDatabase.getInstance().getReference("mdc/datos/inventario/general/head/2").setValue(map("ID", "2", "Description", "Inventario 2026"));
        put("mdc/datos/inventario/general/head/3", map("ID", "3", "Description", "Inventario 2027"));
        ListView list = dialog().findViewById(R.id.lvInventarios);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", text(row(list, 0), R.id.tvID));
    }
}
