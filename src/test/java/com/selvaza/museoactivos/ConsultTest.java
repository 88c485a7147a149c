/*
 * Covers ConsultasActivity, reached by long-pressing a sub-location in UbicaActivity: its list
 * modes and its quick search. It also covers DetailsActivity and its edit path into
 * CaptureActivity. Data is seeded under the datos nodes stage, final, global and porusuario, and
 * one photo is placed in Firebase Storage. Helpers at the end open the screen, build the standard
 * rows and read back the codes listed. Every list mode is checked through the tvConID text of each
 * row, so both filtering and order count.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The consult screen of a sub-location, an asset's details, and editing it. */
public class ConsultTest extends AppTest {

    /**
     * A second user, different from USER, so that filters by user can be told apart.
     */
    static final String OTRO = "luis@museo.org";

    @Test
    public void consultListsThisSubLocationAndSwitchesLists() {
        // Only k1 and k2 are expected: k3 is in another sub-location, k4 in another location, and
        // k5 lacks most fields and is still left out.
        asset("stage/k1", "000101", "Sala A", USER);
        asset("stage/k2", "000102", "Sala A", "mari" + USER);
        asset("stage/k3", "000103", "Sala B", USER);
        put("mdc/datos/stage/k4", map("codigo", "000104", "ubicacion", "Piso 2", "subUbicacion", "Sala A",
                "fechaRegistro", "2026-01-02 10:00:00", "usuario", USER));
        put("mdc/datos/stage/k5", map("codigo", "000105", "ubicacion", "Piso 1", "subUbicacion", "Sala A"));
        asset("final/f1", "000201", "Sala A", OTRO);
        // g0 has only a code and a user, and g3 is a bare string instead of a map.
        put("mdc/datos/global/g0", map("codigo", "000300", "usuario", OTRO));
        put("mdc/datos/global/g1", capture("000301", OTRO));
        put("mdc/datos/global/g2", capture("000302", USER));
        put("mdc/datos/global/g3", "sin campos");
        // A key can't hold a dot: the email's dots are commas.
        put("mdc/datos/porusuario/ana@museo,org/p1", capture("000302", USER));
        signIn();
        ConsultasActivity consult = consult();
        ListView list = consult.findViewById(R.id.lvCapturas);

        assertEquals("Activos para la ubicación: Sala A", text(consult, R.id.tvtTitle));
        // Stage is the node listed first, filtered to location Piso 1 and sub-location Sala A.
        assertEquals(Arrays.asList("000101", "000102"), codes(list));
        assertEquals("Piso 1", text(row(list, 0), R.id.tvConPiso));
        assertEquals("Sala A", text(row(list, 0), R.id.tvConUbica));
        assertEquals(USER, text(row(list, 0), R.id.tvConUser));

        // The user must match exactly: k2's user ends with USER but is a different string, so only
        // 000101 remains.
        click(consult, R.id.btOwnPerFloor);
        assertEquals(Arrays.asList("000101"), codes(list));

        click(consult, R.id.btBusqueda);
        // The final node is listed by location only, so f1 shows up although another user captured
        // it.
        click(dialog(), R.id.btActivosFinal);
        assertEquals(Arrays.asList("000201"), codes(list));

        // Pressing this twice still lists global once, in key order. g4, added after the list is
        // shown, appears too. g0 is listed even without location fields, and g3 is skipped.
        click(consult, R.id.btAllCapt);
        click(consult, R.id.btAllCapt);
        put("mdc/datos/global/g4", capture("000303", OTRO));
        assertEquals(Arrays.asList("000300", "000301", "000302", "000303"), codes(list));
        // Back to this location's assets, of the node chosen last.
        click(consult, R.id.btPerFloor);
        assertEquals(Arrays.asList("000201"), codes(list));

        click(consult, R.id.btBusqueda);
        // Switching back to stage brings back this location's stage list.
        click(dialog(), R.id.btActivosStage);
        assertEquals(Arrays.asList("000101", "000102"), codes(list));

        click(consult, R.id.btOwnCapt);
        // 000302 appears once, although both global and the per-user branch hold it for USER.
        assertEquals(Arrays.asList("000302"), codes(list));
    }

    @Test
    public void withNoMatchesOrNoUserSignedInTheSpinnerStops() {
        // Only a stage row exists, so the final list comes back empty.
        asset("stage/k1", "000101", "Sala A", USER);
        ConsultasActivity consult = consult();
        ListView list = consult.findViewById(R.id.lvCapturas);
        ProgressBar bar = consult.findViewById(R.id.progBar);
        click(consult, R.id.btBusqueda);
        click(dialog(), R.id.btActivosFinal);
        assertEquals(new ArrayList<String>(), codes(list));
        // An empty result must still hide the progress bar.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // No one signed in during this test: own captures then hides the bar and shows a toast.
        click(consult, R.id.btOwnCapt);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals("No data", toast());
    }

