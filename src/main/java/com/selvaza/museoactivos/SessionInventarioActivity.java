/*
 * Runs one capture session screen on top of Firebase Realtime Database. The session's type, name,
 * id and location arrive as intent extras. onCreate loads who created the session and starts a
 * listener that keeps a list of the latest captures. A code scanned in CodigoActivity comes back
 * through onActivityResult. buscarInfoActivo then rejects it if it is already in this session, or
 * else loads the asset from the "final" node and enables registering. registrarCaptura writes the
 * shown details plus capture data under the session, marks the session head in progress,
 * optionally mirrors the capture into the discard session, and clearAll resets the form for the
 * next scan.
 */
package com.selvaza.museoactivos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.ConsultAdapter;
import com.selvaza.museoactivos.classes.ConsultClass;
import com.selvaza.museoactivos.classes.HistorySession;
import com.selvaza.museoactivos.classes.InventarioClass;
import com.selvaza.museoactivos.classes.SessionClass;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionInventarioActivity extends AppCompatActivity {

    /**
     * These views are filled from the asset record in buscarInfoActivo and read back by
     * registrarCaptura, so whatever they show when the button is tapped is what gets saved.
     */
    TextView mTvCreatedBy, mTvMarca, mTvModelo, mTvDescrip, mTvTipo, mTvEstado, mTvFecha, mTvUbica, mTvSubUbica, mTvCurrentLocation;
    EditText mEtCodigo;
    ImageView mIvClear, mIvBarCode;
    Button mBtRegistrar;
    ListView mLvLatest;
    CheckBox mCbDescarte;

    ProgressBar mProgBar;

    /**
     * Rows of the latest-captures list, rebuilt from scratch each time the history value listener
     * fires.
     */
    ArrayList<ConsultClass> arrayList;

    FirebaseAuth fAuth;
    FirebaseDatabase fBase;

    /**
     * Session context taken from the intent extras. tipo picks the database node (lowercased) and
     * the head field names, and id is the session key under that node. usuario is the signed-in
     * user's email, saved as capturadoPor.
     */
    String usuario, subUbiName, ubiName, tipo, name, id, empresa;
    /**
     * lAll is the child count reported by the history value listener, and lChilds counts the
     * children delivered since then; the list is shown once the two are equal.
     */
    long lAll, lChilds;
    /**
     * Kept as fields so onDestroy can detach them.
     */
    ValueEventListener mDisposalListener, mHistoryListener;
    ChildEventListener mHistoryChildListener;
    Query mHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_inventario);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // fAuth and fBase are assigned before the email lookup, so they are set even when that
        // lookup throws and usuario stays null.
        try {
            fAuth = FirebaseAuth.getInstance();
            fBase = FirebaseDatabase.getInstance();
            usuario = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        } catch (Exception e) {

        }

        mEtCodigo = findViewById(R.id.etCodigo);
        mIvClear = findViewById(R.id.ivClear);
        mIvBarCode = findViewById(R.id.ivCapBarra);
        mTvMarca = findViewById(R.id.tvMarca);
        mTvModelo = findViewById(R.id.tvModelo);
        mTvDescrip = findViewById(R.id.tvDescrip);
        mTvTipo = findViewById(R.id.tvTipo);
        mTvEstado = findViewById(R.id.tvEstado);
        mTvFecha = findViewById(R.id.tvFecha);
        mTvUbica = findViewById(R.id.tvUbica);
        mTvSubUbica = findViewById(R.id.tvSubUbica);
        mTvCreatedBy = findViewById(R.id.tvCreadoPor);
        mTvCurrentLocation = findViewById(R.id.tvCurrentLocation);

        mBtRegistrar = findViewById(R.id.btRegistrar);
        mLvLatest = findViewById(R.id.lvLatest);
        mProgBar = findViewById(R.id.progBar);

        arrayList = new ArrayList<ConsultClass>();

        mCbDescarte = findViewById(R.id.cbDescarte);
        // Starts hidden and disabled. validateDisposal may show it, and buscarInfoActivo enables
        // it only once a valid asset is loaded.
        mCbDescarte.setVisibility(View.INVISIBLE);
        mCbDescarte.setEnabled(false);

        mProgBar.setVisibility(View.INVISIBLE);

        // Root node under which every read and write in this screen is made: the customer's, where
        // the menu lists the sessions and CorrectActivity corrects their captures.
        empresa = new ConfigClass().customer;

        // Puts the form in its waiting state: register button and code field disabled, scan button
        // enabled.
        clearAll();

        // All extras are read in one try block, so a missing extra skips the rest of this block,
        // including the head lookup and both listeners.
        try {
            subUbiName = getIntent().getExtras().getString("subUbiName"); //Nombre de la sub UBICACIÓN
            ubiName = getIntent().getExtras().getString("ubiName");
            tipo = getIntent().getExtras().getString("tipo");
            name = getIntent().getExtras().getString("name");
            id = getIntent().getExtras().getString("ID");

            // For example, tipo "Inventario" and name "Sala 1" give the title "Inventario: Sala
            // 1".
            String title = tipo + ": " + name;
            setTitle(title);
            String ubicacion = ubiName + " - " +subUbiName;
            mTvCurrentLocation.setText(ubicacion);

            buscarInfoSession(tipo);

            // Only an inventory session can mirror captures into a discard session, so only it
            // watches for one. Any other tipo gets the discard button label.
            if (tipo.equals("Inventario")) {
                mBtRegistrar.setText("Registrar Captura");
                validateDisposal();
            } else {
                mBtRegistrar.setText("Registrar Descarte");
            }

            buscarHistorial(id, tipo);

        } catch (Exception e) {

        }

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });

        // Request code 0 is the one onActivityResult checks for.
        mIvBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SessionInventarioActivity.this, CodigoActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        mBtRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarCaptura();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session's listeners end with the screen.
        if (mDisposalListener != null) fBase.getReference().child(empresa).child("datos/descarte/general/head").child(id).removeEventListener(mDisposalListener);
        if (mHistory != null) mHistory.removeEventListener(mHistoryListener);
        if (mHistoryChildListener != null) mHistory.removeEventListener(mHistoryChildListener);
    }

    /**
     * The discard box is shown only when a discard session with this same id exists. The listener
     * stays attached until the screen is destroyed, so the box appears as soon as such a session
     * is created.
     */
    private void validateDisposal() {

        if (id != null && !TextUtils.isEmpty(id)) {
            mDisposalListener = fBase.getReference().child(empresa).child("datos/descarte/general/head").child(id).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    Log.e("snapshot", String.valueOf(snapshot));

                    // The box is only ever made visible here. It is not hidden again if the
                    // discard head later loses its children.
                    if (snapshot.hasChildren()) {
                        mCbDescarte.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    private void registrarCaptura() {
        String codigo = mEtCodigo.getText().toString();
        String marca = mTvMarca.getText().toString();
        String modelo = mTvModelo.getText().toString();
        String descrip = mTvDescrip.getText().toString();
        String estado = mTvEstado.getText().toString();
        String type = mTvTipo.getText().toString();
        String fechaRegistro = mTvFecha.getText().toString();
        // Zero-padded, fixed-width pattern, so these strings sort as text in time order;
        // buscarHistorial relies on this when ordering by fechaCaptura.
        String fechaCaptura = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String ubica = mTvUbica.getText().toString();
        String subUbica = mTvSubUbica.getText().toString();

        // The asset is stored under its code. Registering the same code again in this session
        // merges into the same node, and updateChildren replaces only these keys.
        Map<String, Object> sMap = new HashMap<>();

        sMap.put("codigo", codigo);
        sMap.put("marca", marca);
        sMap.put("modelo", modelo);
        sMap.put("descripcion", descrip);
        sMap.put("estado", estado);
        sMap.put("type", type);
        sMap.put("fechaRegistro", fechaRegistro);
        sMap.put("fechaCaptura", fechaCaptura);
        sMap.put("tipoCaptura", tipo); //Tipo de captura lo define el tipo de session
        sMap.put("nombreCaptura", name); //Nombre de la captura
        sMap.put("idCaptura", id);
        sMap.put("ubica", ubica);
        sMap.put("subUbica", subUbica);
        sMap.put("ubiActual", ubiName);
        sMap.put("subUbiActual", subUbiName);
        sMap.put("capturadoPor", usuario);

        // Writes to empresa/datos/<tipo lowercased>/general/data/<id>/<codigo>; for example, tipo
        // "Inventario" gives datos/inventario/general/data/<id>/<codigo>. The head update and the
        // discard mirror run only after this write succeeds.
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id).child(codigo).updateChildren(sMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(SessionInventarioActivity.this, "Activo registrado: " + codigo, Toast.LENGTH_LONG).show();

                        Map<String, Object> uMap = new HashMap<>();

                        // Inventory heads use the field names Status and LastCapture, while other
                        // session heads use Estado and UltCap. buscarInfoSession likewise maps the
                        // two head kinds to different classes.
                        if (tipo.equals("Inventario")) {
                            uMap.put("Status", "En progreso");
                            uMap.put("LastCapture", fechaCaptura);
                        } else {
                            uMap.put("Estado", "En progreso");
                            uMap.put("UltCap", fechaCaptura);
                        }

                        // The result of this head update is not waited for; the form is cleared
                        // right after it is sent.
                        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/head").child(id).updateChildren(uMap);

                        // When the discard box is ticked, the same asset map is also written under
                        // the "descarte" session with the same id. Its head takes only the
                        // Estado/UltCap names.
                        if (mCbDescarte.isChecked()) {
                            // uMap is reused, so it is cleared to drop any inventory-style keys
                            // before the discard head is written.
                            uMap.clear();
                            uMap.put("Estado", "En progreso");
                            uMap.put("UltCap", fechaCaptura);

                            fBase.getReference().child(empresa).child("datos").child("descarte").child("general/data").child(id).child(codigo).updateChildren(sMap);
                            fBase.getReference().child(empresa).child("datos").child("descarte").child("general/head").child(id).updateChildren(uMap);
                        }
                        // Runs only on success; after a failure the loaded values stay on screen
                        // so the user can tap again.
                        clearAll();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SessionInventarioActivity.this, "ERROR al registrar el activo. Vuelva a intentarlo", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Codes enter only through the scanner, so the code field stays disabled. The register button
     * stays off until buscarInfoActivo finds an asset.
     */
    private void clearAll() {
        mBtRegistrar.setEnabled(false);
        mEtCodigo.setText("");
        mEtCodigo.setEnabled(false);
        mTvMarca.setText("");
        mTvModelo.setText("");
        mTvDescrip.setText("");
        mTvTipo.setText("");
        mTvEstado.setText("");
        mTvFecha.setText("");
        mTvUbica.setText("");
        mTvSubUbica.setText("");

        // Unticked so the next capture is not mirrored into the discard session unless the box is
        // ticked again.
        mCbDescarte.setChecked(false);
        mCbDescarte.setEnabled(false);

        // Re-enables scanning, which buscarInfoActivo locks and greys out while an asset is
        // loaded.
        mIvBarCode.setEnabled(true);
        mIvBarCode.setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    /**
     * One-time read of the session head at empresa/datos/<tipo lowercased>/general/head/<id>. It
     * only fills the created-by label.
     */
    private void buscarInfoSession(String tipo) {
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase())
                .child("general").child("head").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Inventory heads map to InventarioClass, read through getCreatedBy; every other
                // tipo maps to SessionClass, read through getCreaterBy.
                if (tipo.equals("Inventario")) {
                    InventarioClass inventarioClass = dataSnapshot.getValue(InventarioClass.class);
                    String creado = inventarioClass.getCreatedBy();
                    mTvCreatedBy.setText(creado);

                } else {
                    SessionClass sessionClass = dataSnapshot.getValue(SessionClass.class);
                    String creado = sessionClass.getCreaterBy();
                    mTvCreatedBy.setText(creado);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the scanner closes without returning an Intent, data is null. The resulting
        // exception is caught and printed, and the form is left unchanged.
        if (requestCode == 0) {
            try {
                String codigo = data.getStringExtra("Codigo");
                mEtCodigo.setText(codigo);
                buscarInfoActivo(codigo, tipo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Two-step lookup: first this session's data for the code, then the master record, and only
     * the second step can enable registering.
     */
    private void buscarInfoActivo(String codigo, String tipo) {
        fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id).child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A code already captured in this session only shows where it was taken; the
                // register button stays disabled.
                if (dataSnapshot.exists()) { //Existe en esta session
                    String subUbicaActual = dataSnapshot.child("subUbiActual").getValue().toString();
                    Toast.makeText(SessionInventarioActivity.this, "Este código ya fue capturado en la Sub-ubicación: " + subUbicaActual, Toast.LENGTH_LONG).show();
                } else { //No existe en esta session

                    // Master asset record at empresa/datos/final/<codigo>, read once.
                    fBase.getReference().child(empresa).child("datos").child("final").child(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {
                                Log.e("dataSnapshot", String.valueOf(dataSnapshot));
                                // Each field is copied only if present. A missing field keeps the
                                // empty text set by clearAll and is saved empty.
                                if (dataSnapshot.child("marca").exists()) {
                                    mTvMarca.setText(dataSnapshot.child("marca").getValue().toString());
                                }

                                if (dataSnapshot.child("modelo").exists()) {
                                    mTvModelo.setText(dataSnapshot.child("modelo").getValue().toString());
                                }

                                if (dataSnapshot.child("descripcion").exists()) {
                                    mTvDescrip.setText(dataSnapshot.child("descripcion").getValue().toString());
                                }

                                if (dataSnapshot.child("estado").exists()) {
                                    mTvEstado.setText(dataSnapshot.child("estado").getValue().toString());
                                }

                                if (dataSnapshot.child("type").exists()) {
                                    mTvTipo.setText(dataSnapshot.child("type").getValue().toString());
                                }

                                if (dataSnapshot.child("fechaRegistro").exists()) {
                                    mTvFecha.setText(dataSnapshot.child("fechaRegistro").getValue().toString());
                                }

                                if (dataSnapshot.child("ubica").exists()) {
                                    mTvUbica.setText(dataSnapshot.child("ubica").getValue().toString());
                                }

                                if (dataSnapshot.child("subUbica").exists()) {
                                    mTvSubUbica.setText(dataSnapshot.child("subUbica").getValue().toString());
                                }

                                // Enables registering and the discard box, and locks the scanner
                                // so a second code cannot replace the loaded one until the form is
                                // cleared.
                                mBtRegistrar.setEnabled(true);
                                mCbDescarte.setEnabled(true);
                                mIvBarCode.setEnabled(false);
                                mIvBarCode.setBackgroundColor(Color.DKGRAY);

                            } else {
                                // Unknown code: nothing is enabled, so the form stays in its
                                // waiting state.
                                Toast.makeText(SessionInventarioActivity.this, "Este código no existe, verifique", Toast.LENGTH_SHORT).show();

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }


        });
    }

    private void buscarHistorial(String id, String tipo) {

        // Ordering by fechaCaptura with limitToLast(100) gives the 100 newest captures, delivered
        // in ascending time order.
        mHistory = fBase.getReference().child(empresa).child("datos").child(tipo.toLowerCase()).child("general/data").child(id).orderByChild("fechaCaptura").limitToLast(100);
        mHistoryListener = mHistory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // This value listener fires again on every change under the session. The expected
                // count and the list are reset each time, and the child listener of the time before
                // is replaced, before the children are read again.
                lAll = dataSnapshot.getChildrenCount();
                lChilds = 0;
                arrayList.clear();

                Log.e("lAll", String.valueOf(lAll));

                if (mHistoryChildListener != null) mHistory.removeEventListener(mHistoryChildListener);
                // This child listener on the same query replays every child currently in the query
                // through onChildAdded, oldest first, so the list is built in ascending order.
                mHistoryChildListener = mHistory.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        // Only children that are objects are counted. A leaf child would add to
                        // lAll but not to lChilds.
                        if (dataSnapshot.hasChildren()) {

                            HistorySession historySession = dataSnapshot.getValue(HistorySession.class);

                            lChilds = lChilds + 1;
                            Log.e("lChils", String.valueOf(lChilds));

                            String ID = historySession.getCodigo();
                            String Piso = historySession.getUbiActual();
                            String Date = historySession.getFechaCaptura();
                            String Usuario = historySession.getCapturadoPor();
                            String Ubica = historySession.getSubUbiActual();
                            // ConsultClass takes code, floor (ubiActual), capture time, user and
                            // sub-location (subUbiActual), in that order.
                            arrayList.add(new ConsultClass(ID, Piso, Date, Usuario, Ubica));


                            // For example, with lAll 3 the adapter is set when the third child
                            // arrives; reversing puts the newest capture at the top.
                            if (lAll == lChilds) {
                                Collections.reverse(arrayList);
                                ConsultAdapter consultAdapter = new ConsultAdapter(SessionInventarioActivity.this, R.layout.consultas, arrayList);
                                mLvLatest.setAdapter(consultAdapter);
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
}
