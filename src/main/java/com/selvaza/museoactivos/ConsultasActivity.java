/*
 * Shows a list of asset records for one location and sub-location, read from a Firebase Realtime
 * Database tree under a per-customer root and its "datos" node. On start it queries the "stage"
 * node for records whose "ubicacion" equals the location name from the intent. It then keeps only
 * the rows whose getUbica() equals the sub-location name, stores them in Assets and shows them
 * through ConsultAdapter. Buttons reload from the "final" or "stage" node, narrow Assets to the
 * signed-in user's rows, or switch to live listings of the global or per-user nodes, which share
 * Items and the single listener held in liveRef and liveListener. Tapping a row, or finding a code
 * by quick search, opens DetailsActivity with the location extras, the chosen code and the node
 * name in nTipo.
 */
package com.selvaza.museoactivos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.ConsultAdapter;
import com.selvaza.museoactivos.classes.ConsultClass;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.util.ArrayList;

/**
 * Activity holding the asset list for one sub-location. Its fields carry state between the async
 * database callbacks and the button handlers.
 */
public class ConsultasActivity extends AppCompatActivity {

    FirebaseAuth myAuth;
    FirebaseDatabase dbRef;
    TextView mTvTitle, mTvConID;
    ListView mLv;
    Button mBtOwn, mBtAll, mBtOwnPerFloor, mBtAllPerFloor, mBtBusqueda, mBtQuickSearch;
    ProgressDialog dialog;
    ProgressBar mProgBar;
    ConfigClass configClass;
    String customer;
    Dialog popupDialog;
    /**
     * Rows gathered by the current load. The live lists append to it on every callback, so each
     * load clears it first.
     */
    ArrayList<ConsultClass> Items;
    /**
     * Rows of this sub-location taken from Items at the end of retrieveAllThisFloor.
     * retrieveAllMineThisFloor filters this list, so it holds data only after such a load.
     */
    ArrayList<ConsultClass> Assets;
    ConsultAdapter mConsAdapt;
    /**
     * nTipo names the "datos" child last loaded, "stage" or "final". Row taps and quick search
     * pass it on as "tipo".
     */
    String StrUser, StrPiso, StrId, StrUbica, StrFecha, StrUsuario, StrFloor, IDArt, nTipo;
    /**
     * Location identity taken from the intent extras and forwarded unchanged to DetailsActivity.
     */
    String subUbiName, ubiID, ubiName, subUbiID, subUbiUnique;