    @Test
    public void quickSearchOpensTheDetailsOfAStageCodeAndRefusesEmptyOrUnknownOnes() {
        asset("stage/k1", "000101", "Sala B", OTRO);
        ConsultasActivity consult = consult();

        click(consult, R.id.btQuickSearch);
        Dialog search = dialog();
        EditText code = search.findViewById(R.id.etBusqueda);
        // An empty code is refused with both a toast and an error on the field.
        click(search, R.id.btBuscar);
        assertEquals("Debe colocar un numero de activo", toast());
        assertEquals("Obligatorio", code.getError());

        // An unknown code keeps the consult screen open and starts nothing.
        code.setText("999999");
        click(search, R.id.btBuscar);
        assertEquals("Este activo no existe, verifique", toast());
        assertNull(next(consult));
        assertFalse(consult.isFinishing());

        // The code is found although its sub-location, Sala B, is not this screen's Sala A, so
        // quick search is not limited to the sub-location. On success the consult screen finishes.
        code.setText("000101");
        click(search, R.id.btBuscar);
        Intent details = next(consult);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("000101", details.getStringExtra("ConSelID"));
        assertEquals("stage", details.getStringExtra("tipo"));
        assertTrue(consult.isFinishing());
        assertTrue(text(follow(details), R.id.tvDetalles).contains("Sub-ubicación: Sala B"));
    }

