/*
 * Records one inventory asset at the location and sub-location passed in the intent. The user
 * scans or types a code, and busquedaInfo checks the Realtime Database under datos/final and then
 * datos/stage. If the code is not there, FindDescription fills the description from the activos
 * catalog. The camera photo is saved as ispact/<code>.jpg, then shrunk and rotated in place by
 * ReduceFileSize and rotateDestFile. writeChanges saves the record, and subirFoto uploads the
 * photo to Storage; the upload callbacks reach finalizarPost, which closes the progress dialog and
 * clears the form. When a DetailsCod extra is present, BuscarEstados switches the form to edit
 * mode once the status list has loaded, and muestraInfo fills it with the stored record and photo.
 */
package com.selvaza.museoactivos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.selvaza.museoactivos.adapters.ItemsAdapter;
import com.selvaza.museoactivos.classes.ActivoClass;
import com.selvaza.museoactivos.classes.EstadosClass;
import com.selvaza.museoactivos.classes.ItemClass;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Form state lives in instance fields because the Firebase callbacks and dialog listeners read and
 * write it after the methods that registered them have returned.
 */
public class CaptureActivity extends AppCompatActivity{

    Button mBtCapAdd, mBtCapEnd, mBtCantAdd, mBtCantCan, mBtCapMult, mBtSi, mBtNo, mBtComentarios;
    /**
     * Static so the static rotateDestFile can show the rotated photo; onCreate points them at the
     * views of the most recently created screen.
     */
    static ImageView mIvCapBarra, mIvCapPhoto;
    ImageView mIvClear, mIvBusItem, mIvFind, mIvClearDescrip;
    EditText mEtCapCodigo, mEtCapPorcentaje, mEtCapNombre, mEtCapDescrip, mEtCapCantidad, mEtCantC;
    TextView mTvCapCCod, mTvCapCPre, mTvCapCodAr, mTvQuest, mTvImagNotF, mTvTipo, mTvCapUser, mTvCapSubUbi, mTvCapUbi;
    Spinner mSpStatus;
    CheckBox mCbType;

    /**
     * Last upload percentage shown by a toast in subirFoto; a new toast appears only when progress
     * passes it by more than 15 points.
     */
    private double mProgress = 0;

    Uri filUri;
    ProgressBar mProgBar;
    FirebaseDatabase dbRef;
    StorageReference storageRef;

    String serie, codigoArticulo, piso, modelo, marca, precio, usuario, codigoArea;
    /**
     * Code of the photo being compressed, set in ReduceFileSize.doInBackground and read again by
     * its onPostExecute.
     */
    static String sFile;

    /**
     * lStats is the number of states read once by BuscarEstados and lresults counts states
     * delivered by its child listener; lChildren is the catalog size LookForItems waits for.
     */
    long lChildren, lresults, lChild, lStats;

    List<String> cats;
    List<String> lStatus;

    ArrayAdapter myAdap;
    String iDArt, StrUID, StrSeccID, StrRCodigo, StrRNombre, StrRPrecio;
    String customer, strCod;
    /**
     * nTipo names the branch under datos that records are written to and read from; writeType is
     * "new" or "edit" and picks push or update in writeChanges.
     */
    String nTipo, writeType, ubiID, subUbiID;
    String sUbicaID, sUbicacion, sSubUbicaID, sSubUbicacion, sSubUbicaUnique, ubica, ubiName;
    String sCodigo , sEstado, sPorcentaje, sNombre, sDescripcion, sCantidad, sType, sFechaRegistro, sComentario;
    /**
     * nKey is the database key of the record loaded by muestraInfo, and writeChanges needs it to
     * update that record in edit mode.
     */
    String sUsuario, sItemID, imgName, subUbiName, DCod, nKey;

    String codigoCompleto, descrip, area, codigo;
    String subUbiUnique;

    String strImg;
    String strID;
    String strDetalles, strDescrip;

    Bitmap myImage;

    Dialog itemListDialog;
    Dialog quantityDialog;
    Dialog inputDialog, selectionDialog;

    /**
     * iFoto counts finished uploads; iMult is the number of codes in a batch, iSum the batch
     * uploads finished so far, and iVal the gate for the "already captured" prompt.
     */
    int iFoto;
    Integer iMult, iVal, iSum, iSol;
    /**
     * Static so ReduceFileSize and rotateDestFile, which have no activity instance, can show and
     * close the progress dialog of the current screen.
     */
    static ProgressDialog dialog, multiDialog;
    FirebaseAuth myAuth;
    /**
     * The running screen, set in onCreate; static code and the upload progress listener use it as
     * the toast context.
     */
    static CaptureActivity CA;
    ListView mLvItems;
    ArrayList<ItemClass> aCuentas;
    /**
     * Catalog cache filled by LookForItems; once it holds entries, the item search button opens it
     * without another read.
     */
    ArrayList<ItemClass> aItems;
    ArrayList<ItemClass> aCentro;

    ConfigClass configClass;

    /**
     * file is the ispact folder where photos are kept as <code>.jpg; NewFile1 is the photo being
     * saved, and destFile is the compressed copy named img_<code>.jpg.
     */
    static File file, NewFile1, destFile;
    /**
     * imageFile is the photo the camera writes to or the one last shown; the multiple-save button
     * requires it to be non-null, and finalizarPost sets it back to null.
     */
    File imageFile, nuevo;

    long fileSize;
    boolean status;
    /**
     * Kept so onDestroy can detach the state listener, which otherwise stays attached to
     * config/estados.
     */
    ChildEventListener estadosListener;

