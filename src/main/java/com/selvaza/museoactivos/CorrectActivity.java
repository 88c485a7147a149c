/*
 * Lets a user look up an asset record by code, view its description and current location, choose a
 * new floor and sub-location from database lists, and write the change back. A code typed and
 * confirmed with Enter, or returned by CodigoActivity, goes to buscarInfoActivo. That method
 * resets the screen, fills the read-only fields and calls LookForLocation(false), which loads the
 * floors and resolves the current location name to a floor id in StrFloor. Picking a floor sets
 * StrFloor, and the sub-location picker (LookForSubs) needs it. Picking a sub-location enables
 * SaveChanges, which confirms and then updates the same record path.
 */
package com.selvaza.museoactivos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.PisosAdapter;
import com.selvaza.museoactivos.adapters.UbicaAdapter;
import com.selvaza.museoactivos.classes.Sububicacion;
import com.selvaza.museoactivos.classes.Ubicacion;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CorrectActivity extends AppCompatActivity {

    /**
     * The two location fields are never typed into: ClearAll disables them and only picks made in
     * the search dialog fill them.
     */
    EditText mEtCodigo, mEtUbicacion, mEtSubUbicacion;
    TextView mTvDescripcion, mTvUbiActual, mTvSubUbiActual, mTvUsuario;
    ImageView mIvClear, mIvBarcode, mIvLookForUbi, mIvLookForSub;
    Button mBtBack, mBtSaveChanges;

    /**
     * empresa, level and subLevel come from ConfigClass and are used as database path segments.
     * StrFloor holds the chosen floor's id, and sUbiActual holds the location name read from the
     * record so the floor-load callback can resolve it.
     */
    String subUbiName, ubiName, tipo, name, id, empresa, usuario, level,subLevel, StrFloor, sUbiActual, capturado;
    FirebaseAuth fAuth;
    FirebaseDatabase fBase;

    /**
     * Filled by LookForLocation and LookForSubs, and read by the search dialog's adapters and
     * filter.
     */
    ArrayList<Ubicacion> aUbica;
    ArrayList<Sububicacion> aSub;
    /**
     * lChildren is the expected child count and lChild the number received so far. LookForLocation
     * and LookForSubs both reset and use these same two fields.
     */
    long lChild, lChildren;

    /**
     * Each dialog is created once and reused. ShowLocations and SaveChanges replace its content
     * view every time it opens.
     */
    Dialog searchDialog, confirmDialog;
    ProgressBar progressBar;

    ConfigClass configClass;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            fAuth = FirebaseAuth.getInstance();
            fBase = FirebaseDatabase.getInstance();
            // With no signed-in user, getCurrentUser() returns null and the chained call throws.
            // The catch leaves usuario null, and that value is later shown and saved as
            // capturadoPor.
            usuario = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        } catch (Exception e) {
        }

        configClass = new ConfigClass();

        mEtCodigo = findViewById(R.id.etCodigo);
        mEtUbicacion = findViewById(R.id.etUbicacion);
        mEtSubUbicacion = findViewById(R.id.etSubUbicacion);
        mTvUsuario = findViewById(R.id.tvUsuario);
        mTvDescripcion = findViewById(R.id.tvDescrip);
        mTvUbiActual = findViewById(R.id.tvUbiActual);
        mTvSubUbiActual = findViewById(R.id.tvSubUbiActual);
        mIvClear = findViewById(R.id.ivClear);
        mIvBarcode = findViewById(R.id.ivCapBarra);
        mIvLookForUbi = findViewById(R.id.ivLookForUbi);
        mIvLookForSub = findViewById(R.id.ivLookForSub);
        mBtBack = findViewById(R.id.btBack);
        mBtSaveChanges = findViewById(R.id.btSaveChanges);


        //Arrays
        aUbica = new ArrayList<>();
        aSub = new ArrayList<>();

        //Dialog
        searchDialog = new Dialog(this);
        confirmDialog = new Dialog(this);

        //Progress bar
        progressBar = findViewById(R.id.progressBar);

        //Intent extras
        try {
            subUbiName = getIntent().getExtras().getString("subUbiName");
            ubiName = getIntent().getExtras().getString("ubiName");
            tipo = getIntent().getExtras().getString("tipo");
            name = getIntent().getExtras().getString("name");
            // The ID extra becomes a path segment in both the lookup and the save, so both depend
            // on it being present.
            id = getIntent().getExtras().getString("ID");

            empresa = configClass.customer;
            level = configClass.floor;
            subLevel = configClass.location;

            // For example, tipo "Mueble" and name "Sala" give the title "Mueble: Sala".
            String title = tipo + ": " + name;
            setTitle(title);
            mTvUsuario.setText(usuario);
        } catch (Exception e) {
        }

        mBtSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveChanges();
            }
        });

        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Get code
        mIvBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CorrectActivity.this,CodigoActivity.class);
                // Request code 0 is the one onActivityResult checks to recognise the scanned code.
                startActivityForResult(intent,0);
            }
        });

        //Clear saved info
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearAll();
            }
        });

        //Look for new location
        mIvLookForUbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // Floors are reloaded on every press, and true makes the loader open the floor
                // picker once all of them have arrived.
                LookForLocation(true);
            }
        });

        mIvLookForSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StrFloor is set either by LookForUbiID from the record's current location or by
                // picking a floor. ClearAll resets it to null.
                if(TextUtils.isEmpty(StrFloor)){
                    Toast.makeText(CorrectActivity.this,"Por favor esoja la ubicación primero",Toast.LENGTH_LONG).show();
                } else {
                    LookForSubs();
                }
            }
        });

        //Transform the typed code into info
        mEtCodigo.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so checking for ACTION_DOWN runs the
                // lookup once per Enter press.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    if(!TextUtils.isEmpty(mEtCodigo.getText())) {
                        String codigo = mEtCodigo.getText().toString();
                        progressBar.setVisibility(View.VISIBLE);
                        buscarInfoActivo(codigo,tipo);
                        hideKeyboardFrom(CorrectActivity.this,v);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
        // Starting in the cleared state keeps the picker and save buttons disabled until a record
        // has been found.
        ClearAll();
    }

    /**
     * Puts the screen back in its locked state. Pickers and save are disabled, location fields are
     * grey and empty, and StrFloor is null. It runs at start-up, before each lookup fills in
     * results, and after a successful save.
     */
    private void ClearAll() {
        mEtCodigo.setText("");
        mTvDescripcion.setText("");
        mTvUbiActual.setText("");
        mTvSubUbiActual.setText("");
        mEtUbicacion.setText("");
        mEtUbicacion.setEnabled(false);
        mEtUbicacion.setTextColor(getResources().getColor(R.color.default_gray));
        mEtUbicacion.setBackgroundColor(getResources().getColor(R.color.transparent));
        mEtSubUbicacion.setText("");
        mEtSubUbicacion.setEnabled(false);
        mEtSubUbicacion.setTextColor(getResources().getColor(R.color.default_gray));
        mEtSubUbicacion.setBackgroundColor(getResources().getColor(R.color.transparent));
        mIvLookForSub.setEnabled(false);
        mIvLookForUbi.setEnabled(false);
        mBtSaveChanges.setEnabled(false);
        progressBar.setVisibility(View.INVISIBLE);
        // Clearing StrFloor makes the sub-location button refuse to open until a floor id is known
        // again.
        StrFloor = null;
    }

    @SuppressLint("SetTextI18n")
    private void SaveChanges() {
        confirmDialog.setContentView(R.layout.quest);
        // Not cancelable, so only Yes (after a successful write) or No closes it.
        confirmDialog.setCancelable(false);
        Window window = confirmDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView mTvQuest = confirmDialog.findViewById(R.id.tvQuest);
        Button mBtYes = confirmDialog.findViewById(R.id.btYes);
        Button mBtNo = confirmDialog.findViewById(R.id.btNo);

        // These values are read when the dialog opens. Editing the code field while the dialog is
        // showing does not change what Yes saves.
        String codigo = mEtCodigo.getText().toString();
        String newLocation = mEtUbicacion.getText().toString();
        String newSubLocation = mEtSubUbicacion.getText().toString();
        mTvQuest.setText("Desea guardar los cambios en el activo: " + codigo);

        mBtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern gives zero-padded 24-hour time, so the stored strings sort in time
                // order as plain text.
                String fechaCaptura = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                Map<String,Object> uMap = new HashMap<>();
                // ubiActual is written only when a floor was picked. When StrFloor came from the
                // record's existing location and only a sub-location was chosen, the stored
                // ubiActual stays as it was.
                if(!TextUtils.isEmpty(newLocation)) {
                    uMap.put("ubiActual",newLocation);
                }
                // Save is enabled only after a sub-location has been picked, so this field is
                // always written.
                uMap.put("subUbiActual",newSubLocation);
                uMap.put("capturadoPor",usuario);
                uMap.put("fechaCaptura",fechaCaptura);
                // The record path is empresa/datos/<tipo in lower case>/general/data/<id>/<codigo>,
                // the one buscarInfoActivo read. An empty codigo or a null id or empresa makes the
                // reference call throw before anything is sent.
                fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id).child(codigo).updateChildren(uMap)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(CorrectActivity.this,"Se han guardado los cambios correctamente",Toast.LENGTH_LONG).show();
                                // ClearAll runs before the dialog closes, so the screen is locked
                                // again by the time the user sees it.
                                ClearAll();
                                confirmDialog.dismiss();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the dialog stays open with Yes still attached, so the
                                // user can retry the write.
                                Toast.makeText(CorrectActivity.this,"ERROR al registrar el activo. Vuelva a intentarlo",Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        mBtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    //Hides the keyboard
    public static void hideKeyboardFrom(Context context, View view) {
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //Capture Barcode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. If the scanner returns no Intent, data is null and the
        // exception is caught and printed.
        if (requestCode == 0) {
            try{
                String codigo = data.getStringExtra("Codigo");
                mEtCodigo.setText(codigo);
                progressBar.setVisibility(View.VISIBLE);
                // Follows the same lookup path as pressing Enter in the code field.
                buscarInfoActivo(codigo,tipo);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The tipo parameter shadows the field and is lower-cased, so "Mueble" and "MUEBLE" read the
     * same node.
     */
    private void buscarInfoActivo(String codigo, String tipo) {
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id).child(codigo)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each lookup starts from the locked screen, so nothing picked for the
                        // previous code carries over to this one.
                        ClearAll();
                        // ClearAll blanked the code field, so the looked-up code is put back.
                        mEtCodigo.setText(codigo);
                        if(dataSnapshot.exists()){
                            String descripcion, subUbicaActual;
                            descripcion = dataSnapshot.child("descripcion").getValue().toString();
                            // Kept in a field because the floor-load callback started below reads
                            // it later to resolve the floor id.
                            sUbiActual = dataSnapshot.child("ubiActual").getValue().toString();
                            subUbicaActual = dataSnapshot.child("subUbiActual").getValue().toString();
                            capturado = dataSnapshot.child("capturadoPor").getValue().toString();

                            mTvDescripcion.setText(descripcion);
                            mTvUbiActual.setText(sUbiActual);
                            mTvSubUbiActual.setText(subUbicaActual);

                            // Both pickers unlock here. The sub-location button still checks
                            // StrFloor when pressed.
                            mIvLookForUbi.setEnabled(true);
                            mIvLookForSub.setEnabled(true);

                            // Passing false makes the loader resolve sUbiActual to StrFloor
                            // instead of opening the picker.
                            LookForLocation(false);

                        } else {
                            // On a miss the screen stays locked.
                            Toast.makeText(CorrectActivity.this,"Este código no ha sido capturado en esta sesión",Toast.LENGTH_LONG).show();
                        }
                        // This hides the bar while the floor load started above may still be
                        // running. That load hides it again when it finishes.
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(CorrectActivity.this,"ERROR al buscar el activo. Vuelva a intentarlo",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * showLocation true opens the floor picker once loading finishes. False only maps sUbiActual
     * to a floor id.
     */
    private void LookForLocation(final Boolean showLocation) {
        // Two listeners load the floors. The one-shot value read supplies the child count, then
        // the child listener replays every existing child through onChildAdded, so the list is
        // known to be complete when the counter reaches that count, and the child listener is then
        // removed. For example, with 4 floors the 4th onChildAdded call triggers the next step.
        fBase.getReference().child(empresa).child(level).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                lChildren = snapshot.getChildrenCount();
                lChild = 0;
                aUbica.clear();
                fBase.getReference().child(empresa).child(level).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        // Children without nested values are skipped and not counted.
                        if(dataSnapshot.hasChildren()){
                            // Firebase maps the child's fields onto the Ubicacion bean.
                            Ubicacion ubicacion = dataSnapshot.getValue(Ubicacion.class);
                            lChild++;
                            aUbica.add(ubicacion);
                            if(lChildren == lChild ) {
                                // Without this removal, floors added later would keep appending to
                                // aUbica and push lChild past lChildren.
                                fBase.getReference().child(empresa).child(level).removeEventListener(this);
                                progressBar.setVisibility(View.INVISIBLE);
                                if(showLocation) {
                                    ShowLocations("PISO");
                                } else if(!TextUtils.isEmpty(sUbiActual)) {
                                    LookForUbiID(sUbiActual);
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
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * sType "PISO" shows floors from aUbica. Any other value shows sub-locations from aSub.
     */
    private void ShowLocations(final String sType){
        searchDialog.setContentView(R.layout.lista_busqueda);
        searchDialog.setCancelable(false);
        Window window = searchDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        EditText mEtBusqueda = searchDialog.findViewById(R.id.etuBusqueda);
        Button mBtuBuscar = searchDialog.findViewById(R.id.btuBuscar);
        Button mBtuCancelar = searchDialog.findViewById(R.id.btuCancelar);
        ProgressBar progBar = searchDialog.findViewById(R.id.progBar);
        ListView mLvItems = searchDialog.findViewById(R.id.lvItems);
        ImageView mIvClear = searchDialog.findViewById(R.id.ivClear);

        // The search button is hidden because the list is filtered on every keystroke.
        mBtuBuscar.setVisibility(View.GONE);

        if(sType.equals("PISO")) {
            PisosAdapter pisosAdapter = new PisosAdapter(this, R.layout.pisos, aUbica);
            mLvItems.setAdapter(pisosAdapter);
        } else {
            UbicaAdapter ubicaAdapter = new UbicaAdapter(this, R.layout.ubicaciones,aSub);
            mLvItems.setAdapter(ubicaAdapter);
        }
        progBar.setVisibility(View.INVISIBLE);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match. For example, typing "ala" keeps
                // "Sala 1" and "SALA B".
                String sBus = String.valueOf(s);

                if(sType.equals("PISO")) {
                    ArrayList<Ubicacion> filtro = new ArrayList<>();
                    for (Ubicacion item : aUbica) {
                        if (!TextUtils.isEmpty(sBus)) {
                            if (item.getUbicacion().toUpperCase().contains(sBus.toUpperCase())) {
                                filtro.add(item);
                            }
                        } else {
                            // On empty text, the full list itself is shown. If that list is empty,
                            // filtro simply stays empty.
                            filtro = aUbica;
                        }
                    }
                    // A new adapter is built for each change rather than updating the existing
                    // one.
                    PisosAdapter pisosAdapter = new PisosAdapter(CorrectActivity.this, R.layout.pisos, filtro);
                    mLvItems.setAdapter(pisosAdapter);
                } else {
                    ArrayList<Sububicacion> filtro = new ArrayList<>();
                    for (Sububicacion item : aSub) {
                        if (!TextUtils.isEmpty(sBus)) {
                            if (item.getSubUbicacion().toUpperCase().contains(sBus.toUpperCase())) {
                                filtro.add(item);
                            }
                        } else {
                            filtro = aSub;
                        }
                    }
                    UbicaAdapter ubicaAdapter = new UbicaAdapter(CorrectActivity.this, R.layout.ubicaciones,filtro);
                    mLvItems.setAdapter(ubicaAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mEtBusqueda.addTextChangedListener(textWatcher);
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which restores the full list.
                mEtBusqueda.setText("");
            }
        });

        mLvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(sType.equals("PISO")) {
                    // Values are read from the clicked row's own views, so the click works the
                    // same whether the list is full or filtered.
                    TextView mTvID = view.findViewById(R.id.tvConPiso);
                    TextView mTvName = view.findViewById(R.id.tvPisoName);

                    mEtUbicacion.setText(mTvName.getText().toString());
                    mEtUbicacion.setTextColor(getResources().getColor(R.color.accepted_green));
                    mEtUbicacion.setBackgroundColor(getResources().getColor(R.color.light_green));

                    // This id is the path segment LookForSubs uses. Choosing another floor
                    // replaces it.
                    StrFloor = mTvID.getText().toString();
                } else {
                    TextView mTvName = view.findViewById(R.id.tvLUbica);

                    mEtSubUbicacion.setText(mTvName.getText().toString());
                    mEtSubUbicacion.setTextColor(getResources().getColor(R.color.accepted_green));
                    mEtSubUbicacion.setBackgroundColor(getResources().getColor(R.color.light_green));
                    // This is the only place save becomes enabled, so a sub-location must be
                    // picked before saving.
                    mBtSaveChanges.setEnabled(true);
                }
                searchDialog.dismiss();
            }
        });

        mBtuCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });
        searchDialog.show();
    }

    /**
     * Maps a location name to its floor id in aUbica. The match ignores case, and only the search
     * value is trimmed. If several floors share a name, the last one wins. If nothing matches,
     * StrFloor stays unset, as ClearAll left it at the start of the lookup.
     */
    private void LookForUbiID(String sUbicacion) {
        String sFinalUbica = sUbicacion.toUpperCase().trim();
        for(int i = 0; i < aUbica.size();i++){
            String ubi = aUbica.get(i).getUbicacion();
            // The stored name is upper-cased but not trimmed. A search of " sala 1 " becomes "SALA
            // 1" and matches a stored "Sala 1", but not a stored "Sala 1 ".
            if(ubi.toUpperCase().equals(sFinalUbica)){
                StrFloor = aUbica.get(i).getId();
            }
        }
    }

    /**
     * Sub-locations are stored under the floor id, so StrFloor must be set before this runs. The
     * click handler checks this first. The picker opens only after every counted child has
     * arrived, and only once per press: the child listener is then removed.
     */
    private void LookForSubs() {
        // Sub-locations are read from empresa/subLevel/<floor id>. The one-shot read gives the
        // count, and the child listener fills aSub, as with floors.
        fBase.getReference().child(empresa).child(subLevel).child(StrFloor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                lChildren = snapshot.getChildrenCount();
                lChild = 0;
                aSub.clear();
                fBase.getReference().child(empresa).child(subLevel).child(StrFloor).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        // As with floors, children without nested values are neither added nor
                        // counted.
                        if(dataSnapshot.hasChildren()){
                            Sububicacion sububicacion = dataSnapshot.getValue(Sububicacion.class);
                            lChild++;
                            aSub.add(sububicacion);
                            if(lChildren == lChild ) {
                                // Removing the listener keeps later additions from re-opening the
                                // picker or growing aSub.
                                fBase.getReference().child(empresa).child(subLevel).child(StrFloor).removeEventListener(this);
                                // Unlike the floor loader, this path never touches the main
                                // progress bar.
                                ShowLocations("SUBS");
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
            public void onCancelled(DatabaseError error) {

            }
        });
    }
}
