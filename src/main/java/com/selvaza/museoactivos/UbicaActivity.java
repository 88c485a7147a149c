/*
 * Shows the sub-locations stored under one location node and sends a tapped one to the next
 * screen. onCreate reads the location and the optional session extras, then wires the list's taps.
 * It then attaches a database listener that refills Items and rebuilds the adapter on every
 * change. Both click handlers look rows up by position in Items, the same list the adapter shows,
 * and nextScreen picks the target screen and its extras from type.
 */
package com.selvaza.museoactivos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.UbicaAdapter;
import com.selvaza.museoactivos.classes.Sububicacion;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.util.ArrayList;

/**
 * Lists the sub-locations of one location. A tap opens the capture screen, or the session screen
 * in an inventory session; a long press opens the consult screen, or the correction screen.
 */
public class UbicaActivity extends AppCompatActivity {

    TextView mTvUbiName;
    ListView mLv;
    ProgressBar progressBar;
    /**
     * Shared by the database listener, which rebuilds it, and the click handlers, which index it
     * by row position.
     */
    ArrayList<Sububicacion> Items;
    ConfigClass configClass;
    FirebaseDatabase dbRef;
    String sCompany, subLevel, piso, pisoName, jobid, jobtitle, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubica);

        mTvUbiName = findViewById(R.id.tvUbiName);
        mLv = findViewById(R.id.lvUbicaciones);
        progressBar = findViewById(R.id.progressBar);

        configClass = new ConfigClass();
        sCompany = configClass.customer;
        subLevel = configClass.location;
        dbRef = FirebaseDatabase.getInstance();
        Items = new ArrayList<>();

        // FloorActivity sends the location and, in a session, its id, title and type;
        // CaptureActivity returns here with the location only.
        piso = getIntent().getStringExtra("Piso");
        pisoName = getIntent().getStringExtra("PisoName");
        jobid = getIntent().getStringExtra("jobid");
        jobtitle = getIntent().getStringExtra("jobtitle");
        type = getIntent().getStringExtra("type");

        mTvUbiName.setText(pisoName);

        mLv.setOnItemClickListener((parent, view, position, id) ->
                startActivity(nextScreen(Items.get(position), SessionInventarioActivity.class, CaptureActivity.class)));

        mLv.setOnItemLongClickListener((parent, view, position, id) -> {
            startActivity(nextScreen(Items.get(position), CorrectActivity.class, ConsultasActivity.class));
            return true;
        });

        retrieveData();
    }

    /**
     * In an inventory session the session screens get the session's extras; otherwise the capture
     * screens get the sub-location's.
     */
    private Intent nextScreen(Sububicacion sub, Class<?> sessionScreen, Class<?> captureScreen) {
        Intent i;
        // The literal comes first, so a missing type, as when CaptureActivity returns with the
        // location only, falls to the capture branch instead of throwing.
        if ("Inventario".equals(type)) {
            i = new Intent(this, sessionScreen);
            i.putExtra("subUbiName", sub.getSubUbicacion());
            i.putExtra("ubiName", pisoName);
            i.putExtra("tipo", type);
            i.putExtra("name", jobtitle);
            // The session branch passes names and the session's id and title, but no location or
            // sub-location ids.
            i.putExtra("ID", jobid);
        } else {
            i = new Intent(this, captureScreen);
            i.putExtra("subUbiName", sub.getSubUbicacion());
            i.putExtra("ubiID", piso);
            i.putExtra("ubiName", pisoName);
            i.putExtra("subUbiID", sub.getIds());
            // For example, the tests' row with ids S1 and uniqueID PB-S1 under location P1 reaches
            // the capture screen with subUbiID S1, subUbiUnique PB-S1 and ubiID P1.
            i.putExtra("subUbiUnique", sub.getUniqueID());
        }
        return i;
    }

    private void retrieveData() {
        progressBar.setVisibility(View.VISIBLE);
        // The listener stays attached, so the list follows every change under this location.
        dbRef.getReference().child(sCompany).child(subLevel).child(piso).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener runs again on every change, so the old rows are cleared first;
                // otherwise each update would append duplicates.
                Items.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Only children that are nodes become Sububicacion objects; plain values
                    // stored beside them under the location are skipped.
                    if (ds.hasChildren()) {
                        Items.add(ds.getValue(Sububicacion.class));
                    }
                }
                mLv.setAdapter(new UbicaAdapter(UbicaActivity.this, R.layout.ubicaciones, Items));
                // INVISIBLE, not GONE, so the bar keeps its place in the layout.
                progressBar.setVisibility(View.INVISIBLE);

                // This runs on every update, so the toast appears again whenever the location's
                // last sub-location is removed.
                if (Items.isEmpty()) {
                    Toast.makeText(UbicaActivity.this, "No hay Sub-ubicaciones creadas, Verifique", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
