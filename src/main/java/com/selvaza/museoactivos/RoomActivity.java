/*
 * Shows the floor and section passed in, lists four fixed operating room names, and opens
 * CaptureActivity for the tapped room with floor, section and room name.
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

import java.util.ArrayList;

public class RoomActivity extends AppCompatActivity {

    TextView mtxtPiso, mTxtSecc;
    ListView mlv3;
    ArrayAdapter<String> arrayAdapter;
    ArrayList<String> listArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        mtxtPiso = findViewById(R.id.txtPiso);
        mTxtSecc = findViewById(R.id.txtSeccion);
        // getExtras() returns null when the activity starts without extras, and then this line
        // throws.
        mtxtPiso.setText(getIntent().getExtras().getString("Piso"));
        mTxtSecc.setText(getIntent().getExtras().getString("Seccion"));

        mlv3 = findViewById(R.id.lv3);
        listArray = new ArrayList<>();

        // The rooms are hard-coded. The click handler uses the tapped position to index this list
        // directly.
        listArray.add("Quirofano 1");
        listArray.add("Quirofano 2");
        listArray.add("Quirofano 3");
        listArray.add("Quirofano 4");

        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listArray);
        mlv3.setAdapter(arrayAdapter);
        mlv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(),listArray.get(position), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(RoomActivity.this, CaptureActivity.class);
                // getText() returns a CharSequence, so the floor and section extras are stored as
                // CharSequence, while Room is stored as a String.
                intent.putExtra("Piso", mtxtPiso.getText());
                intent.putExtra("Seccion", mTxtSecc.getText());
                intent.putExtra("Room", listArray.get(position));
                startActivity(intent);

            }
        });


    }
}
