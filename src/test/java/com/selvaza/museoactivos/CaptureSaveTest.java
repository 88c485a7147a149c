/*
 * Tests the capture screen's photo, single and multiple save, comments and finish flows by driving
 * it as a user would through AppTest's helpers. Each test signs in, loads two asset states and
 * opens the screen by tapping a sub-location. The photo helper plays the camera by writing a JPEG
 * where the screen asked and returning RESULT_OK. Results are checked in the database under
 * mdc/datos, in the local photo folder returned by ispact, and in the upload folder under the
 * test's temporary storage. Native graphics mode makes bitmaps hold real pixels, so the JPEG files
 * and their sizes can be checked.
 */
package com.selvaza.museoactivos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The capture screen's photo, save, multiple save, comments and finish (issue 6, jobs 5-9). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSaveTest extends AppTest {

    /**
     * A tap on the photo before any code starts nothing. After a scan, a 2048 x 1024 picture
     * tagged ROTATE_90 is turned to 1024 x 2048 and shown at half that size, 512 x 1024.
     */
    @Test
    public void photoNeedsCodeThenIsReducedTurnedByExifAndShown() throws IOException {
        CaptureActivity capture = openSignedIn();
        click(capture, R.id.ivPhoto);
        assertEquals("Debe ingregsar el No. de Activo primero", toast());
        assertNull(next(capture));

        // Request code 2 is the one the capture screen uses for its code scan, and scan asserts
        // it.
        scan(capture, 2, "000123");
        assertTrue(capture.findViewById(R.id.etCapCodigo).isEnabled());
        photo(capture, 2048, 1024, ExifInterface.ORIENTATION_ROTATE_90);

        Bitmap shown = ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        assertEquals(512, shown.getWidth());
        assertEquals(1024, shown.getHeight());
    }

    @Test
    public void saveRefusesEmptyFieldsAndNoPhotoThenWritesRecordCopyAndPhoto() throws IOException {
        CaptureActivity capture = openSignedIn();
        click(capture, R.id.btCapAdd);
        // Quantity is not among the marked fields; when it is left blank below, it is saved as 1.
        for (int id : new int[] {R.id.etCapCodigo, R.id.etCapPorcentaje, R.id.etCapNombre, R.id.etCapDescrip}) {
            assertEquals("Obligatorio", ((EditText) capture.findViewById(id)).getError());
        }

        scan(capture, 2, "000456");
        fill(capture, "80", "Silla", "SILLA DE MADERA"); // quantity left blank
        click(capture, R.id.btCapAdd);
        assertEquals("Olvido capturar la foto", toast());
        // With no photo the save stops before writing anything under datos.
        assertNull(read("mdc/datos"));

        photo(capture, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        // The photo is read as taken, before the save, so the upload can be compared with it byte
        // for byte.
        byte[] taken = Files.readAllBytes(new File(ispact(), "000456.jpg").toPath());
        click(capture, R.id.btCapAdd);

        // Records are stored under generated keys, so the test takes the single value rather than
        // looking up a key.
        Map<?, ?> saved = (Map<?, ?>) read("mdc/datos/final");
        assertEquals(1, saved.size());
        Map<?, ?> record = (Map<?, ?>) saved.values().iterator().next();
        assertEquals("000456", record.get("codigo"));
        // No state was chosen, so the record holds Activo, the state stored under key 1.
        assertEquals("Activo", record.get("estado"));
        // Whole numbers come back from the database as Long, hence 80L and 1L.
        assertEquals(80L, record.get("porcentaje"));
        assertEquals("Silla", record.get("nombre"));
        assertEquals("SILLA DE MADERA", record.get("descripcion"));
        assertEquals(1L, record.get("cantidad"));
        // Location and sub-location are saved by name, not by the ids P1 and S1.
        assertEquals("Planta baja", record.get("ubicacion"));
        assertEquals("Sala 1", record.get("subUbicacion"));
        assertEquals(USER, record.get("usuario"));
        assertTrue(((String) record.get("fechaRegistro")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Map<?, ?> historico = (Map<?, ?>) read("mdc/datos/historico");
        assertEquals(1, historico.size());
        // The historico copy must match the final record field for field.
        assertEquals(record, historico.values().iterator().next());

        assertArrayEquals(taken, Files.readAllBytes(uploaded("000456").toPath()));
        // A successful save clears the form.
        assertEquals("", text(capture, R.id.etCapCodigo));
        assertEquals("", text(capture, R.id.etCapNombre));
    }

    /**
     * With quantity 3 from code 000099, the next two codes are 000100 and 000101, keeping six
     * digits with leading zeros. The photo is copied to each, every copy is uploaded, and three
     * records are saved in both nodes.
     */
    @Test
    public void multipleCopiesPhotoToNextCodesAndUploadsAll() throws IOException {
        CaptureActivity capture = openSignedIn();
        scan(capture, 2, "000099");
        fill(capture, "50", "Mesa", "MESA");
        photo(capture, 40, 30, ExifInterface.ORIENTATION_NORMAL);

        click(capture, R.id.btCapMult);
        Dialog quantity = dialog();
        ((EditText) quantity.findViewById(R.id.etCantC)).setText("3");
        click(quantity, R.id.btCantAcc);

        byte[] original = Files.readAllBytes(new File(ispact(), "000099.jpg").toPath());
        for (String code : new String[] {"000100", "000101"}) {
            assertArrayEquals(code, original, Files.readAllBytes(new File(ispact(), code + ".jpg").toPath()));
        }
        for (String code : new String[] {"000099", "000100", "000101"}) {
            assertArrayEquals(code, original, Files.readAllBytes(uploaded(code).toPath()));
        }
        // Exactly three: there is no file for a fourth code.
        assertFalse(new File(ispact(), "000102.jpg").exists());

        Map<?, ?> saved = (Map<?, ?>) read("mdc/datos/final");
        Map<?, ?> historico = (Map<?, ?>) read("mdc/datos/historico");
        assertEquals(3, saved.size());
        assertEquals(3, historico.size());
        Set<Object> codes = new HashSet<>();
        for (Object value : saved.values()) {
            Map<?, ?> record = (Map<?, ?>) value;
            codes.add(record.get("codigo"));
            assertEquals(50L, record.get("porcentaje"));
            assertEquals("Mesa", record.get("nombre"));
            assertEquals("MESA", record.get("descripcion"));
            assertEquals(1L, record.get("cantidad"));
            assertEquals(USER, record.get("usuario"));
            assertTrue(historico.containsValue(record));
        }
        assertEquals(Set.of("000099", "000100", "000101"), codes);
        // The quantity dialog closes and the form is cleared once all copies are saved.
        assertFalse(quantity.isShowing());
        assertEquals("", text(capture, R.id.etCapCodigo));
    }

    /**
     * The comments dialog reuses the search layout with its button relabelled Guardar. A comment
     * survives closing, reopening and clearing the description; only the full clear empties it.
     */
    @Test
    public void commentsAreKeptUntilTheFormIsCleared() {
        CaptureActivity capture = openSignedIn();
        scan(capture, 2, "000789");
        fill(capture, "80", "Silla", "SILLA DE MADERA");

        click(capture, R.id.btComentarios);
        Dialog comments = dialog();
        // android.R.id.content gives the dialog's content view, which the View form of text needs.
        assertEquals("Guardar", text(comments.findViewById(android.R.id.content), R.id.btBuscar));
        ((EditText) comments.findViewById(R.id.etBusqueda)).setText("Falta una pata");
        click(comments, R.id.btBuscar);
        assertFalse(comments.isShowing());
        click(capture, R.id.btComentarios);
        assertEquals("Falta una pata", text(dialog().findViewById(android.R.id.content), R.id.etBusqueda));
        click(dialog(), R.id.btBusCan);

        click(capture, R.id.ivClearDescrip);
        assertEquals("", text(capture, R.id.etCapDescrip));
        assertEquals("Silla", text(capture, R.id.etCapNombre));

        // The full clear empties code, percentage, name and quantity, and the stored comment with
        // them.
        click(capture, R.id.ivClear);
        for (int id : new int[] {R.id.etCapCodigo, R.id.etCapPorcentaje, R.id.etCapNombre, R.id.etCapCantidad}) {
            assertEquals("", text(capture, id));
        }
        click(capture, R.id.btComentarios);
        assertEquals("", text(dialog().findViewById(android.R.id.content), R.id.etBusqueda));
    }

    /**
     * No only closes the dialog. Yes stores estado 1 on the sub-location node and returns to
     * UbicaActivity with its location extras.
     */
    @Test
    public void finishAsksAndOnlyYesMarksSubLocationDoneAndReturns() {
        CaptureActivity capture = openSignedIn();

        click(capture, R.id.btCapFin);
        Dialog quest = dialog();
        click(quest, R.id.btNo);
        assertFalse(quest.isShowing());
        assertNull(read("mdc/sububicacion/P1/S1/estado"));
        assertNull(next(capture));
        assertFalse(capture.isFinishing());

        click(capture, R.id.btCapFin);
        click(dialog(), R.id.btYes);
        assertEquals("1", read("mdc/sububicacion/P1/S1/estado"));
        Intent ubica = next(capture);
        // The return carries only Piso and PisoName, so UbicaActivity has no type and taps there
        // open the capture screen again.
        assertEquals(UbicaActivity.class.getName(), ubica.getComponent().getClassName());
        assertEquals("P1", ubica.getStringExtra("Piso"));
        assertEquals("Planta baja", ubica.getStringExtra("PisoName"));
        assertTrue(capture.isFinishing());
    }

    /** Signed in, with states, the capture screen as a tap on a sub-location opens it. */
    private static CaptureActivity openSignedIn() {
        // Signing in first gives the saved records their usuario, the signed-in user's email.
        signIn();
        // Two states keyed 1 and 2, read by the capture screen's state spinner.
        put("mdc/config/estados/1", map("estado", "Activo"));
        put("mdc/config/estados/2", map("estado", "Dañado"));
        return openCapture();
    }

    private static void fill(CaptureActivity capture, String porcentaje, String nombre, String descripcion) {
        ((EditText) capture.findViewById(R.id.etCapPorcentaje)).setText(porcentaje);
        ((EditText) capture.findViewById(R.id.etCapNombre)).setText(nombre);
        ((EditText) capture.findViewById(R.id.etCapDescrip)).setText(descripcion);
    }

    /** Taps the photo and plays the camera: a width x height JPEG with that EXIF orientation. */
    private static void photo(CaptureActivity capture, int width, int height, int orientation) throws IOException {
        click(capture, R.id.ivPhoto);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 0 is the capture screen's camera request.
        assertEquals(0, camera.requestCode);
        // The picture goes to the file the screen named in EXTRA_OUTPUT; the camera result itself
        // carries no data, hence the null below.
        File out = new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream file = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        ExifInterface exif = new ExifInterface(out.getPath());
        // The orientation tag is added after compress, which writes the JPEG without it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    private static File ispact() {
        // The folder where the capture screen keeps its photos, each named by its code with a .jpg
        // ending.
        return new File(Environment.getExternalStorageDirectory(), "ispact");
    }

    private File uploaded(String code) {
        // Uploads land under the storage folder AppTest sets through firebase.storage.dir, at
        // mdc/activos followed by the code and .jpg.
        return new File(storage.getRoot(), "mdc/activos/" + code + ".jpg");
    }
}
