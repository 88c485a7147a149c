package com.selvaza.museoactivos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Reads an asset's code and returns it to the caller as the extra "Codigo" with RESULT_OK. The
 * code arrives as text: typed, or from a scanner that types it and ends with Enter. Back returns
 * no data.
 */
public class CodigoActivity extends AppCompatActivity {

    EditText mEtCodigo;
    Button mBtAceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo);

        mEtCodigo = findViewById(R.id.etCodigo);
        mBtAceptar = findViewById(R.id.btAceptar);

        mBtAceptar.setOnClickListener(view -> devolverCodigo());

        // Scanners that type the code end with Enter. Acting only on ACTION_DOWN sends the code
        // once per key press, because the listener also receives the key's ACTION_UP. Returning
        // true consumes the key, so Enter adds no new line to the field.
        mEtCodigo.setOnKeyListener((view, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                devolverCodigo();
                return true;
            }
            return false;
        });
    }

    private void devolverCodigo() {
        // A code of only spaces counts as empty, and surrounding spaces never reach the caller.
        String codigo = mEtCodigo.getText().toString().trim();
        if (TextUtils.isEmpty(codigo)) {
            mEtCodigo.setError("Obligatorio");
            Toast.makeText(this, "Debe ingresar el código del activo", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("Codigo", codigo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
