/*
 * Lets the user drill down through three levels read from Firebase Realtime Database (classes,
 * then the subclasses of a class, then the articles of a class and subclass) and returns the
 * chosen article to the caller. Each retrieve method swaps the single child listener held in mRef
 * and mListener. Each added child is parsed by the matching get method, which appends rows to that
 * level's list and rebuilds the ListView adapter. caso records the level on screen and picks how a
 * row click and the back button behave. Tapping an article finishes with result code 1 and its
 * class, subclass, code, name and price as extras.
 */
package com.selvaza.museoactivos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selvaza.museoactivos.adapters.ArticuloAdapter;
import com.selvaza.museoactivos.adapters.SubClaseAdapter;
import com.selvaza.museoactivos.classes.ArticuloClass;
import com.selvaza.museoactivos.classes.SubClaseClass;

import java.util.ArrayList;

public class ClasesActivity extends AppCompatActivity {
    TextView mTvClass,mTvCodigo,mTvNombre,mTvPrecio,mTvSubClass;
    ListView mLv;
    // 0 = clases, 1 = subclases, 2 = articulos
    Integer caso;
    FirebaseDatabase dbRef;
    /**
     * Row lists for the three levels; each is cleared before its level reloads and filled by the
     * matching get method.
     */
    ArrayList<String> Items;
    ArrayList<ArticuloClass> ArtItems;
    ArrayList<SubClaseClass> subItems;
    ArrayAdapter mClassList;
    SubClaseAdapter mSubAdapter;
    ArticuloAdapter mArtAdapter;
    /**
     * Shared scratch fields: the get methods overwrite them while parsing, and the click handler
     * overwrites them from the clicked row.
     */
    String StrClase,StrSubClase,StrCodigo,StrNombre,StrPrecio,StrClases;
    // The one child listener of the level being loaded or shown, and the node it listens to.
    DatabaseReference mRef;
    ChildEventListener mListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clases);
        // Starts at the class level; caso is 0 here, so the class list always loads below.
        caso = 0;

        Items = new ArrayList<>();
        subItems = new ArrayList<>();
        ArtItems = new ArrayList<>();
        mLv = findViewById(R.id.lvLclases);

        try {
            dbRef = FirebaseDatabase.getInstance();
            // keepSynced keeps each tree's local copy synced even while no listener is attached to
            // it.
            dbRef.getReference("clases").keepSynced(true);
            dbRef.getReference("subclases").keepSynced(true);
            dbRef.getReference("articulos").keepSynced(true);
        } catch (Exception e){
            // A failure here is only logged, and dbRef is then left null.
            e.printStackTrace();
        }
       if (caso.equals(0)){
           Items.clear();
           retrieveData();
        }

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicks load the next level, and caso follows once its rows are shown; the level
                // decides how the clicked row is read.
                if (caso.equals(0)){
                    // At the class level the adapter's items are plain strings, so the row's
                    // toString is the class name, used as the key under subclasses.
                    StrClase = mLv.getItemAtPosition(position).toString();
                    subItems.clear();
                    if (!StrClase.equals("")){
                        retrieveSubs(StrClase);
                    }
                } else if (caso.equals(1)) {
                    // Subclass rows are read back from the row's own TextViews rather than from
                    // subItems.
                    mTvClass = view.findViewById(R.id.tvLClase);
                    mTvSubClass = view.findViewById(R.id.tvLSubclase);
                    StrClase = mTvClass.getText().toString();
                    StrSubClase = mTvSubClass.getText().toString();
                    ArtItems.clear();

                    if (!ArtItems.equals("")){
                        retrieveArts(StrClase,StrSubClase);
                        }

                } else if (caso.equals(2)) {
                    mTvCodigo = view.findViewById(R.id.tvMCodigo);
                    mTvNombre = view.findViewById(R.id.tvMNombre);
                    mTvPrecio = view.findViewById(R.id.tvMPrecio);
                    StrCodigo = mTvCodigo.getText().toString();
                    StrNombre = mTvNombre.getText().toString();
                    StrPrecio = mTvPrecio.getText().toString();
                    // Level 2 ends the drill-down: the article fields from the row, plus the class
                    // and subclass remembered from earlier clicks, go back to the caller under
                    // result code 1.
                    Intent intent = new Intent();
                    intent.putExtra("RClass", StrClase);
                    intent.putExtra("RSubClass", StrSubClase);
                    intent.putExtra("RCodigo", StrCodigo);
                    intent.putExtra("RNombre", StrNombre);
                    intent.putExtra("RPrecio", StrPrecio);
                    setResult(1,intent);
                    finish();
                }

            }
        });

    }

    private void retrieveData() {
        // Each level's listener replaces the last one, so only the level being loaded or shown
        // fills the list.
        stopListening();
        mRef = dbRef.getReference().child("clases");
        mListener = mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                getUpdates(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed class clears the list and re-registers the listener, which replays
                // every existing child through onChildAdded to rebuild it.
                Items.clear();
                retrieveData();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getUpdates(DataSnapshot ds) {
        // Worked example: a class node with children a, b, c adds only b's value, since only the
        // second child (cont == 2) sets grab; a node with fewer than two children adds nothing.
        Integer cont = 0;
        Boolean grab = false;
        for (DataSnapshot data : ds.getChildren()) {
            try {
                cont =  cont + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cont == 2) {
                StrClases = (String) data.getValue();
                grab = true;
            }
            if (grab == true) {
                Items.add(StrClases);
                grab = false;
            }
        }

        // Each added child rebuilds the adapter over the shared list; a changed child reloads the
        // whole list.
        if (Items.size() > 0) {
            mClassList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Items);
            mLv.setAdapter(mClassList);
        }
        else {
            // The toast shows on an added child only when the list is still empty after parsing
            // it.
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }

    }

    private void retrieveSubs(String Sclases) {
        stopListening();
        // Subclasses are keyed under the class name, so the name passed in must match a child key
        // of subclasses.
        mRef = dbRef.getReference().child("subclases").child(Sclases);
        mListener = mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                getSubs(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                subItems.clear();
                retrieveSubs(Sclases);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getSubs(DataSnapshot ds) {
        // Each subclass node yields one row from its second child (the class) and fourth child
        // (the subclass); the row is added when the fourth child is reached, so a node with three
        // children adds nothing.
        Integer cont = 0;
        Boolean grab = false;
        for (DataSnapshot data : ds.getChildren()) {
            try {
                cont =  cont + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (cont == 2) {
                StrClases = (String) data.getValue();
                grab = false;
            }

            if (cont == 4) {
                StrSubClase = (String) data.getValue();
                grab = true;
            }

            if (grab == true) {
                subItems.add(new SubClaseClass(StrClases, StrSubClase));
                grab = false;
            }
        }

        if (subItems.size() > 0) {
            mSubAdapter = new SubClaseAdapter(this, R.layout.subclase_list, subItems);
            mLv.setAdapter(mSubAdapter);
            // caso moves to 1 only after a subclass row exists, so a class with no subclasses
            // leaves the class list and its click handling in place.
            caso = 1;
        }
        else {
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }

    }

    private void retrieveArts(String Sclases, String SSubs) {
        stopListening();
        // Articles sit two keys deep, under the class and then the subclass.
        mRef = dbRef.getReference().child("articulos").child(Sclases).child(SSubs);
        mListener = mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                getArts(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                ArtItems.clear();
                retrieveArts(Sclases, SSubs);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getArts(DataSnapshot ds) {
        // Reads the third, fifth and sixth children as code, name and price; the row is added on
        // the sixth, so children one, two and four, and any past six, are ignored.
        Integer cont = 0;
        Boolean grab = false;
        for (DataSnapshot data : ds.getChildren()) {
            try {
                cont =  cont + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (cont == 3) {
                StrCodigo = (String) data.getValue();
                grab = false;
            }
            if (cont == 5) {
                StrNombre = (String) data.getValue();
                grab = false;
            }
            if (cont == 6) {
                StrPrecio = (String) data.getValue();
                grab = true;
            }


            if (grab == true) {
                ArtItems.add(new ArticuloClass(StrCodigo, StrNombre, StrPrecio));
                grab = false;
            }
        }

        if (ArtItems.size() > 0) {
            mArtAdapter = new ArticuloAdapter(this, R.layout.articulo_list, ArtItems);
            mLv.setAdapter(mArtAdapter);
            // As with subclasses, caso only advances once at least one article row is shown.
            caso = 2;
        }
        else {
            Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onBackPressed() {
        // Back walks up one level: from classes it finishes with result 1 and no extras; otherwise
        // it reloads the parent level.
        if (caso.equals(0)){
            Intent y = new Intent();
            setResult(1, y);
            finish();
        } else if (caso.equals(1)) {
            // caso is lowered here, before the parent's rows arrive, unlike forward moves, where
            // the get method raises it.
            caso = 0;
            Items.clear();
            retrieveData();
        } else if (caso.equals(2)) {
            caso = 1;
            subItems.clear();
            // StrClase still holds the class picked at level 0 or read from the last clicked
            // subclass row, so that class's subclasses reload.
            retrieveSubs(StrClase);
            
        }

    }

    /**
     * mRef is always assigned together with mListener, so it is non-null whenever a listener is
     * set.
     */
    private void stopListening() {
        if (mListener != null) {
            mRef.removeEventListener(mListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching on destroy stops database callbacks from rebuilding this activity's list after
        // it is gone.
        stopListening();
    }
}