    /**
     * Wires views and listeners. The reads of extras, of the signed-in user and of the status list
     * are each wrapped, so a missing value leaves its fields unset instead of stopping the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // Must be set before ReduceFileSize runs, because its toast uses CA as the context.
        CA = this;

        myAuth = FirebaseAuth.getInstance();
        mTvCapUbi = findViewById(R.id.tvCapUbi);
        mTvCapSubUbi = findViewById(R.id.tvCapSubUbi);
        mIvCapBarra = findViewById(R.id.ivCapBarra);
        mIvCapPhoto = findViewById(R.id.ivPhoto);
        mEtCapCodigo = findViewById(R.id.etCapCodigo);
        mEtCapPorcentaje = findViewById(R.id.etCapPorcentaje);
        mEtCapNombre = findViewById(R.id.etCapNombre);
        mEtCapDescrip = findViewById(R.id.etCapDescrip);
        mEtCapCantidad = findViewById(R.id.etCapCantidad);
        mTvCapUser = findViewById(R.id.tvCapUser);
        mBtCapAdd = findViewById(R.id.btCapAdd);
        mBtCapEnd = findViewById(R.id.btCapFin);
        mBtCapMult = findViewById(R.id.btCapMult);
        mBtComentarios = findViewById(R.id.btComentarios);
        mTvCapCodAr = findViewById(R.id.tvCapCodAr);
        mTvCapCCod = findViewById(R.id.tvCapCCod);
        mTvCapCPre = findViewById(R.id.tvCapCPre);
        mTvImagNotF = findViewById(R.id.tvImageNotF);
        mTvTipo = findViewById(R.id.tvTipo);
        mSpStatus = findViewById(R.id.spStatus);
        lStatus = new ArrayList<String>();
        mProgBar = findViewById(R.id.progBar);
        mTvImagNotF.setVisibility(View.INVISIBLE);

        mCbType = findViewById(R.id.cbType);

        selectionDialog = new Dialog(this);
        itemListDialog = new Dialog(this);
        inputDialog = new Dialog(this);
        quantityDialog = new Dialog(this);
        dialog = new ProgressDialog(this);
        multiDialog = new ProgressDialog(this);

        configClass = new ConfigClass();

        cats = new ArrayList<String>();
        aItems = new ArrayList<>();
        aCuentas = new ArrayList<>();
        aCentro = new ArrayList<>();

        mIvBusItem = findViewById(R.id.ivBusItems);
        mIvClear = findViewById(R.id.ivClear);
        mIvClearDescrip = findViewById(R.id.ivClearDescrip);
        mIvFind = findViewById(R.id.ivFind);

        // Root node name under which every database and storage path in this screen is built.
        customer = configClass.customer;

        // With iVal at 0, the "already captured" prompt stays hidden until a scan or a find sets
        // it to 1.
        iVal = 0;
        mEtCapCodigo.requestFocus();
        // The code field starts disabled; busquedaInfo enables it once a looked-up code has no
        // record yet.
        mEtCapCodigo.setEnabled(false);

        sComentario = "";

        // New records by default; BuscarEstados switches to "edit" when a DetailsCod extra is
        // present.
        writeType = "new";

        // Photos are kept under <external storage>/ispact/; the later file paths assume this
        // folder exists.
        file = new File(Environment.getExternalStorageDirectory(), "ispact/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // If the intent has no extras, the first call throws and all six fields stay null; a
        // single missing key only yields null for that field.
        try{
            subUbiName = getIntent().getExtras().getString("subUbiName");
            ubiID = getIntent().getExtras().getString("ubiID");
            ubiName = getIntent().getExtras().getString("ubiName");
            subUbiID = getIntent().getExtras().getString("subUbiID");
            subUbiUnique = getIntent().getExtras().getString("subUbiUnique");

            nTipo = getIntent().getExtras().getString("tipo");
        }catch (Exception e){

        }

        try{
            mTvCapUbi.setText(ubiName);
            mTvCapSubUbi.setText(subUbiName);
            mTvCapCodAr.setText(subUbiUnique);
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no signed-in user getCurrentUser returns null, the call throws, and neither the
        // email label nor StrUID is set.
        try{
            mTvCapUser.setText(myAuth.getCurrentUser().getEmail());
            StrUID = myAuth.getCurrentUser().getUid();
        }catch (Exception e){

        }
        try{
            dbRef = FirebaseDatabase.getInstance();
            mProgBar.setVisibility(ProgressBar.VISIBLE);

            // A non-empty DetailsCod makes BuscarEstados load that record for editing once the
            // states are in.
            DCod = getIntent().getExtras().getString("DetailsCod");

            // Without a tipo extra, records are read and written under "final". The label shows
            // the branch in upper case, and only "final" gets the green background; for example,
            // "stage" shows STAGE with no color.
            if(TextUtils.isEmpty(nTipo)){
                nTipo = "final";
            }

            mTvTipo.setText(nTipo.toUpperCase());

            if(nTipo.equals("final")){
                mTvTipo.setBackgroundColor(Color.GREEN);
            }

            // Runs after dbRef and nTipo are set, because the listener passes nTipo on to
            // muestraInfo.
            BuscarEstados(nTipo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 2: onActivityResult takes the "Codigo" extra from the scanner screen and
        // starts the lookup.
        mIvCapBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaptureActivity.this, CodigoActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        // The photo file is named after the code, so a code is required first; request code 0
        // routes the result to the compression step.
        mIvCapPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valido = mEtCapCodigo.getText().toString();
                if (valido.matches("")) {
                    Toast.makeText(CaptureActivity.this, "Debe ingregsar el No. de Activo primero", Toast.LENGTH_LONG).show();
                } else {
                    tomarFoto(valido, 0);
                }
            }
        });
        mBtCapAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarDatos();
            }
        });
        // Opens the class picker (request code 1) only while the description is empty, so an
        // existing description is not replaced by a tap.
        mEtCapDescrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtCapDescrip.getText().toString().equals("")) {
                    Intent intent = new Intent(CaptureActivity.this, ClasesActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        mEtCapCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtCapCodigo.getText().toString().equals("")) {
                    LimpiarCaptura();
                }
            }
        });

        mBtCapEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUbica();
            }
        });

        // Any key press while the code is empty clears the form and sends focus to the barcode
        // icon. Returning false lets the key still reach the field.
        mEtCapCodigo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEtCapCodigo.getText().toString().equals("")) {
                        LimpiarCaptura();
                        mEtCapCodigo.setEnabled(false);
                        mIvCapBarra.requestFocus();
                    }
                }
                return false;
            }
        });
        // Multiple save needs a valid form and a photo; imageFile is set by tomarFoto or when a
        // stored photo is shown.
        mBtCapMult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                if (imageFile != null) {
                    preguntarCant();
                } else {
                    Toast.makeText(getApplicationContext(), "Olvido capturar la foto", Toast.LENGTH_LONG).show();
                }
            }
        });

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LimpiarCaptura();
            }
        });

        mIvClearDescrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtCapDescrip.setText("");
            }
        });

        mIvFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sCodigo = mEtCapCodigo.getText().toString();

                if(!TextUtils.isEmpty(sCodigo)){
                    // The "already captured" prompt opens the details of iDArt: the typed code.
                    iDArt = sCodigo;
                    iVal = 1;
                    busquedaInfo(sCodigo);
                }
            }
        });


        // Uses the cached catalog when it has been loaded; otherwise LookForItems reads it and
        // opens the list itself when done.
        mIvBusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(aItems.size() > 0){
                    MostrarOpciones(aItems, "I");
                }else {
                    mProgBar.setVisibility(ProgressBar.VISIBLE);
                    LookForItems();
                }
            }
        });

        mBtComentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddComentarios();
            }
        });

    }

    /**
     * Reuses the search layout as a comment box. The text is kept in sComentario, which prefills
     * the box when it is reopened; LimpiarCaptura empties it.
     */
    private void AddComentarios() {
        inputDialog.setContentView(R.layout.busqueda);

        Button mBtBusCan = inputDialog.findViewById(R.id.btBusCan);
        Button mBtBuscar = inputDialog.findViewById(R.id.btBuscar);
        EditText mEtBusqueda = inputDialog.findViewById(R.id.etBusqueda);
        mEtBusqueda.setHint("Agregue sus comentarios");
        mBtBuscar.setText("Guardar");

        if (!TextUtils.isEmpty(sComentario)){
            mEtBusqueda.setText(sComentario);
        }

        mBtBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sComentario = mEtBusqueda.getText().toString();
                Toast.makeText(getApplication(), "Se agregaron los comentarios", Toast.LENGTH_SHORT).show();
                inputDialog.dismiss();
            }
        });
        mBtBusCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputDialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * Reads config/estados once to learn how many states exist, then attaches a child listener
     * that delivers each state into lStatus. When the delivered count equals that number, the
     * spinner gets its adapter and edit mode may start. For example, with three states lStats is
     * 3, and the third onChildAdded builds the adapter.
     */
    private void BuscarEstados(final String sTipo) {
        dbRef.getReference().child(customer).child("config/estados").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e("ChildCount",String.valueOf(dataSnapshot.getChildrenCount()));
                lStats = dataSnapshot.getChildrenCount();
                // A child listener replays every existing child once and stays attached until the
                // screen is destroyed; the count above decides when the initial replay is done.
                estadosListener = dbRef.getReference().child(customer).child("config/estados").addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        EstadosClass estados = dataSnapshot.getValue(EstadosClass.class);

                        if(estados != null){
                            lStatus.add(estados.getEstado());
                            lresults = lresults + 1;

                            if(lresults == lStats){
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CaptureActivity.this, android.R.layout.simple_spinner_item, lStatus);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpStatus.setAdapter(dataAdapter);
                                mProgBar.setVisibility(ProgressBar.INVISIBLE);

                                // myAdap must be set before muestraInfo and LimpiarCaptura use
                                // getPosition on it.
                                myAdap = (ArrayAdapter)mSpStatus.getAdapter();
                                // The dialog shown here is closed by MostrarPic, MostrarDown,
                                // ImageDownloader or errorDescargaFoto, whichever path checkFiles
                                // takes for the photo.
                                if (!TextUtils.isEmpty(DCod)){
                                    writeType = "edit";
                                    muestraInfo(DCod, sTipo);
                                    mBtCapAdd.setText("GUARDAR CAMBIOS");
                                    mBtCapMult.setVisibility(View.GONE);
                                    mBtCapEnd.setVisibility(View.GONE);
                                    mIvClear.setVisibility(View.INVISIBLE);
                                    mIvCapBarra.setVisibility(View.INVISIBLE);
                                    dialog.setTitle("Cargando info y foto");
                                    dialog.setMessage("Espere unos segundos mientras se carga la info");
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        }
                    }
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    }
                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    }
                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Offers a choice of type: "Activo" opens the catalog list in item mode, and "Gasto" just
     * closes the dialog.
     */
    private void SelectType() {

        selectionDialog.setContentView(R.layout.tipo_activo);

        Button mBtActivo = selectionDialog.findViewById(R.id.btActivo);
        Button mBtGasto = selectionDialog.findViewById(R.id.btGasto);

        mBtActivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MostrarOpciones(aItems, "I");
                selectionDialog.dismiss();
            }
        });

        mBtGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionDialog.dismiss();
            }
        });

        selectionDialog.show();
    }

    /**
     * Shows aList in a searchable list. sTyp "I" also shows a button that creates a new catalog
     * item, and other values hide it. For "I" or "G", picking a row copies its id into sItemID and
     * its description into the form.
     */
    private void MostrarOpciones(final ArrayList<ItemClass> aList, final String sTyp) {

        itemListDialog.setContentView(R.layout.lista_busqueda);
        itemListDialog.setCancelable(false);

        ProgressBar mProBar = itemListDialog.findViewById(R.id.progBar);
        final Button mBtCancelar = itemListDialog.findViewById(R.id.btuCancelar);
        final Button mBtBuscar = itemListDialog.findViewById(R.id.btuBuscar);
        final EditText mEtuBusqueda = itemListDialog.findViewById(R.id.etuBusqueda);
        mLvItems = itemListDialog.findViewById(R.id.lvItems);

        ItemsAdapter itemsAdapter = new ItemsAdapter(this, R.layout.items_layout, aList);
        mLvItems.setAdapter(itemsAdapter);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Case-insensitive substring match on the description; for example, typing "mesa"
                // keeps "MESA DE TRABAJO". Empty text shows the whole list again.
                ArrayList<ItemClass> filtro = new ArrayList<>();
                String sBus = String.valueOf(charSequence);

                for (ItemClass itemList : aList) {
                    if (!TextUtils.isEmpty(sBus)) {
                        if (itemList.getDescription().toUpperCase().contains(sBus.toUpperCase())) {
                            filtro.add(itemList);
                        }
                    } else {
                        filtro = aList;
                    }
                }
                final ItemsAdapter newAdapter = new ItemsAdapter(CaptureActivity.this, R.layout.items_layout, filtro);
                mLvItems.setAdapter(newAdapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        if(sTyp.equals("I")){
            mBtBuscar.setText("Crear nuevo item");
        }else{
            mBtBuscar.setVisibility(View.INVISIBLE);
        }

        mEtuBusqueda.addTextChangedListener(textWatcher);

        mLvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Values are read from the tapped row's views, so the result follows the filtered
                // list on screen rather than the original positions.
                TextView mTvID = view.findViewById(R.id.tvID);
                TextView mTvDescrip = view.findViewById(R.id.tvDescrip);

                String sID = mTvID.getText().toString();
                String sDes = mTvDescrip.getText().toString();

                if(sTyp.equals("I") || sTyp.equals("G")){
                    mEtCapDescrip.setText(sDes);
                    sItemID = sID;
                    mEtCapDescrip.setError(null);
                    mEtCapDescrip.setEnabled(true);
                }

                itemListDialog.dismiss();
            }
        });

        // The next free numeric id is found first; CreateNewItem then opens with it.
        mBtBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindLastItemID();
            }
        });

        mBtCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListDialog.dismiss();

            }
        });

        mProBar.setVisibility(ProgressBar.INVISIBLE);

        itemListDialog.show();
    }

    /**
     * Reads the whole activos catalog once and opens CreateNewItem with the next id. For keys "1",
     * "9" and "10" the maximum is 10, so the new id is "11". An empty catalog starts at "01".
     */
    private void FindLastItemID(){
        try {
            dbRef.getReference().child(customer).child("activos").addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if(dataSnapshot.exists()) {

                        try {
                            // Keys are ordered as strings ("10" before "9"), so the highest id is
                            // taken by number over all keys. A non-numeric key makes valueOf
                            // throw, the exception is caught and no dialog opens.
                            int newID = 0;

                            for(DataSnapshot postSnapshot1 : dataSnapshot.getChildren()){
                                newID = Math.max(newID, Integer.valueOf(postSnapshot1.getKey()));
                            }
                            newID=newID+1;

                            String uid = String.valueOf(newID);

                            CreateNewItem(uid);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "No hay datos", Toast.LENGTH_LONG).show();
                        CreateNewItem("01");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch(Exception e){

        }
    }

    /**
     * Shows sid and asks for a description. Adding writes the upper-cased description, the id and
     * type "N" to activos/<sid> with updateChildren, which merges into any node already at that
     * key. The description is also placed in the form.
     */
    private void CreateNewItem(final String sid) {

        inputDialog.setContentView(R.layout.create_item);
        inputDialog.setCancelable(false);

        TextView mTvNewID = inputDialog.findViewById(R.id.tvNewID);
        final EditText mEtNewItem = inputDialog.findViewById(R.id.etNewItem);
        Button mBtAgregar = inputDialog.findViewById(R.id.btAgregar);
        Button mBtCancelar = inputDialog.findViewById(R.id.btCancel);

        mTvNewID.setText(sid);

        mBtAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stored in upper case; for example, "mesa" becomes "MESA".
                String newItem = mEtNewItem.getText().toString().toUpperCase();

                if(!TextUtils.isEmpty(newItem)){
                    Map<String, Object> map = new HashMap<>();
                    map.put("description", newItem);
                    map.put("id", sid);
                    map.put("type", "N");

                    dbRef.getReference().child(customer).child("activos").child(sid).updateChildren(map);
                    inputDialog.dismiss();

                    itemListDialog.isShowing();

                    mEtCapDescrip.setText(newItem);
                    mEtCapDescrip.setEnabled(true);

                    Toast.makeText(CaptureActivity.this, "Se ha registrado el item", Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(CaptureActivity.this, "Debe ingresar la descripción", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputDialog.dismiss();
            }
        });

        inputDialog.show();

    }

    /**
     * Runs each time the screen returns to the foreground and empties the account and centre
     * lists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        aCentro.clear();
        aCuentas.clear();

    }

    /**
     * Detaches the state listener so no more states are appended to lStatus after the screen is
     * gone; it exists only if BuscarEstados got its first read.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (estadosListener != null) {
            dbRef.getReference().child(customer).child("config/estados").removeEventListener(estadosListener);
        }
    }

    /**
     * Reads the activos catalog once into aItems and opens the list when the number added reaches
     * the child count; for example, with 5 children the list opens after the fifth.
     */
    private void LookForItems(){

        lChild = 0;
        aItems.clear();

        dbRef.getReference().child(customer).child("activos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                lChildren = snapshot.getChildrenCount();

                if(snapshot.hasChildren()){
                    for(DataSnapshot dataSnapshot : snapshot.getChildren()){

                        ItemClass itemClass = dataSnapshot.getValue(ItemClass.class);

                        aItems.add(itemClass);

                        if(aItems.size() == lChildren){
                            Toast.makeText(CaptureActivity.this, "Mostrar", Toast.LENGTH_SHORT).show();
                            mProgBar.setVisibility(View.INVISIBLE);
                            MostrarOpciones(aItems, "I");
                        }

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Saves one asset. The form must be valid and ispact/<code>.jpg must exist and be non-empty.
     * The progress dialog shown here stays open until the upload callback reaches finalizarPost,
     * which closes it and clears the form.
     */
    private void validarDatos() {

        if (!validateForm()) {
            return;
        }
        String photoname1 = mEtCapCodigo.getText().toString();
        // This is the file tomarFoto had the camera write and rotateDestFile replaced with the
        // smaller rotated copy.
        NewFile1 = new File(file, photoname1 + ".jpg");

        if (NewFile1.exists() && NewFile1.length() > 0) {

            dialog.setTitle("Guardando foto");
            dialog.setMessage("Espere unos instantes mientras se guarda la foto");
            dialog.setCancelable(false);
            dialog.show();

            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String fechaRegistro = simpleFormat.format(date);

            // Reset so the lookups started later in this flow do not show the "already captured"
            // prompt.
            iVal = 0;

            sUbicacion = ubiName;
            sSubUbicacion = subUbiName;

            sCodigo = mEtCapCodigo.getText().toString();
            sPorcentaje = mEtCapPorcentaje.getText().toString();
            sNombre = mEtCapNombre.getText().toString();
            sDescripcion = mEtCapDescrip.getText().toString();
            sCantidad = mEtCapCantidad.getText().toString();

            // The checked box means "Gasto", otherwise "Activo", and the value is kept in sType.
            if (mCbType.isChecked()) {
                sType = "Gasto";
            } else {
                sType = "Activo";
            }

            sFechaRegistro = fechaRegistro;
            sUsuario = mTvCapUser.getText().toString();
            sEstado = mSpStatus.getSelectedItem().toString();

            // A blank or non-numeric quantity counts as "1"; TextUtils.isDigitsOnly alone is true
            // for an empty string.
            if (TextUtils.isEmpty(sCantidad) || !TextUtils.isDigitsOnly(sCantidad)) {
                sCantidad = "1";
            }

            // Integer.valueOf throws if the percentage holds non-digits; the quantity was already
            // reset to "1" in that case.
            writeChanges(sUbicacion, sSubUbicacion, sCodigo, sEstado, Integer.valueOf(sPorcentaje), sNombre, sDescripcion, Integer.valueOf(sCantidad), sFechaRegistro, sUsuario, writeType);

            subirFoto(NewFile1);

        } else {
            Toast.makeText(getApplicationContext(), "Olvido capturar la foto", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves `in` consecutive codes starting from the typed one. It copies the photo to each
     * following code, then writes a record and uploads a photo for each code. For example, typed
     * 000120 with in = 3 copies to 000121 and 000122, then saves 000120, 000121 and 000122.
     * Integer.valueOf throws if the code contains non-digits.
     */
    private void multiples(Integer in) {
        String ori = mEtCapCodigo.getText().toString();
        imageFile = new File(file, ori + ".jpg");

        if (imageFile.length() > 0) {
            String rename;

            int iValue = Integer.valueOf(mEtCapCodigo.getText().toString());

            for (int i = 1; i < in; i++) {
                iValue++;
                // Pads to six digits by keeping the last six characters: "000000" + "121" gives
                // "000000121", and the last six give "000121".
                strCod = "000000" + String.valueOf(iValue);
                rename = strCod.substring(strCod.length() - 6);
                strCod = rename;

                copiarMultiple(rename);
            }
        }else{
            Toast.makeText(this, "Archivo en blanco",Toast.LENGTH_SHORT).show();
        }

        // Restarts from the typed code so the first record reuses the original photo file.
        int iValue2 = Integer.valueOf(mEtCapCodigo.getText().toString());

        for (int i = 0; i < in; i++) {
            String rename;
            String photoname1;

            strCod = "000000" + String.valueOf(iValue2);
            rename = strCod.substring(strCod.length() - 6);
            strCod = rename;
            iValue2 = iValue2 + 1;

            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String fechaRegistro = simpleFormat.format(date);

            iVal = 0;

            sUbicaID = ubiID;
            sUbicacion = ubiName;
            sSubUbicaID = subUbiID;
            sSubUbicacion = subUbiName;
            sSubUbicaUnique = subUbiUnique;

            sCodigo = mEtCapCodigo.getText().toString();

            // Each numbered code is saved as a new record with the form's values, as validarDatos
            // saves one; a blank or non-numeric quantity counts as "1".
            sCantidad = mEtCapCantidad.getText().toString();
            if (TextUtils.isEmpty(sCantidad) || !TextUtils.isDigitsOnly(sCantidad)) {
                sCantidad = "1";
            }
            writeChanges(sUbicacion, sSubUbicacion, strCod, mSpStatus.getSelectedItem().toString(), Integer.valueOf(mEtCapPorcentaje.getText().toString()),
                    mEtCapNombre.getText().toString(), mEtCapDescrip.getText().toString(), Integer.valueOf(sCantidad), fechaRegistro, mTvCapUser.getText().toString(), "new");

            // Shown for every code; finalizarPost counts finished uploads and closes it after the
            // last one.
            multiDialog.setTitle("Guardando foto");
            multiDialog.setMessage("Espere unos instantes mientras se guarda la foto:" + strCod);
            multiDialog.setCancelable(false);
            multiDialog.show();

            photoname1 = strCod;
            NewFile1 = new File(file, photoname1 + ".jpg");

            subirFoto(NewFile1);

        }
    }

    /**
     * Online means the mobile network or Wi-Fi is connected, checked in that order. Any exception
     * gives false. The result is also kept in status.
     */
    public boolean isNetworkOnline() {

        status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Either the mobile or the Wi-Fi network connected counts as online.
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return status;
    }


    /**
     * Asks how many consecutive codes to save. Blank input shows a toast, and a count of zero or
     * less leaves the dialog open. iSum is reset to 0 so finalizarPost counts this batch from
     * zero.
     */
    private void preguntarCant() {

        quantityDialog.setTitle("Introducir cantidad");
        quantityDialog.setContentView(R.layout.ingresarcantidad);
        quantityDialog.setCancelable(false);

        mBtCantCan = quantityDialog.findViewById(R.id.btCantCan);
        mBtCantAdd = quantityDialog.findViewById(R.id.btCantAcc);
        mEtCantC = quantityDialog.findViewById(R.id.etCantC);

        mBtCantAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String va = mEtCantC.getText().toString();
                if (!va.equals("")) {
                    iMult = Integer.parseInt(va);
                    if (iMult > 0) {
                        iSum = 0;
                        multiples(iMult);
                        quantityDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Debe ingresar una cantidad", Toast.LENGTH_LONG).show();
                }
            }
        });
        mBtCantCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityDialog.dismiss();
            }
        });
        quantityDialog.show();
    }

    /**
     * After confirmation, sets estado "1" on sububicacion/<ubiID>/<subUbiID>, opens UbicaActivity
     * with the floor id and name, and closes this screen.
     */
    private void updateUbica() {
        selectionDialog.setTitle("entrar");
        selectionDialog.setContentView(R.layout.quest);

        mTvQuest = selectionDialog.findViewById(R.id.tvQuest);
        mBtSi = selectionDialog.findViewById(R.id.btYes);
        mBtNo = selectionDialog.findViewById(R.id.btNo);

        mTvQuest.setText("¿Esta seguro de que termino la captura en esta ubicación?");

        mBtSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, Object> map = new HashMap<>();
                map.put("estado", "1");
                dbRef.getReference().child(customer).child("sububicacion").child(ubiID).child(subUbiID).updateChildren(map);
                Toast.makeText(getApplicationContext(), "Finalizada la ubicación", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(CaptureActivity.this, UbicaActivity.class);
                intent.putExtra("Piso", ubiID);
                intent.putExtra("PisoName", ubiName);

                startActivity(intent);
                selectionDialog.dismiss();
                finish();
            }
        });
        mBtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionDialog.dismiss();
            }
        });
        selectionDialog.show();
    }

    /**
     * Skipped while the screen is finishing. Closes the lookup dialog and asks whether to view the
     * stored record. Yes opens DetailsActivity with iDArt, the location extras and the branch
     * where the code was found; both answers empty the code field.
     */
    private void yaExiste(final String tipo) {

        if (!isFinishing()){
            itemListDialog.setTitle("entrar");
            itemListDialog.setContentView(R.layout.quest);

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            mTvQuest = itemListDialog.findViewById(R.id.tvQuest);
            mBtSi = itemListDialog.findViewById(R.id.btYes);
            mBtNo = itemListDialog.findViewById(R.id.btNo);

            mTvQuest.setText("Este activo ya fue capturado, ¿Desea ver su detalle?");

            mBtSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(CaptureActivity.this, DetailsActivity.class);
                    intent.putExtra("ConSelID", iDArt);
                    intent.putExtra("subUbiName", subUbiName);
                    intent.putExtra("ubiID", ubiID);
                    intent.putExtra("ubiName", ubiName);
                    intent.putExtra("subUbiID", subUbiID);
                    intent.putExtra("subUbiUnique", subUbiUnique);
                    intent.putExtra("tipo", tipo);
                    itemListDialog.dismiss();
                    mEtCapCodigo.setText("");
                    startActivity(intent);

                }
            });

            mBtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtCapCodigo.setText("");
                    itemListDialog.dismiss();
                }
            });
            itemListDialog.show();
        }
    }

    /**
     * Builds the record both as a field map for the datos/<nTipo> branch and as an ActivoClass for
     * the history branch. The history entry is pushed in both modes. Firebase writes are
     * asynchronous, so the success toast appears once they are queued, not when the server
     * confirms them.
     */
    private void writeChanges(String ubicacion, String subUbicacion, String codigo, String estado, Integer porcentaje,
                              String nombre, String descripcion, Integer cantidad, String fechaRegistro, String usuario, String writeType) {

        try {

            Log.e("writeType", writeType);

            ActivoClass datos = new ActivoClass(ubicacion, subUbicacion, codigo, estado, porcentaje, nombre, descripcion,
                    cantidad, fechaRegistro, usuario);

            Map<String, Object> newMap = new HashMap<>();
            newMap.put("codigo", codigo);
            newMap.put("estado", estado);
            newMap.put("porcentaje", porcentaje);
            newMap.put("nombre", nombre);
            newMap.put("descripcion", descripcion);
            newMap.put("cantidad", cantidad);
            newMap.put("subUbicacion", subUbicacion);
            newMap.put("ubicacion", ubicacion);
            newMap.put("fechaRegistro", fechaRegistro);
            newMap.put("usuario", usuario);

            // "new" pushes a record with a generated key under datos/<nTipo>; "edit" updates the
            // record whose key was loaded by muestraInfo. Edit with no key writes only the history
            // entry.
            if (writeType.equals("new")){
                dbRef.getReference().child(customer).child("datos").child(nTipo).push().setValue(newMap);
            }else if(writeType.equals("edit") && !TextUtils.isEmpty(nKey)){
                dbRef.getReference().child(customer).child("datos").child(nTipo).child(nKey).updateChildren(newMap);
            }

            // Every save, new or edit, adds a new history entry with its own generated key.
            dbRef.getReference().child(customer).child("datos").child("historico").push().setValue(datos);

            Toast.makeText(CaptureActivity.this, "Se ha registrado el actvo: " + codigo, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(CaptureActivity.this, "Error al guardar el activo, Intentelo de nuevo", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Returns the form to new-record mode. nTipo becomes "stage", so records saved after this go
     * under datos/stage. If the states have not loaded, myAdap is null and the getPosition call
     * throws; the catch then leaves the spinner, the photo and the focus unchanged, while the
     * fields above are already cleared.
     */
    private void LimpiarCaptura() {
        try {
            writeType = "new";
            mEtCapCodigo.setText("");
            mEtCapCodigo.setEnabled(false);
            mEtCapPorcentaje.setText("");
            mEtCapNombre.setText("");
            mEtCapDescrip.setText("");
            mEtCapCantidad.setText("");
            sComentario = "";

            mCbType.setChecked(false);

            mTvImagNotF.setVisibility(View.INVISIBLE);
            mIvClearDescrip.setVisibility(View.INVISIBLE);
            // Resets the status to "Activo", both the stored value and the spinner selection.
            sEstado = "Activo";
            nTipo = "stage";
            int spinnerPosition = myAdap.getPosition("Activo");
            mSpStatus.setSelection(spinnerPosition);
            mIvCapPhoto.setImageResource(android.R.color.darker_gray);

            mIvCapBarra.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the code up under datos/final, then under datos/stage. If it is in neither, the dialog
     * closes, the description is looked up in the catalog, and the code field is enabled for
     * editing. A match opens the prompt only when iVal is 1.
     */
    private void busquedaInfo(final String codigo) {

        dialog.setTitle("Verificando");
        dialog.setMessage("Espere unos segundos mientras validamos la información");
        dialog.setCancelable(false);
        dialog.show();

        // One read per lookup. iVal (1 after a barcode scan or a find, reset to 0 before a save)
        // lets the "already captured" prompt show.
        dbRef.getReference().child(customer).child("datos").child("final").orderByChild("codigo").equalTo(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.hasChildren()) {
                        // The prompt passes the branch where the code was found, so the details
                        // screen reads from the same place.
                        if (iVal.equals(1)) {
                            yaExiste("final");
                        }
                    }else{
                        dbRef.getReference().child(customer).child("datos").child("stage").orderByChild("codigo").equalTo(codigo).
                                addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChildren()) {
                                            if (iVal.equals(1)) {
                                                yaExiste("stage");


                                            }
                                        } else {

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }

                                            mProgBar.setVisibility(ProgressBar.VISIBLE);
                                            FindDescription(codigo);
                                            mEtCapCodigo.setEnabled(true);

                                            mEtCapPorcentaje.requestFocus();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }

                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // If checking the result throws, the code is treated as not yet captured.
                    FindDescription(codigo);
                    mEtCapCodigo.setEnabled(true);

                    mEtCapPorcentaje.requestFocus();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Queries activos for entries whose id equals the code and puts each description in the form,
     * so the last match wins. With no match, the field is emptied, marked "No existe..." and
     * enabled for typing.
     */
    private void FindDescription(String codigo){

        try {
            dbRef.getReference().child(customer).child("activos").orderByChild("id").equalTo(codigo).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if(dataSnapshot.hasChildren()){

                        for(DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                            String description =  dataSnapshot1.child("description").getValue().toString();
                            mEtCapDescrip.setText(description);
                            mEtCapDescrip.setError(null);
                            mProgBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }else{
                        mEtCapDescrip.setError("No existe...");
                        mEtCapDescrip.setText("");
                        mEtCapDescrip.setEnabled(true);
                        mProgBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }catch(Exception e){

        }

    }

    /**
     * Dispatches on request code: 2 is the barcode scanner, 0 the camera and 1 the class picker.
     * Returning without data gives a null intent, whose use throws and is caught in branches 2 and
     * 1.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            try {
                iDArt = data.getStringExtra("Codigo");
                mEtCapCodigo.setText(iDArt);
                iVal = 1;
                busquedaInfo(iDArt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 0) {
            // Only OK and cancel are handled; other result codes do nothing.
            switch (resultCode) {
                case RESULT_OK:

                    if (imageFile.exists()) {
                        Toast.makeText(this, "Foto capturada",Toast.LENGTH_SHORT).show();

                        String photoname1 = mEtCapCodigo.getText().toString();

                        ReduceFileSize reduceFileSize = new ReduceFileSize();

                        try {
                            // get() holds the main thread until the background decode and write
                            // finish. onPostExecute, which rotates and shows the image, is posted
                            // to the main thread and runs after this method returns.
                            reduceFileSize.execute(photoname1).get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "Error al cambiar la foto", Toast.LENGTH_LONG).show();
                    }
                    break;

                case RESULT_CANCELED:
                    Toast.makeText(this, "Cancelado", Toast.LENGTH_LONG).show();
                    break;

            }

        } else if (requestCode == 1) {
            try {
                StrRCodigo = data.getStringExtra("RCodigo");
                StrRNombre = data.getStringExtra("RNombre");
                StrRPrecio = data.getStringExtra("RPrecio");

                // Each returned value fills its view only when it is non-empty, so the picker can
                // leave existing values in place.
                if (!StrRCodigo.equals("")) {
                    mTvCapCCod.setText(StrRCodigo);
                }

                if (!StrRNombre.equals("")) {
                    mEtCapDescrip.setText(StrRNombre);
                }

                if (!StrRPrecio.equals("")) {
                    mTvCapCPre.setText(StrRPrecio);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the local photo at full size into the preview, keeps it in imageFile so multiple
     * save is allowed, and closes the progress dialog. Any error is ignored.
     */
    private void MostrarPic(String mCod) {
        try {
            imageFile = new File(Environment.getExternalStorageDirectory(), "ispact/" + mCod + ".jpg");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
            mIvCapPhoto.setImageBitmap(bm);
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Deletes any earlier photo for this code first, so the exists check in onActivityResult
     * reflects the new capture. The camera writes straight to ispact/<code>.jpg, and iType becomes
     * the request code.
     */
    private void tomarFoto(String photoname, int iType) {

        try {
            final File oldFile = new File(file, photoname + ".jpg");

            if (oldFile.exists()) {
                oldFile.delete();
            }

            StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder1.build());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageFile = new File(file, photoname + ".jpg");
            Uri tempUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            startActivityForResult(intent, iType);


        } catch (Exception e) {

        }
    }

    /**
     * Code, percentage, name and description are each required. Each empty field gets an
     * "Obligatorio" error and each filled one has its error cleared, so every field is checked
     * before returning. Digits are not checked here.
     */
    private boolean validateForm() {
        boolean valid = true;

        String codigo = mEtCapCodigo.getText().toString();
        if (TextUtils.isEmpty(codigo)) {
            mEtCapCodigo.setError("Obligatorio");
            valid = false;
        } else {
            mEtCapCodigo.setError(null);
        }

        String porcentaje = mEtCapPorcentaje.getText().toString();
        if (TextUtils.isEmpty(porcentaje)) {
            mEtCapPorcentaje.setError("Obligatorio");
            valid = false;
        } else {
            mEtCapPorcentaje.setError(null);
        }

        String nombre = mEtCapNombre.getText().toString();
        if (TextUtils.isEmpty(nombre)) {
            mEtCapNombre.setError("Obligatorio");
            valid = false;
        } else {
            mEtCapNombre.setError(null);
        }

        String descrip = mEtCapDescrip.getText().toString();
        if (TextUtils.isEmpty(descrip)) {
            mEtCapDescrip.setError("Obligatorio");
            valid = false;
        } else {
            mEtCapDescrip.setError(null);
        }

        return valid;
    }


    /**
     * Copies the typed code's photo to ispact/<copCod>.jpg in 1 KB chunks. Errors are logged, not
     * shown.
     */
    private void copiarMultiple(String copCod) {

        InputStream in = null;
        OutputStream out = null;

        try {

            Toast.makeText(CaptureActivity.this, "Foto " + copCod, Toast.LENGTH_SHORT).show();
            File dir = new File(Environment.getExternalStorageDirectory(), "ispact/");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            String ori = mEtCapCodigo.getText().toString();
            File OrigFile = new File(file, ori + ".jpg");

            if(OrigFile.length() > 0){
                in = new FileInputStream(OrigFile);
                out = new FileOutputStream(dir + "/" + copCod + ".jpg");
            }

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tagFileNot", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tagExcep", e.getMessage());
        }

    }

    public void subirFoto(File newFile) {

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        filUri = Uri.fromFile(newFile);
        StorageReference photosRef = storageRef.child(customer + "/activos/" + filUri.getLastPathSegment());
        UploadTask uploadTask = photosRef.putFile(filUri);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(getApplicationContext(), "Error al subir la foto", Toast.LENGTH_LONG).show();

                if(dialog.isShowing()){
                    dialog.dismiss();

                }
                if(multiDialog.isShowing()){
                    multiDialog.dismiss();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                Task<Uri> downloadUrl = taskSnapshot.getStorage().getDownloadUrl();

                downloadUrl.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Toast.makeText(getApplicationContext(), "Foto en la nube", Toast.LENGTH_LONG).show();
                        finalizarPost();
                        iFoto++;
                    }
                });
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                if ((taskSnapshot.getTotalByteCount()>0) ) {
                    // The division is on longs before conversion to double, so the percentage is
                    // whole: 29999 of 100000 bytes gives 29. A toast shows only when this exceeds
                    // the last shown value by more than 15.
                    double currentProgress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot. getTotalByteCount();
                    if (currentProgress> mProgress+15) {
                        mProgress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot. getTotalByteCount();
                        Toast.makeText(CA, "Subiendo foto... " + mProgress + "%", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * A single save closes dialog and clears the form. In a batch, each finished upload adds one
     * to iSum, and the form clears when iSum equals iMult; for example, with iMult 3 it clears on
     * the third upload.
     */
    private void finalizarPost(){
        if(dialog.isShowing()){
            dialog.dismiss();
            imageFile = null;
            LimpiarCaptura();
        }
        if(iMult != null){

            iSum = iSum + 1;

            if(multiDialog.isShowing()){
                if(iMult.equals(iSum)){
                    multiDialog.dismiss();
                    imageFile = null;
                    LimpiarCaptura();
                }
            }
        }
    }

    /**
     * Looks for the photo in ispact/, then in ispact/downloaded/, and otherwise fetches it from
     * Storage.
     */
    private void checkFiles(String ckCod) {

        try {
            File f = new File(Environment.getExternalStorageDirectory(), "ispact/" + ckCod + ".jpg");

            // Size in whole kilobytes, so a file under 1024 bytes counts as missing; 800 / 1024 is
            // 0.
            long file_size = f.length() / 1024;

            imgName = ckCod;

            if (f.exists() && file_size > 0) {
                MostrarPic(ckCod);
                Log.e("Aqui", "MostrarPic");
            } else {
                File f1 = new File(Environment.getExternalStorageDirectory(), "ispact/downloaded/" + ckCod + ".jpg");
                long file_size1 = f1.length() / 1024;
                if (f1.exists() && file_size1 > 0) {
                    MostrarDown(ckCod);
                    Log.e("Aqui", "MostrarDown");
                } else {
                    infoFoto(ckCod);
                    Log.e("Aqui", "infoFoto");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the records under datos/<sTipo> whose codigo matches and fills the form. When several
     * match, the last one's key and values win. The photo lookup starts as soon as the code is
     * read.
     */
    private void muestraInfo(final String coddet, final String sTipo) {

        dbRef.getReference().child(customer).child("datos").child(sTipo).orderByChild("codigo").equalTo(coddet).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try{
                    for(DataSnapshot dataSnapshot : snapshot.getChildren()){

                        nKey = dataSnapshot.getKey();
                        Log.e("nkey", nKey);

                        if (dataSnapshot.child("codigo").exists()){
                            sCodigo = dataSnapshot.child("codigo").getValue(String.class);
                            checkFiles(sCodigo);
                        }

                        if (dataSnapshot.child("estado").exists()){
                            sEstado = dataSnapshot.child("estado").getValue(String.class);

                            if(!TextUtils.isEmpty(sEstado)){
                                int spinnerPosition = myAdap.getPosition(sEstado);
                                mSpStatus.setSelection(spinnerPosition);
                            }
                        }else{
                            // A record without estado gets "Bueno" in sEstado, but the spinner
                            // keeps its current selection.
                            sEstado = "Bueno";
                        }

                        if (dataSnapshot.child("porcentaje").exists()){
                            sPorcentaje = dataSnapshot.child("porcentaje").getValue().toString();
                        }

                        if (dataSnapshot.child("nombre").exists()){
                            sNombre = dataSnapshot.child("nombre").getValue(String.class);
                        }

                        if (dataSnapshot.child("descripcion").exists()){
                            sDescripcion = dataSnapshot.child("descripcion").getValue(String.class);
                        }

                        if (dataSnapshot.child("cantidad").exists()){
                            sCantidad = dataSnapshot.child("cantidad").getValue().toString();
                        }

                        if (dataSnapshot.child("fechaRegistro").exists()){
                            sFechaRegistro = dataSnapshot.child("fechaRegistro").getValue(String.class);
                        }

                        // The location is stored by writeChanges under "ubicacion".
                        if (dataSnapshot.child("ubicacion").exists()){
                            sUbicacion = dataSnapshot.child("ubicacion").getValue(String.class);
                        }

                        if (dataSnapshot.child("subUbicacion").exists()){
                            sSubUbicacion = dataSnapshot.child("subUbicacion").getValue(String.class);
                        }

                        if (dataSnapshot.child("usuario").exists()){
                            sUsuario = dataSnapshot.child("usuario").getValue(String.class);
                        }

                        mEtCapCodigo.setText(sCodigo);
                        mEtCapNombre.setText(sNombre);
                        mEtCapPorcentaje.setText(sPorcentaje);
                        mEtCapDescrip.setText(sDescripcion);
                        mEtCapCantidad.setText(sCantidad);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the Storage metadata first. If the size is above zero, it fetches the download URL and
     * downloads the image; a failure at any step, or a zero size, shows the not-found message.
     */
    public void infoFoto(String CodName){

        storageRef = FirebaseStorage.getInstance().getReference().child(customer + "/activos/" + CodName + ".jpg");

        storageRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                Log.e("file is:", String.valueOf(storageMetadata.getSizeBytes()));
                fileSize = storageMetadata.getSizeBytes();
                if(fileSize > 0){
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            strImg = uri.toString();
                            downloadImage();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            errorDescargaFoto();
                        }
                    });
                }else{
                    errorDescargaFoto();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                errorDescargaFoto();
            }
        });
    }

    /**
     * Shows the "image not found" label and closes the loading dialog so the form can still be
     * edited.
     */
    private void errorDescargaFoto() {
        mTvImagNotF.setVisibility(View.VISIBLE);
        Toast.makeText(this, "No se encontró la imagen", Toast.LENGTH_LONG).show();

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void downloadImage(){

        ImageDownloader task = new ImageDownloader();
        // The download runs in the background; onPostExecute shows and keeps the image.
        task.execute(strImg);
    }

    /**
     * Saves the bitmap as ispact/<current code>.jpg at JPEG quality 100, so the next checkFiles
     * for this code finds it locally. Errors are ignored.
     */
    private void crearFoto(Bitmap bitmap){
        try {
            String filename = mEtCapCodigo.getText() + ".jpg";
            File f = new File(file, filename);
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {}
    }

    /**
     * Downloads one image from the URL passed to execute and decodes it off the main thread. A bad
     * URL or an I/O error yields null.
     */
    public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {

            try {

                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                InputStream inputStream = connection.getInputStream();

                Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);

                return myBitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Back on the UI thread, also after a failed download: the progress dialog closes, and
            // a null result (failed download) makes crearFoto throw and the error is ignored.
            dialog.dismiss();
            myImage = bitmap;
            mIvCapPhoto.setImageBitmap(myImage);
            crearFoto(myImage);
        }

    }

    /**
     * Same as MostrarPic, but for the copy in ispact/downloaded/.
     */
    private void MostrarDown(String mCod) {
        try {
            imageFile = new File(Environment.getExternalStorageDirectory(), "ispact/downloaded/" + mCod + ".jpg");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
            mIvCapPhoto.setImageBitmap(bm);
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it reaches the screen only through the static fields file, dialog, destFile,
     * sFile and CA. onPreExecute shows the progress dialog. doInBackground reads the image size,
     * decodes at a power-of-two sample size and writes img_<code>.jpg. onPostExecute hands the
     * file to rotateDestFile.
     */
    public static class ReduceFileSize extends AsyncTask<String, Void, Bitmap> {
        File OriFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(CA, "Comprimiendo Foto",Toast.LENGTH_SHORT).show();
            dialog.setTitle("Comprimiendo foto");
            dialog.setMessage("Espere unos instantes mientras se comprime la foto");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... filename) {
            Bitmap b = null;
            sFile = filename[0];
            Log.e("NOMBRE ARCH", filename[0]);
            FileInputStream fis;
            OriFile = new File(file, sFile + ".jpg");
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes only the size into outWidth and outHeight, without allocating pixels.
            o.inJustDecodeBounds = true;
            try {
                fis = new FileInputStream(OriFile);
                BitmapFactory.decodeStream(fis, null, o);
                fis.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            int IMAGE_MAX_SIZE = 1024;
            int scale = 1;
            // For a 4000x3000 photo: 1024 / 4000 = 0.256, ln(0.256) / ln(0.48) ≈ 1.86, rounded up
            // to 2, so the scale is 2^2 = 4 and the result is about 1000x750. An image at most
            // 1024 on both sides keeps scale 1.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.48)));
            }
            // Decode again with the sample size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try {
                fis = new FileInputStream(OriFile);
                b = BitmapFactory.decodeStream(fis, null, o2);

                fis.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The shrunken copy goes to a separate "img_" file so the original keeps its EXIF
            // orientation tag, which rotateDestFile reads next.
            destFile = new File(file, "img_" + sFile + ".jpg");

            if(destFile.exists()){
                destFile.delete();
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destFile);
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            rotateDestFile(sFile);
        }
    }

    /**
     * Reads the EXIF orientation of the original <code>.jpg, rotates the img_ copy by 90, 180 or
     * 270 degrees to match, and writes it back at JPEG quality 100. It then shows it, closes the
     * dialog and renames it over the original, so <code>.jpg ends up as the smaller upright image.
     * Errors are only printed.
     */
    public static void rotateDestFile(String filename) {
        try {
            // Rotate destFile according to the EXIF orientation of the original
            destFile = new File(file,  "img_" + filename + ".jpg");
            File oriFile = new File(file, filename + ".jpg");

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeFile(oriFile.getAbsolutePath(), bounds);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap orgImage = BitmapFactory.decodeFile(oriFile.getAbsolutePath(), opts);

            int rotationAngle = 0;
            ExifInterface exif = new ExifInterface(oriFile.getAbsolutePath());
            String orient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            int orientation = 1;
            // A missing tag counts as orientation 1. Any value other than the three rotations
            // gives angle 0, and the copy is still re-encoded.
            if (orient != null) {
                orientation = Integer.parseInt(orient);
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            FileInputStream fis = new FileInputStream(destFile);
            Bitmap b = BitmapFactory.decodeStream(fis, null, null);
            fis.close();
            b = rotateImage(b, rotationAngle);

            FileOutputStream out = new FileOutputStream(destFile);

            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            mIvCapPhoto.setImageBitmap(b);

            // Replace the original picture with the rotated one
            destFile.renameTo(oriFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap turned by degree about the origin, with filtering on. For 90 or 270,
     * width and height swap; for example, 1000x750 becomes 750x1000.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

}
