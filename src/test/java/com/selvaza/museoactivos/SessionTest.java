/*
 * Walks the capture screen and the correction screen, reached from the sub-location list, against
 * heads, captures and master records written under the paths the app reads. Each session root
 * keeps head/<id> for its header and data/<id>/<code> for its captures, and master records sit
 * under mdc/datos/final/<code>. Each test looks codes up, registers or corrects one, then reads
 * the stored fields back. A code must be looked up before the register or save button is enabled.
 * fromSubLocation builds and checks the Intent that opens either screen, and pick checks that a
 * picker filters down to one row before choosing it.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** Inventory and discard sessions, and correcting an asset's location (issue 8). */
public class SessionTest extends AppTest {

    static final String INV = "mdc/datos/inventario/general/";
    static final String DES = "mdc/datos/descarte/general/";

    @Test
    public void inventorySessionChecksTheCodeRegistersItAndListsItFirst() {
        // A-000 is already captured in session 5 at Sala C, while A-001 exists only as a master
        // record, so the scans below take different branches.
        put(INV + "head/5", map("ID", "5", "Description", "Inventario 2026", "Status", "Nuevo", "CreatedBy", "jefe@museo.org"));
        put(INV + "data/5/A-000", map("codigo", "A-000", "ubiActual", "Planta alta", "subUbiActual", "Sala C",
                "capturadoPor", "otro@museo.org", "fechaCaptura", "2020-01-01 00:00:00"));
        putAsset("A-001");
        // No discard head with ID 5 exists here, so the discard box stays invisible; the next test
        // adds one.
        SessionInventarioActivity session = follow(fromSubLocation(false));

        assertEquals("Inventario: Inventario 2026", session.getTitle().toString());
        // The location line joins the Intent's location and sub-location with a dash.
        assertEquals("Planta baja - Sala A", text(session, R.id.tvCurrentLocation));
        assertEquals("jefe@museo.org", text(session, R.id.tvCreadoPor));
        assertEquals("Registrar Captura", text(session, R.id.btRegistrar));
        assertEquals(View.INVISIBLE, session.findViewById(R.id.cbDescarte).getVisibility());

        // A code missing from the master records is refused and leaves registering disabled.
        scan(session, 0, "Z-999");
        assertEquals("Este código no existe, verifique", toast());
        assertFalse(session.findViewById(R.id.btRegistrar).isEnabled());
        // A code already captured in this session is refused too, and the toast names its
        // sub-location.
        scan(session, 0, "A-000");
        assertEquals("Este código ya fue capturado en la Sub-ubicación: Sala C", toast());
        assertFalse(session.findViewById(R.id.btRegistrar).isEnabled());

        // A known code not yet captured fills the fields from its master record and enables
        // registering.
        scan(session, 0, "A-001");
        assertEquals("Acme", text(session, R.id.tvMarca));
        assertEquals("Vitrina", text(session, R.id.tvDescrip));
        assertEquals("Sala A", text(session, R.id.tvSubUbica));
        click(session, R.id.btRegistrar);

        assertEquals("Activo registrado: A-001", toast());
        // The capture takes its location from the Intent, its user from the signed-in account and
        // marca from the master record.
        String captured = INV + "data/5/A-001/";
        assertEquals("Planta baja", read(captured + "ubiActual"));
        assertEquals("Sala A", read(captured + "subUbiActual"));
        assertEquals(USER, read(captured + "capturadoPor"));
        assertEquals("Acme", read(captured + "marca"));
        String when = (String) read(captured + "fechaCaptura");
        // fechaCaptura must match yyyy-MM-dd HH:mm:ss, and the head's LastCapture must get the
        // same string.
        assertTrue(when, when.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("En progreso", read(INV + "head/5/Status"));
        assertEquals(when, read(INV + "head/5/LastCapture"));
        // With no discard head, registering writes nothing under the discard root.
        assertNull(read(DES + "data/5"));

        // After registering, the form is cleared for the next scan and the button is disabled
        // again.
        assertEquals("", text(session, R.id.etCodigo));
        assertEquals("", text(session, R.id.tvMarca));
        assertFalse(session.findViewById(R.id.btRegistrar).isEnabled());
        ListView latest = session.findViewById(R.id.lvLatest);
        // Both captures are listed newest first: A-001, just registered, then A-000 with its older
        // timestamp.
        assertEquals(2, latest.getAdapter().getCount());
        assertEquals("A-001", text(row(latest, 0), R.id.tvConID));
        assertEquals("Sala A", text(row(latest, 0), R.id.tvConUbica));
        assertEquals(USER, text(row(latest, 0), R.id.tvConUser));
        assertEquals("A-000", text(row(latest, 1), R.id.tvConID));
    }

    @Test
    public void tickedDiscardBoxAlsoWritesTheCaptureToTheDiscardSession() {
        put(INV + "head/5", map("ID", "5", "Description", "Inventario 2026", "CreatedBy", "jefe@museo.org"));
        // A discard head sharing ID 5 with the inventory session makes the discard box visible.
        put(DES + "head/5", map("ID", "5", "Name", "Descarte 2026", "Estado", "Nuevo", "CreaterBy", "jefe@museo.org"));
        putAsset("A-001");
        putAsset("A-002");
        SessionInventarioActivity session = follow(fromSubLocation(false));
        CheckBox discard = session.findViewById(R.id.cbDescarte);
        assertEquals(View.VISIBLE, discard.getVisibility());
        // The box stays disabled until a code has been looked up.
        assertFalse(discard.isEnabled());

        // With the box unticked, registering writes only the inventory capture.
        scan(session, 0, "A-001");
        click(session, R.id.btRegistrar);
        assertEquals("Sala A", read(INV + "data/5/A-001/subUbiActual"));
        assertNull(read(DES + "data/5"));

        scan(session, 0, "A-002");
        assertTrue(discard.isEnabled());
        // Ticked, the same registration also writes the capture under the discard root, sets
        // Estado to En progreso and copies the capture time into UltCap.
        click(discard);
        click(session, R.id.btRegistrar);
        assertEquals("Sala A", read(INV + "data/5/A-002/subUbiActual"));
        assertEquals("A-002", read(DES + "data/5/A-002/codigo"));
        assertEquals("Sala A", read(DES + "data/5/A-002/subUbiActual"));
        assertEquals(USER, read(DES + "data/5/A-002/capturadoPor"));
        assertEquals("En progreso", read(DES + "head/5/Estado"));
        assertEquals(read(INV + "data/5/A-002/fechaCaptura"), read(DES + "head/5/UltCap"));
        // The box is unticked after each registration, so discarding must be chosen again for each
        // asset.
        assertFalse(discard.isChecked());
    }

    @Test
    public void discardSessionFromTheMenuRegistersUnderDescarte() {
        // Reaches the session as a user would: menu, discard picker, row 0, confirm.
        put(DES + "head/7", map("ID", "7", "Name", "Descarte mobiliario", "Estado", "Nuevo", "CreaterBy", "jefe@museo.org"));
        putAsset("A-001");
        signIn();
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivDescarte);
        tap(dialog().findViewById(R.id.lvInventarios), 0);
        click(dialog(), R.id.btConfirm);
        SessionInventarioActivity session = follow(next(menu));

        // With tipo Descarte, the title and button switch to the discard wording.
        assertEquals("Descarte: Descarte mobiliario", session.getTitle().toString());
        assertEquals("jefe@museo.org", text(session, R.id.tvCreadoPor));
        assertEquals("Registrar Descarte", text(session, R.id.btRegistrar));
        scan(session, 0, "A-001");
        click(session, R.id.btRegistrar);

        assertEquals("Activo registrado: A-001", toast());
        // A discard capture records tipoCaptura and copies descripcion from the master record. The
        // head's Estado and UltCap are updated as in an inventory capture, and nothing is written
        // under the inventory root for ID 7.
        assertEquals("Descarte", read(DES + "data/7/A-001/tipoCaptura"));
        assertEquals("Vitrina", read(DES + "data/7/A-001/descripcion"));
        assertEquals(USER, read(DES + "data/7/A-001/capturadoPor"));
        assertEquals("En progreso", read(DES + "head/7/Estado"));
        assertEquals(read(DES + "data/7/A-001/fechaCaptura"), read(DES + "head/7/UltCap"));
        assertNull(read(INV + "data/7"));
        assertEquals("A-001", text(row(session.findViewById(R.id.lvLatest), 0), R.id.tvConID));
    }

