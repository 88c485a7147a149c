/*
 * Drives CaptureActivity under Robolectric and checks four of its jobs: looking up a scanned or
 * typed code, listing states, choosing or creating an item description, and picking an article
 * from the catalogue. Each test seeds its paths with put before it opens the screen. It then acts
 * through scan, the find helper at the end, click and tap. It checks the views, the next Intent
 * the screen starts, or what read returns from the database afterwards.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The capture screen's jobs 1-4: scan and look up a code, states, item descriptions, the catalogue. */
public class CaptureTest extends AppTest {

    @Test
    public void scanOrFindLooksUpTheCodeAndOffersDetailsOfACapturedOne() {
        // The code 000100 is under the final node and 000200 is under stage, so the lookup has to
        // search both nodes. The code 000120 exists only as a catalogue item in mdc/activos.
        put("mdc/datos/final/k1", map("codigo", "000100"));
        put("mdc/datos/stage/k2", map("codigo", "000200"));
        put("mdc/activos/000120", map("id", "000120", "description", "VITRINA", "type", "A"));
        CaptureActivity capture = openCapture();
        EditText descrip = capture.findViewById(R.id.etCapDescrip);

        // A code that was already captured brings up the question dialog instead of filling any
        // fields.
        scan(capture, 2, "000100");
        Dialog quest = dialog();
        assertEquals("Este activo ya fue capturado, ¿Desea ver su detalle?", text(quest.findViewById(android.R.id.content), R.id.tvQuest));
        // Answering no closes the dialog and starts nothing, so next returns null.
        click(quest, R.id.btNo);
        assertFalse(quest.isShowing());
        assertNull(next(capture));

        // A code found only in the item catalogue puts that item's description into the form and
        // leaves the code field editable.
        scan(capture, 2, "000120");
        assertEquals("VITRINA", descrip.getText().toString());
        assertTrue(capture.findViewById(R.id.etCapCodigo).isEnabled());

        // An unknown code sets an error on the description field and also empties it, so the text
        // left from the previous scan is not kept.
        find(capture, "000999");
        assertEquals("No existe...", descrip.getError());
        assertEquals("", descrip.getText().toString());

        // The tipo extra names the node where the code was found: here stage, not final.
        find(capture, "000200");
        click(dialog(), R.id.btYes);
        Intent details = next(capture);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("000200", details.getStringExtra("ConSelID"));
        assertEquals("stage", details.getStringExtra("tipo"));
    }

    @Test
    public void screenShowsTheSubLocationAndListsTheStates() {
        // There are three states under mdc/config/estados, and the spinner must show one entry for
        // each.
        put("mdc/config/estados/a", map("estado", "Activo"));
        put("mdc/config/estados/b", map("estado", "Bueno"));
        put("mdc/config/estados/c", map("estado", "Malo"));
        signIn();
        CaptureActivity capture = openCapture();

        // None of these values is seeded in this test, so they come from openCapture and signIn.
        // tvCapUser shows the user that signIn used.
        assertEquals("Planta baja", text(capture, R.id.tvCapUbi));
        assertEquals("Sala 1", text(capture, R.id.tvCapSubUbi));
        assertEquals("PB-S1", text(capture, R.id.tvCapCodAr));
        assertEquals(USER, text(capture, R.id.tvCapUser));
        assertEquals("FINAL", text(capture, R.id.tvTipo));

        Spinner states = capture.findViewById(R.id.spStatus);
        assertEquals(3, states.getAdapter().getCount());
        assertEquals("Activo", states.getAdapter().getItem(0));
        assertEquals("Malo", states.getAdapter().getItem(2));
    }

