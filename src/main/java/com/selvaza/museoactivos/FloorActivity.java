/*
 * Shows the location records stored in Firebase Realtime Database under the node sCompany/level.
 * Tapping a row opens UbicaActivity with that row's id and name, and the add button opens a dialog
 * that writes a new record under the key held in nextID. onResume clears the list and attaches two
 * value listeners on the same node: one rebuilds Items through a child listener, and the other
 * keeps nextID one above the largest numeric key. onPause detaches all of these listeners, so each
 * time the activity resumes it starts with a fresh set.
 */
package com.selvaza.museoactivos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.PisosAdapter;
import com.selvaza.museoactivos.classes.Ubicacion;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.util.ArrayList;

public class FloorActivity extends AppCompatActivity {

    /**
     * Holds the intent extras (jobid, jobtitle, type) and scratch values that getUpdates fills
     * from a snapshot before it edits Items.
     */
    String StrPisosName, StrPisosDesc, jobid, jobtitle, type, StrPisos;
    TextView mTvVersion,mTvType, mTvPiso, mTvTitle, mTvUsuario, mTvPisosName;
    ProgressDialog progressDialog;
    ListView mlv;
    PisosAdapter mPisoAdapter;
    ArrayList<Ubicacion> Items;
    ConfigClass configClass;
    /**
     * sCompany and level together form the database path sCompany/level that every read, write and
     * listener removal uses. nextID is assigned only by FindLastSubID's listener and stays null
     * until that listener's first snapshot arrives.
     */
    String sCompany, level, nextID;
    FloorActivity FA;
    FirebaseAuth myAuth;
    FirebaseDatabase dbRef;
    Button mBtAdd, mBtBack;
    Dialog dialog;
    /**
     * lChild counts the children the current child listener has delivered, and lChildren is the
     * total from the latest value snapshot. The list is shown once the two counts are equal.
     */
    long lChild;
    long lChildren;
    /**
     * The listener handles are kept so onPause can detach exactly the listeners that onResume
     * attached.
     */
    ValueEventListener mRetrieveListener, mLastIdListener;
    ChildEventListener mChildListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor);

        myAuth = FirebaseAuth.getInstance();
        FA = this;

        mlv=findViewById(R.id.lvBuilding);

        mTvVersion = findViewById(R.id.tvVer);
        mTvUsuario = findViewById(R.id.tvUser);

        mTvType = findViewById(R.id.tvType);

        mTvTitle = findViewById(R.id.tvTitle);

        progressBar = findViewById(R.id.progressBar);

        dialog = new Dialog(this);
        mBtBack = findViewById(R.id.btBack);
        mBtAdd = findViewById(R.id.btAdd);

        configClass = new ConfigClass();
        progressDialog = new ProgressDialog(this);

        Items=new ArrayList<>();

        // Both path parts must be set here, because onResume runs after onCreate and builds its
        // listener paths from them.
        sCompany = configClass.customer;
        level = configClass.floor;

        // FirebaseAuth.getCurrentUser returns null when no user is signed in. The dereference then
        // throws, and the catch leaves the user label empty.
        try {
            mTvUsuario.setText(myAuth.getCurrentUser().getEmail());
        }catch (Exception e)
        {
            mTvUsuario.setText("");
        }

        try {
            mTvVersion.setText("v1.1.91");
        } catch (Exception e)
        {

        }


        // getExtras returns null when the intent carries no extras. The catch then leaves jobid,
        // jobtitle and type null, and the TextUtils.isEmpty checks below treat null as empty.
        try
        {
            dbRef = FirebaseDatabase.getInstance();

            jobid = getIntent().getExtras().getString("jobid");
            jobtitle = getIntent().getExtras().getString("jobtitle");
            type = getIntent().getExtras().getString("type");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jobtitle))
        {
            mTvTitle.setText(jobtitle);
        } else
        {
            mTvTitle.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(type))
        {
            mTvType.setText(type);
        } else
        {
            mTvType.setText("N/A");
        }

        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The floor id and name come from the tapped row's views, not from Items, so they
                // are whatever the adapter rendered for that row.
                mTvPiso = view.findViewById(R.id.tvConPiso);
                mTvPisosName = view.findViewById(R.id.tvPisoName);
                Intent i = new Intent(FloorActivity.this, UbicaActivity.class);
                i.putExtra("Piso", mTvPiso.getText().toString());
                i.putExtra("PisoName",mTvPisosName.getText().toString());

                // jobid and jobtitle are forwarded only when they are non-empty, while type is
                // always forwarded, even when it is null.
                if (!TextUtils.isEmpty(jobid))
                {
                    i.putExtra("jobid", jobid);
                }

                if (!TextUtils.isEmpty(jobtitle))
                {
                    i.putExtra("jobtitle", jobtitle);
                }

                i.putExtra("type", type);

                startActivity(i);
            }
        });

        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReturnToMenu();
            }
        });

        mBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNew();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is emptied before the listeners are attached, so rows from the previous visit
        // are not shown while new data loads.
        progressBar.setVisibility(View.VISIBLE);
        mlv.setAdapter(null);
        Items.clear();

        // newRetrieveData's listeners and FindLastSubID's are removed in onPause, so each return
        // attaches the only ones.
        newRetrieveData();
        FindLastSubID();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mRetrieveListener and mLastIdListener are always set by onResume. mChildListener stays
        // null if no snapshot with children has arrived yet, which is why it is checked first.
        dbRef.getReference().child(sCompany).child(level).removeEventListener(mRetrieveListener);
        if (mChildListener != null) dbRef.getReference().child(sCompany).child(level).removeEventListener(mChildListener);
        dbRef.getReference().child(sCompany).child(level).removeEventListener(mLastIdListener);
    }


    private void ReturnToMenu() {
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MenuActivity is then started on top.
        super.onBackPressed();
        ReturnToMenu();
    }

    ProgressBar progressBar;

    private void retrieveData() {

    }

    private void FindLastSubID() {

        // nextID follows the largest key plus one: key order need not follow the numbers ("10"
        // may come before "09", "100" before "99"). The listener stays attached until onPause and
        // recomputes nextID whenever the level changes.
        mLastIdListener = dbRef.getReference()
                .child(sCompany)
                .child(level)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists())
                        {
                            // Starting from 0 lets Math.max keep the running maximum across all
                            // keys, whatever order they arrive in.
                            Integer iNew = 0;
                            for(DataSnapshot ds : snapshot.getChildren())
                            {
                                String lastKey = ds.getKey();
                                // Every key must be a decimal integer string; a non-numeric key
                                // throws NumberFormatException here. Example: largest key "09"
                                // gives 10, so nextID becomes "10".
                                iNew = Math.max(iNew, Integer.parseInt(lastKey) + 1);
                                nextID = String.valueOf(iNew);

                                // Single-digit results get a leading zero: 5 becomes "05", while
                                // 10 stays "10" and 100 stays "100".
                                if (nextID.length() < 2) nextID = "0"+ nextID;
                            }
                        } else
                        {
                            // A level with no children starts numbering at "01".
                            nextID = "01";
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    private void CreateNew() {

        // The single dialog created in onCreate is reused, and setting its content view on each
        // call replaces the previous buttons and their listeners.
        dialog.setContentView(R.layout.create_item);
        dialog.setCancelable(false);

        Button mBtReg = dialog.findViewById(R.id.btAgregar);
        Button mBtCancel = dialog.findViewById(R.id.btCancel);
        TextView mTvNewID = dialog.findViewById(R.id.tvNewID);
        EditText mEtNewItem = dialog.findViewById(R.id.etNewItem);

        mEtNewItem.setHint("Ingrese la ubicación nuewa");

        // If FindLastSubID's first snapshot has not arrived yet, nextID is empty. The register
        // button is then hidden so nothing can be written under a null key.
        if (TextUtils.isEmpty(nextID))
        {
            mBtReg.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Hubó un error, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            mTvNewID.setError("Error");
        } else
        {
            mTvNewID.setText(nextID);
        }

        mBtReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered name is uppercased before it is saved, so "sala 2" is stored as
                // "SALA 2".
                String ubica = mEtNewItem.getText().toString().toUpperCase();

                if (TextUtils.isEmpty(ubica))
                {
                    Toast.makeText(FloorActivity.this, "Debe ingresar el nombre del ubicación", Toast.LENGTH_LONG).show();
                    mEtNewItem.setError("Obligatorio");
                } else
                {
                    // setValue replaces any node already at sCompany/level/nextID. The write then
                    // changes the level, so FindLastSubID's listener raises nextID for the next
                    // entry.
                    Ubicacion ubicacion = new Ubicacion(nextID, ubica);
                    dbRef.getReference()
                            .child(sCompany)
                            .child(level)
                            .child(nextID)
                            .setValue(ubicacion);

                    // setValue completes asynchronously, so this toast appears as soon as the
                    // write is issued.
                    Toast.makeText(FloorActivity.this, "Se ha registrado la ubicación", Toast.LENGTH_LONG).show();

                    dialog.dismiss();
                }
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Applies a single change to Items according to sTyp: "A" appends, "S" replaces the entry with
     * the matching id, and "R" removes it. Only "R" is used, from onChildRemoved. Id and name are
     * read from the "id" and "ubicacion" children of ds.
     */
    private void getUpdates(DataSnapshot ds, String sTyp) {

        Integer cont = 0,i = 0, d = 0;

        for(DataSnapshot snapshot : ds.getChildren())
        {
            try
            {
                cont+=1;
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            StrPisosName=ds.child("ubicacion").getValue().toString();
            StrPisos = ds.child("id").getValue().toString();
            StrPisosDesc = "";

        }

        if (sTyp.equals("A"))
        {
            Items.add(new Ubicacion(StrPisos, StrPisosName));
        } else if (sTyp.equals("S")) //Change of description
        {
            // i is a one-based position, so the matching entry sits at index i-1.
            i = 0;
            for (Ubicacion codigo : Items)
            {
                i+=1;
                if (codigo.getId().equals(StrPisos))
                {
                    Items.set(i-1, new Ubicacion(StrPisos, StrPisosName));
                }
            }
        } else if (sTyp.equals("R"))
        {
            // d records the one-based position of the last entry whose id matches, and 0 means
            // nothing matched. Example: with ids [01, 02, 03] and 02 removed, d becomes 2 and
            // index 1 is removed.
            i = 0; d=0;
            for (Ubicacion codigo : Items)
            {
                i+=1;
                if (codigo.getId().equals(StrPisos))
                {
                    Log.e("INDEX", String.valueOf(i));
                    d = i;
                }

            }

            if (d > 0)
            {
                Items.remove(d-1);
            }
        }

        // The adapter is rebuilt from the whole list rather than notified of the single change.
        // The progress dialog dismissed here is never shown in this activity.
        if (Items.size() > 0)
        {
            mPisoAdapter = new PisosAdapter(this,R.layout.pisos, Items);
            mlv.setAdapter(mPisoAdapter);

            progressDialog.dismiss();
        } else
        {
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }
    }

    private void newRetrieveData() {

        // Each value snapshot of the level resets Items, the adapter and both counters, then
        // attaches a new child listener. Its onChildAdded replays every existing child, so the
        // list is rebuilt from scratch on every change.
        Log.e("Here", "aqui");

        mRetrieveListener = dbRef.getReference().child(sCompany).child(level).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.e("ChildCount", String.valueOf(snapshot.getChildrenCount()));

                // lChildren is taken from the value snapshot and compared with the count the child
                // listener builds up.
                lChildren = snapshot.getChildrenCount();
                lChild = 0;

                Items.clear();
                mlv.setAdapter(null);

                // Each call to onDataChange replaces the child listener of the one before, and the
                // new one replays every child through onChildAdded.
                if (mChildListener != null) dbRef.getReference().child(sCompany).child(level).removeEventListener(mChildListener);
                if (lChildren > 0)
                {
                    mChildListener = dbRef.getReference()
                            .child(sCompany)
                            .child(level)
                            .addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                    // Only children that have nested fields are deserialized into
                                    // Ubicacion and counted toward lChild.
                                    if (dataSnapshot.hasChildren()) {
                                        Ubicacion items = dataSnapshot.getValue(Ubicacion.class);

                                        lChild+=1;
                                        Items.add(items);

                                        // Example: with three children, the adapter is set once,
                                        // when the third child arrives, and the progress bar is
                                        // then hidden.
                                        if (lChildren == lChild)
                                        {
                                            mPisoAdapter = new PisosAdapter(FloorActivity.this,R.layout.pisos, Items);
                                            mlv.setAdapter(mPisoAdapter);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                }

                                @Override
                                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                }

                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                                    // A removal is applied to Items through getUpdates, without
                                    // waiting for the value listener to rebuild the list.
                                    getUpdates(dataSnapshot, "R");
                                }

                                @Override
                                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                } else
                {
                    // When the level has no children, no child listener is attached, so the
                    // progress bar is hidden here instead.
                    Toast.makeText(FloorActivity.this, "No hay Ubicaciones creadas, Verifique", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a read failure the progress bar is hidden and the list stays as it was, which
                // after onResume is empty.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(FloorActivity.this, "Hubó un error, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