    @Test
    public void correctShowsTheCaptureAndSavesThePickedLocation() {
        // There are two locations and two sub-locations under location 2, so each picker starts
        // with 2 rows and one filter word leaves 1.
        put("mdc/ubicacion/1", map("id", "1", "ubicacion", "Planta baja"));
        put("mdc/ubicacion/2", map("id", "2", "ubicacion", "Primer piso"));
        put("mdc/sububicacion/2/21", map("ids", "21", "subUbicacion", "Bodega", "ubicacion", "Primer piso", "uniqueID", "2-21"));
        put("mdc/sububicacion/2/22", map("ids", "22", "subUbicacion", "Sala B", "ubicacion", "Primer piso", "uniqueID", "2-22"));
        // The asset is already captured at Planta baja, Sala A by another user, with an old time
        // that the save must replace.
        put(INV + "data/5/A-001", map("codigo", "A-001", "descripcion", "Vitrina", "ubiActual", "Planta baja",
                "subUbiActual", "Sala A", "capturadoPor", "otro@museo.org", "fechaCaptura", "2020-01-01 00:00:00"));
        // A long press on the sub-location opens the correction screen instead of the capture
        // screen.
        CorrectActivity correct = follow(fromSubLocation(true));
        assertEquals("Inventario: Inventario 2026", correct.getTitle().toString());

        // A code not captured in this session is refused and keeps the location picker disabled.
        scan(correct, 0, "B-404");
        assertEquals("Este código no ha sido capturado en esta sesión", toast());
        assertFalse(correct.findViewById(R.id.ivLookForUbi).isEnabled());

        EditText code = correct.findViewById(R.id.etCodigo);
        code.setText("A-001");
        // Pressing Enter in the code field runs the lookup, the same path the enter helper uses.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("Vitrina", text(correct, R.id.tvDescrip));
        assertEquals("Planta baja", text(correct, R.id.tvUbiActual));
        assertEquals("Sala A", text(correct, R.id.tvSubUbiActual));

        // Picking a location alone keeps saving disabled until a sub-location is also picked.
        pick(correct, R.id.ivLookForUbi, 2, "prim", R.id.tvPisoName, "Primer piso");
        assertEquals("Primer piso", text(correct, R.id.etUbicacion));
        assertFalse(correct.findViewById(R.id.btSaveChanges).isEnabled());
        // The sub-location picker lists the two entries of location 2; typing sala leaves only
        // Sala B.
        pick(correct, R.id.ivLookForSub, 2, "sala", R.id.tvLUbica, "Sala B");
        assertEquals("Sala B", text(correct, R.id.etSubUbicacion));

        // Saving first asks for confirmation, naming the asset code.
        click(correct, R.id.btSaveChanges);
        Dialog quest = dialog();
        assertEquals("Desea guardar los cambios en el activo: A-001", text(quest.findViewById(android.R.id.content), R.id.tvQuest));
        click(quest, R.id.btYes);
        assertEquals("Se han guardado los cambios correctamente", toast());
        assertFalse(quest.isShowing());
        // The capture is rewritten with the new location and the current user, keeps its
        // descripcion, and gets a new fechaCaptura.
        String captured = INV + "data/5/A-001/";
        assertEquals("Primer piso", read(captured + "ubiActual"));
        assertEquals("Sala B", read(captured + "subUbiActual"));
        assertEquals(USER, read(captured + "capturadoPor"));
        assertEquals("Vitrina", read(captured + "descripcion"));
        assertFalse("2020-01-01 00:00:00".equals(read(captured + "fechaCaptura")));

        click(correct, R.id.btBack);
        assertTrue(correct.isFinishing());
    }

