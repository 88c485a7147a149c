/*
 * Covers FloorActivity, the list of locations, and UbicaActivity, the sub-locations of one
 * location, in the two flows the menu opens: capture and inventory. The flow picked at the menu
 * travels as extras through both screens. It decides where a tap or long-press on a sub-location
 * leads: to capture and consult, or to the inventory session and correction. Other tests check the
 * add-location dialog: how it numbers ids, that it upper-cases names and refuses empty ones. One
 * test checks that a destroyed screen stops following database changes.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.TreeMap;

/** Locations (FloorActivity) and their sub-locations (UbicaActivity). */
public class FloorTest extends AppTest {

    /** The locations screen as the menu's "Capturar" opens it. */
    private static FloorActivity captureFlow() {
        // The menu's capture icon starts FloorActivity, which is followed from the Intent it
        // produced.
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivCapturar);
        return follow(next(menu));
    }

    /** The locations screen as the menu's "Inventario" opens it, once session 2 is confirmed. */
    private static FloorActivity inventoryFlow() {
        // Inventory session 2 is seeded so the menu's list has one row to pick and confirm. Its ID
        // and description reach every later screen.
        put("mdc/datos/inventario/general/head/2", map("ID", "2", "Description", "Inventario 2026", "Status", "Nuevo", "CreatedBy", "jefe@museo.org"));
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivInventario);
        tap(dialog().findViewById(R.id.lvInventarios), 0);
        click(dialog(), R.id.btConfirm);
        return follow(next(menu));
    }

    private static void twoLocations() {
        // Location ids are two-digit strings, and they are the keys under mdc/ubicacion.
        put("mdc/ubicacion/01", map("id", "01", "ubicacion", "PLANTA BAJA"));
        put("mdc/ubicacion/02", map("id", "02", "ubicacion", "PRIMER PISO"));
    }

    /** Two sub-locations of location 02. */
    private static void twoSubLocations() {
        // Sub-locations are keyed by parent location id, then by their own id. uniqueID joins the
        // two ids.
        put("mdc/sububicacion/02/001", map("idp", "02", "ids", "001", "subUbicacion", "SALA MAYA", "ubicacion", "PRIMER PISO", "uniqueID", "02001"));
        put("mdc/sububicacion/02/002", map("idp", "02", "ids", "002", "subUbicacion", "BODEGA", "ubicacion", "PRIMER PISO", "uniqueID", "02002"));
    }

    /** Opens the sub-locations of the tapped location 02 (second row), with the app's Intent. */
    private static UbicaActivity openSecondLocation(FloorActivity floor) {
        // Row 1 is location 02, because the rows follow key order.
        tap(floor.findViewById(R.id.lvBuilding), 1);
        Intent ubica = next(floor);
        assertEquals(UbicaActivity.class.getName(), ubica.getComponent().getClassName());
        assertEquals("02", ubica.getStringExtra("Piso"));
        assertEquals("PRIMER PISO", ubica.getStringExtra("PisoName"));
        return follow(ubica);
    }

    @Test
    public void locationsListShowUserVersionTypeAndSessionAndBackReturnsToMenu() {
        signIn();
        twoLocations();
        FloorActivity floor = inventoryFlow();

        ListView list = floor.findViewById(R.id.lvBuilding);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("01", text(row(list, 0), R.id.tvConPiso));
        assertEquals("PLANTA BAJA", text(row(list, 0), R.id.tvPisoName));
        assertEquals("PRIMER PISO", text(row(list, 1), R.id.tvPisoName));
        assertEquals(USER, text(floor, R.id.tvUser));
        assertEquals("v1.1.91", text(floor, R.id.tvVer));
        // The inventory flow shows its type and the chosen session's description as a visible
        // title.
        assertEquals("Inventario", text(floor, R.id.tvType));
        assertEquals("Inventario 2026", text(floor, R.id.tvTitle));
        assertEquals(View.VISIBLE, floor.findViewById(R.id.tvTitle).getVisibility());

        // Back works by starting MenuActivity.
        click(floor, R.id.btBack);
        assertEquals(MenuActivity.class.getName(), next(floor).getComponent().getClassName());
    }

    @Test
    public void addAfterVisitingALocationRefusesEmptyNameThenWritesUpperCaseUnderNextIdAndListsEachOnce() {
        twoLocations();
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.ivCapturar);
        // A controller is used so the test can replay leaving for the sub-locations and coming
        // back.
        ActivityController<FloorActivity> screen = Robolectric.buildActivity(FloorActivity.class, next(menu)).setup();
        idle();
        FloorActivity floor = screen.get();
        openSecondLocation(floor);
        screen.pause().stop().restart().resume(); // Back from the sub-locations
        idle();
        // The flow type survives the trip, so it is still the capture type.
        assertEquals("Capturar Nuevos", text(floor, R.id.tvType));

        click(floor, R.id.btAdd);
        Dialog create = dialog();
        // Ids 01 and 02 give 03, padded to two digits.
        assertEquals("03", text(create.findViewById(android.R.id.content), R.id.tvNewID));
        EditText name = create.findViewById(R.id.etNewItem);

        // An empty name keeps the dialog open, sets a field error and writes nothing.
        click(create, R.id.btAgregar);
        assertEquals("Debe ingresar el nombre del ubicación", toast());
        assertEquals("Obligatorio", name.getError());
        assertTrue(create.isShowing());
        assertNull(read("mdc/ubicacion/03"));

        name.setText("Segundo piso");
        click(create, R.id.btAgregar);
        assertFalse(create.isShowing());
        // The name is stored upper-cased under the new id.
        assertEquals(map("id", "03", "ubicacion", "SEGUNDO PISO"), read("mdc/ubicacion/03"));

        ListView list = floor.findViewById(R.id.lvBuilding);
        // Three rows, not more: the location added after resuming is listed once.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("03", text(row(list, 2), R.id.tvConPiso));
        assertEquals("SEGUNDO PISO", text(row(list, 2), R.id.tvPisoName));
    }

    @Test
    public void addingAfterLocation99KeepsCountingUp() {
        // Ninety-nine locations, 01 to 99, written as one map.
        Map<String, Object> locations = new TreeMap<>();
        for (int i = 1; i <= 99; i++) locations.put(String.format("%02d", i), map("id", String.format("%02d", i), "ubicacion", "SALA " + i));
        put("mdc/ubicacion", locations);
        FloorActivity floor = captureFlow();
        // Past 99 the id grows to three digits, 100 then 101, so numbering is numeric and two
        // digits is only the minimum width.
        addLocation(floor, "100", "Terraza");
        addLocation(floor, "101", "Azotea");
        assertEquals("TERRAZA", read("mdc/ubicacion/100/ubicacion"));
        // 99 seeded locations plus the 2 added give 101 rows.
        assertEquals(101, floor.<ListView>findViewById(R.id.lvBuilding).getAdapter().getCount());
    }

    @Test
    public void aLeftLocationsScreenHearsNoMoreChanges() {
        put("mdc/ubicacion/01", map("id", "01", "ubicacion", "PLANTA BAJA"));
        // The screen is built with an empty Intent, so it carries no flow extras.
        ActivityController<FloorActivity> screen = Robolectric.buildActivity(FloorActivity.class, new Intent()).setup();
        idle();
        addLocation(screen.get(), "02", "Primer piso");
        ListView list = screen.get().findViewById(R.id.lvBuilding);
        assertEquals(2, list.getAdapter().getCount());
        screen.pause().stop().destroy(); // Back to the menu
        // Deleting location 01 after the screen is destroyed leaves the list at two rows.
        put("mdc/ubicacion/01", null);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Adds a location through the screen's dialog, which must offer the given id. */
    private static void addLocation(FloorActivity floor, String id, String name) {
        click(floor, R.id.btAdd);
        Dialog create = dialog();
        // Checking the offered id before typing makes every call also test the numbering.
        assertEquals(id, text(create.findViewById(android.R.id.content), R.id.tvNewID));
        ((EditText) create.findViewById(R.id.etNewItem)).setText(name);
        click(create, R.id.btAgregar);
    }

    @Test
    public void captureFlowSubLocationTapCapturesAndLongPressConsults() {
        twoLocations();
        twoSubLocations();
        UbicaActivity ubica = openSecondLocation(captureFlow());

        assertEquals("PRIMER PISO", text(ubica, R.id.tvUbiName));
        ListView list = ubica.findViewById(R.id.lvUbicaciones);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SALA MAYA", text(row(list, 0), R.id.tvLUbica));
        assertEquals("002", text(row(list, 1), R.id.tvLID));
        assertEquals("02002", text(row(list, 1), R.id.tvCodArea));

        // In the capture flow a tap starts CaptureActivity with the tapped sub-location's names,
        // ids and unique code, and no tipo extra.
        tap(list, 1);
        Intent capture = next(ubica);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("BODEGA", capture.getStringExtra("subUbiName"));
        assertEquals("02", capture.getStringExtra("ubiID"));
        assertEquals("PRIMER PISO", capture.getStringExtra("ubiName"));
        assertEquals("002", capture.getStringExtra("subUbiID"));
        assertEquals("02002", capture.getStringExtra("subUbiUnique"));
        assertFalse(capture.hasExtra("tipo"));

        // A long-press on row 0 starts ConsultasActivity with the same set of extras.
        longPress(list, 0);
        Intent consult = next(ubica);
        assertEquals(ConsultasActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals("SALA MAYA", consult.getStringExtra("subUbiName"));
        assertEquals("02", consult.getStringExtra("ubiID"));
        assertEquals("PRIMER PISO", consult.getStringExtra("ubiName"));
        assertEquals("001", consult.getStringExtra("subUbiID"));
        assertEquals("02001", consult.getStringExtra("subUbiUnique"));
    }

    @Test
    public void inventoryFlowSubLocationTapOpensSessionAndLongPressCorrects() {
        twoLocations();
        twoSubLocations();
        UbicaActivity ubica = openSecondLocation(inventoryFlow());

        ListView list = ubica.findViewById(R.id.lvUbicaciones);
        // In the inventory flow a tap opens SessionInventarioActivity. It carries the flow type,
        // and the session's name and ID 2 chosen at the menu.
        tap(list, 1);
        Intent session = next(ubica);
        assertEquals(SessionInventarioActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("BODEGA", session.getStringExtra("subUbiName"));
        assertEquals("PRIMER PISO", session.getStringExtra("ubiName"));
        assertEquals("Inventario", session.getStringExtra("tipo"));
        assertEquals("Inventario 2026", session.getStringExtra("name"));
        assertEquals("2", session.getStringExtra("ID"));

        // A long-press opens CorrectActivity with the same session extras.
        longPress(list, 0);
        Intent correct = next(ubica);
        assertEquals(CorrectActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("SALA MAYA", correct.getStringExtra("subUbiName"));
        assertEquals("PRIMER PISO", correct.getStringExtra("ubiName"));
        assertEquals("Inventario", correct.getStringExtra("tipo"));
        assertEquals("Inventario 2026", correct.getStringExtra("name"));
        assertEquals("2", correct.getStringExtra("ID"));
    }
}
