/*
 * Signs a user in with email and password through FirebaseAuth when the button is tapped. Empty
 * fields stop the attempt before any call is made. Otherwise the call runs asynchronously: success
 * opens MenuActivity and closes this screen, and failure shows the error message in a long toast.
 */
package com.selvaza.museoactivos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The start: the sign-in screen. A signed-in user goes on to the menu, which signs out back here.
 */
public class MainActivity extends AppCompatActivity {

    EditText mEtEmail, mEtPassword;
    Button mBtLogin;
    FirebaseAuth myAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myAuth = FirebaseAuth.getInstance();

        mEtEmail = findViewById(R.id.etEmail);
        mEtPassword = findViewById(R.id.etPassword);
        mBtLogin = findViewById(R.id.btLogin);

        mBtLogin.setOnClickListener(view -> signIn());
    }

    private void signIn() {
        String email = mEtEmail.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces stay part of it.
        String password = mEtPassword.getText().toString();

        // Both fields are required; nothing is sent while either is empty.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            // Each empty field gets its own mark, so both can be marked at once.
            if (TextUtils.isEmpty(email)) mEtEmail.setError("Obligatorio");
            if (TextUtils.isEmpty(password)) mEtPassword.setError("Obligatorio");
            Toast.makeText(this, "Debe ingresar su correo y contraseña", Toast.LENGTH_SHORT).show();
            return;
        }

        myAuth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(authResult -> {
                    startActivity(new Intent(MainActivity.this, MenuActivity.class));
                    // Finishing here takes the sign-in screen off the back stack, so Back from the
                    // menu does not return to it.
                    finish();
                })
                .addOnFailureListener(e -> Toast.makeText(MainActivity.this, "Error al iniciar sesión: " + e.getMessage(), Toast.LENGTH_LONG).show());
    }
}