    @Test
    public void correctStartsEachLookupAfreshAndItsPickersOpenOnlyWhenAsked() {
        put("mdc/ubicacion/2", map("id", "2", "ubicacion", "Primer piso"));
        put("mdc/sububicacion/2/21", map("ids", "21", "subUbicacion", "Bodega", "ubicacion", "Primer piso", "uniqueID", "2-21"));
        put(INV + "data/5/A-001", map("codigo", "A-001", "descripcion", "Vitrina", "ubiActual", "Primer piso",
                "subUbiActual", "Sala A", "capturadoPor", "otro@museo.org", "fechaCaptura", "2020-01-01 00:00:00"));
        CorrectActivity correct = follow(fromSubLocation(true));
        // An empty code starts no lookup, so the progress bar stays invisible.
        enter(correct, "");
        assertEquals(View.INVISIBLE, correct.findViewById(R.id.progressBar).getVisibility());

        enter(correct, "A-001");
        // A-001 is stored at Primer piso, so before any location is picked the sub-location picker
        // lists that location's one entry, Bodega.
        pick(correct, R.id.ivLookForSub, 1, "bod", R.id.tvLUbica, "Bodega");
        // A sub-location added after the picker has closed must not reopen it.
        put("mdc/sububicacion/2/22", map("ids", "22", "subUbicacion", "Sala B", "ubicacion", "Primer piso", "uniqueID", "2-22"));
        assertFalse(dialog().isShowing());
        click(correct, R.id.ivLookForUbi);
        // Segundo piso is added while the location picker is open. The filter piso would match it
        // and Primer piso, yet only 1 row shows, so the open list does not pick up later
        // additions.
        put("mdc/ubicacion/3", map("id", "3", "ubicacion", "Segundo piso"));
        ((EditText) dialog().findViewById(R.id.etuBusqueda)).setText("piso");
        assertEquals(1, ((ListView) dialog().findViewById(R.id.lvItems)).getAdapter().getCount());
        click(dialog(), R.id.btuCancelar);

        // A failed lookup clears the previous asset's sub-location and disables both saving and
        // the sub-location picker.
        enter(correct, "B-404");
        assertEquals("Este código no ha sido capturado en esta sesión", toast());
        assertEquals("", text(correct, R.id.etSubUbicacion));
        assertFalse(correct.findViewById(R.id.btSaveChanges).isEnabled());
        assertFalse(correct.findViewById(R.id.ivLookForSub).isEnabled());
    }