    /**
     * Scratch fields filled while reading one record and then passed to the ConsultClass
     * constructor. Each read overwrites them.
     */
    String sCodigo, sUsuario, sFecha, sUbica, sSubUbica;
    Animation animation;
    /**
     * lChildren is the match count of the last query, and lChild is how many of those matches have
     * been looked at so far.
     */
    long lChildren, lChild;
    // The one child listener kept on the list shown (all or own records), removed before another
    // list loads and when the screen is destroyed.
    DatabaseReference liveRef;
    ChildEventListener liveListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultas);

        myAuth = FirebaseAuth.getInstance();

        try{
            // If the intent has no extras, getExtras() returns null and the first call throws. The
            // catch then leaves all five location fields null. A single missing key only yields
            // null for that field.
            subUbiName = getIntent().getExtras().getString("subUbiName");
            ubiID = getIntent().getExtras().getString("ubiID");
            ubiName = getIntent().getExtras().getString("ubiName");
            subUbiID = getIntent().getExtras().getString("subUbiID");
            subUbiUnique = getIntent().getExtras().getString("subUbiUnique");
        }catch (Exception e){

        }

        try{
            dbRef = FirebaseDatabase.getInstance();
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no signed-in user StrUser stays null, and retrieveOwn then shows no records.
        try{
            StrUser = myAuth.getCurrentUser().getEmail();
        }catch (Exception e){

        }

        mTvTitle = findViewById(R.id.tvtTitle);
        mLv = findViewById(R.id.lvCapturas);
        mBtOwn = findViewById(R.id.btOwnCapt);
        mBtAll = findViewById(R.id.btAllCapt);
        mBtOwnPerFloor = findViewById(R.id.btOwnPerFloor);
        mBtAllPerFloor = findViewById(R.id.btPerFloor);
        mBtBusqueda = findViewById(R.id.btBusqueda);
        mBtQuickSearch = findViewById(R.id.btQuickSearch);
        dialog = new ProgressDialog(this);
        mProgBar = findViewById(R.id.progBar);
        // One Dialog is shared by both pop-ups. Each pop-up sets its own content view before
        // wiring its buttons, so whichever opened last owns the layout.
        popupDialog = new Dialog(this);
        configClass = new ConfigClass();
        // Every database path starts at this customer node, followed by "datos".
        customer = configClass.customer;
        Items = new ArrayList<>();
        Assets = new ArrayList<>();
        // Short fade to 80% opacity played on the two search buttons when pressed.
        AlphaAnimation buttonClick = new AlphaAnimation(1f, 0.8f);

        try{
            // If extras are missing, the exception skips setText as well, and the title keeps its
            // layout text.
            StrFloor = getIntent().getExtras().getString("ConPiso");
            mTvTitle.setText("Activos para la ubicación: "+ subUbiName);

        }catch (Exception e){

        }

        mBtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgBar.setVisibility(View.VISIBLE);
                // Items is cleared before the live load because getUpdates only ever appends to
                // it.
                Items.clear();
                retrieveAll();
            }
        });

        mBtOwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgBar.setVisibility(View.VISIBLE);
                Items.clear();
                retrieveOwn(StrUser);
            }
        });

        mBtOwnPerFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This runs no query and so shows no progress bar. It re-filters the rows already
                // held in Assets.
                retrieveAllMineThisFloor(StrUser);
            }
        });


        mBtAllPerFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgBar.setVisibility(View.VISIBLE);
                Items.clear();
                // Lists this location's assets of the current node again, as the other loads do.
                retrieveAllThisFloor(ubiName, nTipo);

            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tvConID text becomes the record code sent as "ConSelID".
                mTvConID = view.findViewById(R.id.tvConID);
                IDArt = mTvConID.getText().toString();
                Intent intent = new Intent(ConsultasActivity.this, DetailsActivity.class);
                intent.putExtra("subUbiName",subUbiName);
                intent.putExtra("ubiID",ubiID);
                intent.putExtra("ubiName",ubiName);
                intent.putExtra("subUbiID",subUbiID);
                intent.putExtra("subUbiUnique",subUbiUnique);
                intent.putExtra("ConSelID",IDArt);
                // The node name lets DetailsActivity read the record from the same "stage" or
                // "final" child the list came from.
                intent.putExtra("tipo",nTipo);

                startActivity(intent);

            }
        });

        mBtBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                TipoBusqueda();

            }
        });

        mBtQuickSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                BuscarActivoPorNumero();
            }
        });
        // The first list shown is the not-yet-printed assets of this location, read from the
        // "stage" node.
        nTipo = "stage";
        retrieveAllThisFloor(ubiName, nTipo);

    }

    /**
     * Opens a pop-up where a code can be typed. On a match it goes straight to the details screen
     * for that code.
     */
    private void BuscarActivoPorNumero() {
        Button mBtBuscar, mBtBusCan;
        EditText mEtBuscar;
        popupDialog.setContentView(R.layout.busqueda);
        popupDialog.setCancelable(false);
        mBtBuscar = popupDialog.findViewById(R.id.btBuscar);
        mBtBusCan = popupDialog.findViewById(R.id.btBusCan);
        mEtBuscar = popupDialog.findViewById(R.id.etBusqueda);

        mBtBuscar.setOnClickListener(view -> {
            String busqueda = mEtBuscar.getText().toString();
            // An empty field marks an error and sends no query.
            if(TextUtils.isEmpty(busqueda)){
                Toast.makeText(this, "Debe colocar un numero de activo", Toast.LENGTH_SHORT).show();
                mEtBuscar.setError("Obligatorio");
            }else{
                mEtBuscar.setError(null);

                // This is an exact text match on "codigo" across all of the customer's stage
                // records, not only this location's. It is a one-time read, so each tap gets one
                // answer.
                dbRef.getReference().child(customer).child("datos").child("stage").orderByChild("codigo").equalTo(busqueda).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // exists() is true when at least one record matches. The typed text itself
                        // is sent as the code.
                        if(snapshot.exists()){
                            popupDialog.dismiss();
                            // Quick search only looks in "stage", so the details screen is told to
                            // read from there.
                            nTipo = "stage";
                            Intent intent = new Intent(ConsultasActivity.this, DetailsActivity.class);

                            intent.putExtra("subUbiName",subUbiName);
                            intent.putExtra("ubiID",ubiID);
                            intent.putExtra("ubiName",ubiName);
                            intent.putExtra("subUbiID",subUbiID);
                            intent.putExtra("subUbiUnique",subUbiUnique);
                            intent.putExtra("ConSelID",busqueda);
                            intent.putExtra("tipo",nTipo);

                            startActivity(intent);
                            // finish() closes this list, so going back from the details screen
                            // skips it.
                            finish();
                        }else{
                            Toast.makeText(ConsultasActivity.this, "Este activo no existe, verifique", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

        });

        // The dialog is not cancelable, so this button and a successful search are the only ways
        // to close it.
        mBtBusCan.setOnClickListener(view -> popupDialog.dismiss());

        popupDialog.show();

    }

    /**
     * Lets the user choose between the "final" node and the "stage" node. The comment above each
     * button says which records that node holds.
     */
    private void TipoBusqueda() {
        Button mBtActivosFinal, mBtActivosStage;
        popupDialog.setContentView(R.layout.consulta_selector);
        popupDialog.setCancelable(false);
        mBtActivosFinal = popupDialog.findViewById(R.id.btActivosFinal);
        mBtActivosStage = popupDialog.findViewById(R.id.btActivosStage);

        //Los imprimidos en el piso
        mBtActivosFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgBar.setVisibility(View.VISIBLE);
                // Clearing the adapter removes the old rows at once while the new query runs.
                mLv.setAdapter(null);
                Items.clear();
                // nTipo is set before the load so that later row taps pass the same node to
                // DetailsActivity.
                nTipo = "final";
                retrieveAllThisFloor(ubiName, nTipo);
                popupDialog.dismiss();
            }
        });
        //Los que le faltan imprimir en el piso
        mBtActivosStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgBar.setVisibility(View.VISIBLE);
                mLv.setAdapter(null);
                Items.clear();
                nTipo = "stage";
                retrieveAllThisFloor(ubiName,nTipo);
                popupDialog.dismiss();
            }
        });

        popupDialog.show();

    }

    /**
     * Each user's records sit under their own child of "porusuario", keyed by the email passed in
     * with its dots, which a database key can't hold, as commas.
     */
    private void retrieveOwn(String strUser) {
        // The previous live listener is removed first, so only this one appends rows to Items.
        stopListening();
        if (strUser == null) {
            mLv.setAdapter(null);
            mProgBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
            return;
        }
        liveRef = dbRef.getReference().child(customer).child("datos").child("porusuario").child(strUser.replace(".", ","));
        // onChildAdded fires once for each child already present when attached, then for each new
        // one. Every child goes to getUpdates as one record.
        liveListener = liveRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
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

    /**
     * Builds one ConsultClass from the fields of the snapshot passed in, not from its children.
     * The loop only repeats those reads once per child, so a snapshot with no children adds no row.
     */
    private void getUpdates(DataSnapshot ds) {
        // Reads one record and appends it to the shared Items list. The list is then redrawn from
        // Items, so rows build up over successive calls.
        Integer cont = 0;


        // Looping over the children only decides whether the field reads run. The reads always use
        // ds itself, never d.
        for(DataSnapshot d : ds.getChildren() ){
            try{
                cont++;

            }catch (Exception e){
                e.printStackTrace();
            }
            // A missing field reads as null and shows as an empty text.
            sCodigo = ds.child("codigo").getValue(String.class);
            sUbica = ds.child("ubica").getValue(String.class);
            sSubUbica = ds.child("subUbica").getValue(String.class);
            sFecha = ds.child("fechaRegistro").getValue(String.class);
            sUsuario = ds.child("usuario").getValue(String.class);

        }
        // One row is added per call with fields, and the adapter is rebuilt each time so the list
        // shows every row gathered so far.
        if(ds.hasChildren()) Items.add(new ConsultClass(sCodigo, sUbica, sFecha, sUsuario, sSubUbica));
        // Example: the first call with fields makes Items hold 1 row and the list appears. A first
        // call for a child with no fields leaves Items empty and shows "No data".
        if(Items.size() > 0){
            mConsAdapt = new ConsultAdapter(ConsultasActivity.this ,R.layout.consultas,Items);
            mLv.setAdapter(mConsAdapt);
            mProgBar.setVisibility(View.INVISIBLE);

        }else{
            mProgBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Live listing of every record under the "global" node, built row by row through getUpdates
     * like retrieveOwn.
     */
    private void retrieveAll() {
        stopListening();
        // Kept in liveRef so that stopListening can detach it before the next load.
        liveRef = dbRef.getReference().child(customer).child("datos").child("global");
        liveListener = liveRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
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

    /**
     * Lists the records under "porubica", then ubiID, then subUbiID, passing each child to
     * getUpdates.
     */
    private void retrieveAllPerFloor(String strFloor) {
        dbRef.getReference().child(customer).child("datos").child("porubica").child(ubiID).child(subUbiID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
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

    /**
     * Main load. It does a one-time query of the sTipo node for records whose "ubicacion" equals
     * strUbica, gathers the complete ones into Items, and shows those of this sub-location.
     * Example: with 3 matches where the second lacks "usuario", lChild goes 1, 2, 3. At 3, Items
     * has 2 rows and Assets gets those whose getUbica() equals subUbiName.
     */
    private void retrieveAllThisFloor(String strUbica, String sTipo) {
        stopListening();
        // lChild counts the records looked at, so it must restart at zero on each load or the
        // count comparison below never matches.
        lChild = 0;
        // Items and the adapter are reset here, so callers need not clear them first.
        Items.clear();
        mLv.setAdapter(null);

        // orderByChild with equalTo returns only the children whose "ubicacion" equals strUbica
        // exactly. A single-value read means later database changes are not reflected until the
        // next load.
        dbRef.getReference().child(customer).child("datos").child(sTipo).orderByChild("ubicacion").equalTo(strUbica).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The number of matches is known before the loop, which lets the loop tell when it
                // reaches the last one.
                lChildren = snapshot.getChildrenCount();

                // With no matches the list stays empty and the progress bar is hidden.
                if(snapshot.hasChildren()){
                    for(DataSnapshot ds : snapshot.getChildren() ){
                        // A record is added only when all five fields exist, so a partial record
                        // is skipped.
                        if(ds.child("codigo").exists()){
                            // Reading through toString() keeps non-text values, such as numbers,
                            // as their text form.
                            sCodigo = ds.child("codigo").getValue().toString();
                            if (ds.child("ubicacion").exists()){
                                sUbica = ds.child("ubicacion").getValue().toString();
                                if(ds.child("subUbicacion").exists()){
                                    sSubUbica = ds.child("subUbicacion").getValue().toString();
                                    if(ds.child("fechaRegistro").exists()){
                                        sFecha = ds.child("fechaRegistro").getValue().toString();
                                        if(ds.child("usuario").exists()){
                                            sUsuario = ds.child("usuario").getValue().toString();


                                            Items.add(new ConsultClass(sCodigo, sUbica, sFecha, sUsuario, sSubUbica));

                                        }
                                    }
                                }
                            }
                        }
                        // The count goes up for every match, complete or not, so it reaches
                        // lChildren on the last one.
                        lChild ++;
                        // The list is built once every match was looked at: the check passes
                        // once, on the last child.
                        if(lChildren == lChild){
                            // Assets is rebuilt from scratch so that a reload does not keep rows
                            // from an earlier node.
                            Assets.clear();
                            for(int i=0; i<Items.size();i++){
                                // Only rows whose getUbica() equals subUbiName from the intent are
                                // shown.
                                if(Items.get(i).getUbica().equals(subUbiName)){
                                    Assets.add(Items.get(i));
                                }
                            }
                            mConsAdapt = new ConsultAdapter(ConsultasActivity.this ,R.layout.consultas,Assets);
                            mLv.setAdapter(mConsAdapt);
                            mProgBar.setVisibility(View.INVISIBLE);
                        }
                    }

                }else{
                    // Assets is emptied here too, so a later "mine" filter finds nothing from a
                    // previous load.
                    Assets.clear();
                    mLv.setAdapter(new ConsultAdapter(ConsultasActivity.this ,R.layout.consultas,Assets));
                    mProgBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mProgBar.setVisibility(View.INVISIBLE);
                Toast.makeText(ConsultasActivity.this, "No se pudieron leer los activos", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps a value listener on the same query. On every value change it resets the count and
     * attaches a child listener that gathers complete records and filters them into Assets the
     * same way retrieveAllThisFloor does.
     */
    private void retrieveAllThisFloorOld(String strUbica, String sTipo) {
        dbRef.getReference().child(customer).child("datos").child(sTipo).orderByChild("ubicacion").equalTo(strUbica).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()){
                    lChildren = snapshot.getChildrenCount();
                    // Here lChild only grows for records that have all five fields. The list is
                    // drawn when that count equals the number of matches.
                    lChild = 0;
                    Items.clear();
                    mLv.setAdapter(null);

                    dbRef.getReference().child(customer).child("datos").child(sTipo).orderByChild("ubicacion").equalTo(strUbica).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            if(dataSnapshot.hasChildren()){
                                if(dataSnapshot.child("codigo").exists()){
                                    sCodigo = dataSnapshot.child("codigo").getValue().toString();
                                    if (dataSnapshot.child("ubicacion").exists()){
                                        sUbica = dataSnapshot.child("ubicacion").getValue().toString();
                                        if(dataSnapshot.child("subUbicacion").exists()){
                                            sSubUbica = dataSnapshot.child("subUbicacion").getValue().toString();
                                            if(dataSnapshot.child("fechaRegistro").exists()){
                                                sFecha = dataSnapshot.child("fechaRegistro").getValue().toString();
                                                if(dataSnapshot.child("usuario").exists()){
                                                    sUsuario = dataSnapshot.child("usuario").getValue().toString();


                                                    Items.add(new ConsultClass(sCodigo, sUbica, sFecha, sUsuario, sSubUbica));
                                                    lChild ++;

                                                }
                                            }
                                        }
                                    }
                                }
                                if(lChildren == lChild){
                                    Assets.clear();
                                    for(int i=0; i<Items.size();i++){
                                        if(Items.get(i).getUbica().equals(subUbiName)){
                                            Log.e("Sub: ", String.valueOf(Items.get(i).getUbica()));
                                            Assets.add(Items.get(i));
                                        }
                                    }
                                    mConsAdapt = new ConsultAdapter(ConsultasActivity.this ,R.layout.consultas,Assets);
                                    mLv.setAdapter(mConsAdapt);
                                    mProgBar.setVisibility(View.INVISIBLE);
                                }

                            }

                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                            Log.e("Here","Step3");
                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                }else{

                    // The toast names the node that was searched, in upper case.
                    Toast.makeText(getApplicationContext(),"No hay activos en esta ubicación: "+ sTipo.toUpperCase(),Toast.LENGTH_LONG).show();
                    mProgBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Filters this sub-location's rows already loaded into Assets and runs no query, so it only
     * has data after a load of this location has finished.
     */
    private void retrieveAllMineThisFloor(String sUser) {
        // The live listener is detached so that its callbacks do not redraw over the filtered
        // list.
        stopListening();
        ArrayList <ConsultClass> filtro = new ArrayList<>();


        // A signed-in user keeps rows whose usuario is the email. Without an email every row of
        // this sub-location is shown.
        if(!TextUtils.isEmpty(sUser)){
            for(ConsultClass item: Assets){
                // This is an exact, case-sensitive comparison with the sign-in email. Example: if
                // 4 rows are in Assets and 1 has usuario equal to the email, the list shows 1 row.
                if(item.getUsuario().equals(sUser)){
                    filtro.add(item);
                }
            }
        }else{
            // Here filtro is the same list object as Assets, not a copy.
            filtro =Assets;
        }


        // The new adapter shows filtro while Assets is left as it was. The per-floor button then
        // reloads the full set from the database.
        ConsultAdapter newConsAdapter = new ConsultAdapter(ConsultasActivity.this ,R.layout.consultas,filtro);
        mLv.setAdapter(newConsAdapter);

    }

    /**
     * Lists the records under "porusuarioyubica", then strUser, ubiID and subUbiID, passing each
     * child to getUpdates.
     */
    private void retrieveOwnPerFloor(String strUser) {
        dbRef.getReference().child(customer).child("datos").child("porusuarioyubica").child(strUser).child(ubiID).child(subUbiID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                getUpdates(dataSnapshot);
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
    protected void onResume() {
        super.onResume();


    }

    /**
     * Detaches the live listener from the reference it was added to. Calling this before every new
     * load keeps at most one live list writing into Items.
     */
    private void stopListening() {
        if (liveListener != null) {
            liveRef.removeEventListener(liveListener);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity is torn down, so no callback reaches its
        // views afterwards.
        stopListening();
        super.onDestroy();
    }

}