    @Test
    public void detailsOfATappedRowOpenTheCaptureScreenThatSavesTheSameRecord() throws Exception {
        // The asset's state Regular is the second of three, so the edit spinner must select item
        // 1, not the default item.
        put("mdc/config/estados/1", map("estado", "Bueno"));
        put("mdc/config/estados/2", map("estado", "Regular"));
        put("mdc/config/estados/3", map("estado", "Malo"));
        asset("stage/k1", "770101", "Sala A", OTRO);
        asset("stage/k2", "770102", "Sala A", OTRO);
        // A 64 by 48 JPEG is uploaded to storage under the asset's code, and idle is called before
        // any screen starts.
        File jpeg = File.createTempFile("foto", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        FirebaseStorage.getInstance().getReference().child("mdc/activos/770101.jpg").putFile(Uri.fromFile(jpeg));
        idle();
        signIn();
        ConsultasActivity consult = consult();
        ListView list = consult.findViewById(R.id.lvCapturas);

        // Both Intents are taken before either details screen opens, so the second one can be
        // followed after its record is deleted.
        tap(list, 0);
        Intent toFirst = next(consult);
        tap(list, 1);
        Intent toSecond = next(consult);
        assertEquals("770101", toFirst.getStringExtra("ConSelID"));
        assertEquals("stage", toFirst.getStringExtra("tipo"));

        // A record removed meanwhile is reported.
        put("mdc/datos/stage/k2", null);
        // Following an Intent whose record has gone shows a toast and leaves the details text
        // empty.
        DetailsActivity gone = follow(toSecond);
        assertEquals("No se encontró el activo: 770102", toast());
        assertEquals("", text(gone, R.id.tvDetalles));

        DetailsActivity details = follow(toFirst);
        String shown = text(details, R.id.tvDetalles);
        // The details text lists the record's fields as label: value pairs.
        assertTrue(shown, shown.contains("Código: 770101") && shown.contains("Nombre: Silla")
                && shown.contains("Estado: Regular") && shown.contains("Usuario: " + OTRO));

        click(details, R.id.btEditar);
        // The edit Intent carries the record's code, node, location and sub-location names.
        Intent edit = next(details);
        assertEquals(CaptureActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("770101", edit.getStringExtra("DetailsCod"));
        assertEquals("stage", edit.getStringExtra("tipo"));
        assertEquals("Sala A", edit.getStringExtra("subUbiName"));
        assertEquals("Piso 1", edit.getStringExtra("ubiName"));

        // The local copy must not exist before the capture screen opens, so the photo shown later
        // can only have come from storage.
        File local = new File(Environment.getExternalStorageDirectory(), "ispact/770101.jpg");
        assertFalse(local.exists());
        CaptureActivity capture = follow(edit);
        assertEquals("770101", text(capture, R.id.etCapCodigo));
        assertEquals("Silla", text(capture, R.id.etCapNombre));
        // porcentaje and cantidad were stored as numbers and are shown as the text 80 and 1.
        assertEquals("80", text(capture, R.id.etCapPorcentaje));
        assertEquals("SILLA DE MADERA", text(capture, R.id.etCapDescrip));
        assertEquals("1", text(capture, R.id.etCapCantidad));
        assertEquals("Regular", ((Spinner) capture.findViewById(R.id.spStatus)).getSelectedItem());
        // In edit mode the save button is relabelled.
        assertEquals("GUARDAR CAMBIOS", text(capture, R.id.btCapAdd));
        // Only storage had the photo: it was downloaded in the background, shown and kept as the local file.
        for (int i = 0; i < 200 && !local.exists(); i++) {
            // The download runs off the main thread, so the loop sleeps and idles up to 200 times
            // of 25 ms, about five seconds, until the file appears.
            Thread.sleep(25);
            idle();
        }
        Drawable photo = ((ImageView) capture.findViewById(R.id.ivPhoto)).getDrawable();
        assertTrue(photo instanceof BitmapDrawable);
        // A width of 64 matches the uploaded image, so the view shows the downloaded bitmap.
        assertEquals(64, ((BitmapDrawable) photo).getBitmap().getWidth());
        assertTrue(local.length() > 0);

        ((EditText) capture.findViewById(R.id.etCapNombre)).setText("Silla restaurada");
        click(capture, R.id.btCapAdd);
        assertTrue(ShadowToast.showedToast("Se ha registrado el actvo: 770101"));
        Map<?, ?> stage = (Map<?, ?>) read("mdc/datos/stage");
        // k2 was deleted earlier, so one child means the save overwrote k1 in place instead of
        // adding a new key.
        assertEquals(1, stage.size());
        Map<?, ?> saved = (Map<?, ?>) stage.get("k1");
        assertEquals("Silla restaurada", saved.get("nombre"));
        assertEquals("Piso 1", saved.get("ubicacion"));
        assertEquals("Sala A", saved.get("subUbicacion"));
        assertEquals("Regular", saved.get("estado"));
        // The save also adds one copy of the record to historico, with the new name.
        Map<?, ?> historico = (Map<?, ?>) read("mdc/datos/historico");
        assertEquals(1, historico.size());
        Map<?, ?> copy = (Map<?, ?>) historico.values().iterator().next();
        assertEquals("770101", copy.get("codigo"));
        assertEquals("Silla restaurada", copy.get("nombre"));
    }

    /** Long-presses sub-location "Sala A" of location "Piso 1" and opens the screen it asks for. */
    private static ConsultasActivity consult() {
        // The sub-location lives under mdc/sububicacion, keyed by the Piso extra P1.
        put("mdc/sububicacion/P1/S1", map("ids", "S1", "subUbicacion", "Sala A", "ubicacion", "Piso 1", "uniqueID", "P1-S1"));
        // In the capture flow, a long-press on a sub-location opens ConsultasActivity.
        UbicaActivity ubica = start(UbicaActivity.class, "Piso", "P1", "PisoName", "Piso 1", "type", "Capturar Nuevos");
        ListView subs = ubica.findViewById(R.id.lvUbicaciones);
        longPress(subs, 0);
        return follow(next(ubica));
    }

    /** A captured asset of location "Piso 1" under datos/<node>/<key>. */
    private static void asset(String nodeAndKey, String codigo, String subUbicacion, String usuario) {
        // porcentaje and cantidad are stored as numbers, not strings.
        put("mdc/datos/" + nodeAndKey, map("codigo", codigo, "estado", "Regular", "porcentaje", 80, "nombre", "Silla",
                "descripcion", "SILLA DE MADERA", "cantidad", 1, "ubicacion", "Piso 1", "subUbicacion", subUbicacion,
                "fechaRegistro", "2026-01-02 10:00:00", "usuario", usuario));
    }

    /** A row of datos/global or datos/porusuario. */
    private static Map<String, Object> capture(String codigo, String usuario) {
        // These rows use ubica and subUbica, not the ubicacion and subUbicacion of stage and final
        // rows.
        return map("codigo", codigo, "ubica", "Piso 1", "subUbica", "Sala A", "fechaRegistro", "2026-01-02 10:00:00", "usuario", usuario);
    }

    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        // A list with no adapter yet counts as empty, so reading a list that has not loaded gives
        // no codes instead of failing.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        for (int i = 0; i < count; i++) codes.add(text(row(list, i), R.id.tvConID));
        return codes;
    }
}