    /** Types a code into the correct screen and presses Enter. */
    private static void enter(CorrectActivity correct, String code) {
        EditText field = correct.findViewById(R.id.etCodigo);
        field.setText(code);
        // A single key-down Enter event is all the lookup needs, as the tests that use this helper
        // show.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** A master record as an administrator keeps it. */
    private static void putAsset(String codigo) {
        // Every master record gets the same values, which the capture tests assert: brand Acme,
        // description Vitrina, location Planta baja and sub-location Sala A.
        put("mdc/datos/final/" + codigo, map("marca", "Acme", "modelo", "X1", "descripcion", "Vitrina", "estado", "Bueno",
                "type", "Activo", "fechaRegistro", "2024-01-10", "ubica", "Planta baja", "subUbica", "Sala A"));
    }

    /**
     * Signs in, opens location 1 of inventory session 5 as FloorActivity does, and taps (or long
     * presses) its sub-location "Sala A": the Intent the app built, checked.
     */
    private static Intent fromSubLocation(boolean longPress) {
        // There is one sub-location under location 1, so the list has a single row at index 0.
        put("mdc/sububicacion/1/11", map("ids", "11", "subUbicacion", "Sala A", "ubicacion", "Planta baja", "uniqueID", "1-11"));
        signIn();
        // The extras are the ones the floor list passes on: Piso, PisoName, jobid, jobtitle and
        // type.
        UbicaActivity ubica = start(UbicaActivity.class, "Piso", "1", "PisoName", "Planta baja",
                "jobid", "5", "jobtitle", "Inventario 2026", "type", "Inventario");
        ListView subs = ubica.findViewById(R.id.lvUbicaciones);
        if (longPress) longPress(subs, 0);
        else tap(subs, 0);
        Intent intent = next(ubica);
        // The gesture picks the screen: a long press opens correction, a tap opens capture.
        Class<?> screen = longPress ? CorrectActivity.class : SessionInventarioActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("Sala A", intent.getStringExtra("subUbiName"));
        assertEquals("Planta baja", intent.getStringExtra("ubiName"));
        // The outgoing Intent renames the incoming extras: type becomes tipo, jobtitle becomes
        // name and jobid becomes ID.
        assertEquals("Inventario", intent.getStringExtra("tipo"));
        assertEquals("Inventario 2026", intent.getStringExtra("name"));
        assertEquals("5", intent.getStringExtra("ID"));
        return intent;
    }

    /** Opens a picker, checks it lists all, filters it by typing, and taps the one row left. */
    private static void pick(Activity activity, int icon, int all, String typed, int rowText, String expected) {
        click(activity, icon);
        Dialog picker = dialog();
        assertTrue(picker.isShowing());
        ListView items = picker.findViewById(R.id.lvItems);
        // all is the row count before filtering; after typing, exactly one row must remain,
        // showing expected in rowText.
        assertEquals(all, items.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.etuBusqueda)).setText(typed);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals(expected, text(row(items, 0), rowText));
        // Tapping the remaining row must close the picker.
        tap(items, 0);
        assertFalse(picker.isShowing());
    }
}