    @Test
    public void itemListFiltersFillsTheDescriptionAndCreatesANewItem() {
        put("mdc/activos/01", map("id", "01", "description", "SILLA", "type", "A"));
        put("mdc/activos/07", map("id", "07", "description", "MESA DE MADERA", "type", "A"));
        CaptureActivity capture = openCapture();
        EditText descrip = capture.findViewById(R.id.etCapDescrip);

        // ivBusItems opens the item dialog, which lists every entry under mdc/activos.
        click(capture, R.id.ivBusItems);
        Dialog items = dialog();
        ListView list = items.findViewById(R.id.lvItems);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) items.findViewById(R.id.etuBusqueda)).setText("mesa");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("07", text(row(list, 0), R.id.tvID));
        // Tapping a row closes the dialog and copies that item's description into the capture
        // form.
        tap(list, 0);
        assertFalse(items.isShowing());
        assertEquals("MESA DE MADERA", descrip.getText().toString());

        click(capture, R.id.ivBusItems);
        assertEquals("Crear nuevo item", text(dialog().findViewById(android.R.id.content), R.id.btuBuscar));
        click(dialog(), R.id.btuBuscar);
        Dialog create = dialog();
        // The ids present are 01 and 07, so the new id is 8: one past the highest number, with no
        // zero padding.
        assertEquals("8", text(create.findViewById(android.R.id.content), R.id.tvNewID));
        // Adding with an empty description shows a toast and writes nothing under mdc/activos/8.
        click(create, R.id.btAgregar);
        assertEquals("Debe ingresar la descripción", toast());
        assertNull(read("mdc/activos/8"));

        ((EditText) create.findViewById(R.id.etNewItem)).setText("Lámpara de pie");
        // The description is stored upper-cased with its accents kept, with type N and the id as a
        // string. The form's description gets the same upper-cased text.
        click(create, R.id.btAgregar);
        assertFalse(create.isShowing());
        assertEquals(map("description", "LÁMPARA DE PIE", "id", "8", "type", "N"), read("mdc/activos/8"));
        assertEquals("LÁMPARA DE PIE", descrip.getText().toString());
    }

    @Test
    public void emptyDescriptionOpensTheCatalogueAndTheChosenArticleFillsIt() {
        // The catalogue is split into three top-level trees: clases, then subclases keyed by class
        // name, then articulos keyed by class and subclass name.
        put("clases/a_mob", map("a_id", "1", "b_nombre", "MOBILIARIO"));
        put("clases/b_equ", map("a_id", "2", "b_nombre", "EQUIPO"));
        put("subclases/MOBILIARIO/a_sil", map("a_id", "1", "b_clase", "MOBILIARIO", "c_id", "11", "d_subclase", "SILLAS"));
        put("articulos/MOBILIARIO/SILLAS/a_st", map("a_clase", "MOBILIARIO", "b_subclase", "SILLAS", "c_codigo", "A-001",
                "d_unidad", "PZA", "e_nombre", "SILLA TAPIZADA", "f_precio", "350.00"));
        CaptureActivity capture = openCapture();

        // Clicking the description field starts ClasesActivity for a result with request code 1,
        // so the user picks from the catalogue instead of typing.
        click(capture, R.id.etCapDescrip);
        IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        ClasesActivity clases = follow(request.intent);
        ListView list = clases.findViewById(R.id.lvLclases);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MOBILIARIO", list.getAdapter().getItem(0));

        // The same ListView drills down: tapping a class replaces its rows with that class's
        // subclasses.
        tap(list, 0);
        assertEquals("SILLAS", text(row(list, 0), R.id.tvLSubclase));
        // Back from the subclass level puts the classes back into the list.
        clases.onBackPressed();
        idle();
        // A subclass added now leaves the class list as it is.
        put("subclases/MOBILIARIO/b_mes", map("a_id", "2", "b_clase", "MOBILIARIO", "c_id", "12", "d_subclase", "MESAS"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("EQUIPO", list.getAdapter().getItem(1));

        tap(list, 1); // EQUIPO has no subclasses: the classes stay, and so does their level
        // MOBILIARIO now lists two subclasses, SILLAS and MESAS, because the subclass added after
        // the first visit is read on this tap.
        tap(list, 0);
        tap(list, 1); // MESAS has no articles
        // Tapping SILLAS at row 0 lists its one article.
        tap(list, 0);
        assertEquals("SILLA TAPIZADA", text(row(list, 0), R.id.tvMNombre));
        // Choosing an article finishes ClasesActivity and leaves a result for the capture screen.
        tap(list, 0);
        assertTrue(clases.isFinishing());

        // Robolectric does not route the result between these two activities on its own, so the
        // test passes ClasesActivity's result code and Intent to receiveResult.
        shadowOf(capture).receiveResult(request.intent, shadowOf(clases).getResultCode(), shadowOf(clases).getResultIntent());
        idle();
        // The article's name, code and price go into three separate views.
        assertEquals("SILLA TAPIZADA", text(capture, R.id.etCapDescrip));
        assertEquals("A-001", text(capture, R.id.tvCapCCod));
        assertEquals("350.00", text(capture, R.id.tvCapCPre));
    }

    /** A record opened for editing: find on its code offers its details, as a scan would. */
    @Test
    public void findOnAnEditedRecordOffersItsDetails() {
        put("mdc/config/estados/a", map("estado", "Activo"));
        put("mdc/datos/final/k1", map("codigo", "000100", "estado", "Activo"));
        // The capture screen is reached through the details screen's edit button, so it opens for
        // the record 000100 under final.
        DetailsActivity details = start(DetailsActivity.class, "ConSelID", "000100", "tipo", "final");
        click(details, R.id.btEditar);
        CaptureActivity capture = follow(next(details));

        // No code is typed: the field already holds the edited record's code, and find still
        // checks that code against the datos nodes.
        click(capture, R.id.ivFind);
        assertEquals("Este activo ya fue capturado, ¿Desea ver su detalle?", text(dialog().findViewById(android.R.id.content), R.id.tvQuest));
    }

    /** Item ids are keys compared as strings: after "9" and "10" the next free id is "11", not "10" again. */
    @Test
    public void newItemIdFollowsTheHighestNumberAndOverwritesNothing() {
        put("mdc/activos/01", map("id", "01", "description", "SILLA", "type", "A"));
        put("mdc/activos/9", map("id", "9", "description", "ATRIL", "type", "N"));
        put("mdc/activos/10", map("id", "10", "description", "BIOMBO", "type", "N"));
        CaptureActivity capture = openCapture();

        click(capture, R.id.ivBusItems);
        click(dialog(), R.id.btuBuscar);
        Dialog create = dialog();
        // The numbers are 1, 9 and 10, whose maximum is 10, so the screen offers 11. In string
        // order the last key is 9, which would give 10 and overwrite BIOMBO.
        assertEquals("11", text(create.findViewById(android.R.id.content), R.id.tvNewID));
        ((EditText) create.findViewById(R.id.etNewItem)).setText("vitrina");
        click(create, R.id.btAgregar);
        // BIOMBO is unchanged, so the new item went to a new key.
        assertEquals("BIOMBO", read("mdc/activos/10/description"));
        assertEquals("VITRINA", read("mdc/activos/11/description"));
    }

    /**
     * Types the code into the code field and presses the find button: the typed counterpart of
     * scan.
     */
    private static void find(CaptureActivity capture, String code) {
        ((EditText) capture.findViewById(R.id.etCapCodigo)).setText(code);
        click(capture, R.id.ivFind);
    }
}
