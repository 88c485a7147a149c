package com.selvaza.museoactivos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.helpers.ConfigClass;

/**
 * Shows one captured asset's record from datos/<tipo>; "Editar" opens the capture screen on it.
 */
public class DetailsActivity extends AppCompatActivity {

    // The record's children shown, in this order, with their labels.
    static final String[] CAMPOS = {"codigo", "descripcion", "nombre", "estado", "porcentaje", "cantidad",
            "ubicacion", "subUbicacion", "fechaRegistro", "usuario"};
    /**
     * ETIQUETAS[i] labels CAMPOS[i]. Both arrays must keep the same length and order, or the loop
     * in onDataChange mislabels fields or runs past ETIQUETAS.
     */
    static final String[] ETIQUETAS = {"Código", "Descripción", "Nombre", "Estado", "Porcentaje", "Cantidad",
            "Ubicación", "Sub-ubicación", "Fecha de registro", "Usuario"};

    TextView mTvDetalles;
    Button mBtEditar;
    String codigo, tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        mTvDetalles = findViewById(R.id.tvDetalles);
        mBtEditar = findViewById(R.id.btEditar);

        // This code is both the query value below and the DetailsCod handed to the capture screen.
        codigo = getIntent().getStringExtra("ConSelID");
        tipo = getIntent().getStringExtra("tipo");

        // The capture screen goes into its edit mode with DetailsCod, on the same node, and keeps
        // the sub-location it was opened from.
        mBtEditar.setOnClickListener(view -> {
            Intent intent = new Intent(DetailsActivity.this, CaptureActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("DetailsCod", codigo);
            startActivity(intent);
            finish();
        });

        // The query matches on the child "codigo", so every record of datos/<tipo> with this code
        // comes back. It is read once, and later changes to the record are not shown.
        FirebaseDatabase.getInstance().getReference().child(new ConfigClass().customer).child("datos").child(tipo)
                .orderByChild("codigo").equalTo(codigo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.hasChildren()) {
                    Toast.makeText(DetailsActivity.this, "No se encontró el activo: " + codigo, Toast.LENGTH_LONG).show();
                    return;
                }
                // With several records of the same code the last one is shown, the one the
                // capture screen edits.
                StringBuilder detalles = new StringBuilder();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Clearing the text for each record is what leaves only the last one when
                    // several match.
                    detalles.setLength(0);
                    for (int i = 0; i < CAMPOS.length; i++) {
                        Object valor = ds.child(CAMPOS[i]).getValue();
                        // A missing child shows as its label with nothing after it, not as "null".
                        detalles.append(ETIQUETAS[i]).append(": ").append(valor == null ? "" : valor).append('\n');
                    }
                }
                // trim drops the new line after the last field.
                mTvDetalles.setText(detalles.toString().trim());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
