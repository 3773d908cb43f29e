/*
 * Login screen that takes an email and a token, requires the terms checkbox, and checks the pair
 * against a remote endpoint before opening MenuActivity. Session data is kept in the private
 * "loginPrefs" SharedPreferences under correo, token, user_name and id_familiar. onCreate first
 * restores the fields from there and goes straight to the menu when correo, token and a non -1
 * id_familiar are all present. Otherwise the button saves the typed values and
 * VerificarUsuarioTask posts them as JSON; on success it saves the returned user_name and
 * id_familiar, starts the notification service and finishes.
 */
package com.galnotix.escolar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private EditText edtCorreo, edtToken;
    private AnimationDrawable animationDrawable;
    private CheckBox checAcuerdo;
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * -1 means no family id is known; loadSession and a successful verification set it, and
     * saveSession writes it.
     */
    private int idFamiliar = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        edtCorreo = findViewById(R.id.edtCorreo);
        edtToken = findViewById(R.id.edtToken);

        CheckBox checAcuerdo = findViewById(R.id.checkAcuerdos);
        SpannableString checkBoxText = new SpannableString("Aceptar Políticas de privacidad y términos");

        // start is the offset of the link phrase in the label and end adds the phrase's length, so
        // only that phrase is underlined and clickable.
        int start = checkBoxText.toString().indexOf("privacidad y términos");
        int end = start + "privacidad y términos".length();

        checkBoxText.setSpan(new UnderlineSpan(), start, end, 0);
        checkBoxText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebViewModal();
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        checAcuerdo.setText(checkBoxText);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the phrase
        // would only be styled.
        checAcuerdo.setMovementMethod(LinkMovementMethod.getInstance());

        // Cargar la sesión guardada
        loadSession();

        // Verificar si ya existe una sesión activa
        if (sessionExists()) {
            // Reached only when sessionExists finds all three stored values; they go to the menu
            // as extras, and finish keeps back navigation from returning to this screen.
            Intent intent = new Intent(this, MenuActivity.class);
            intent.putExtra("correo", getSavedCorreo());
            intent.putExtra("user_name", getSavedUserName());
            intent.putExtra("id_familiar", getSavedIdFamiliar()); // Usar el id_familiar guardado
            startActivity(intent);
            finish();
        }

        Button btnVerificar = findViewById(R.id.btnVerificar);
        btnVerificar.setOnClickListener(view -> {
            // Verification starts only once the agreement box is checked.
            if (!checAcuerdo.isChecked()) {
                mostrarError("Debes aceptar los acuerdos de privacidad y términos para continuar.");
                return;
            }
            // Saves the trimmed credentials with an empty user name and the current idFamiliar
            // before the request; the success path saves again with the user name returned by the
            // server.
            saveSession(edtCorreo.getText().toString().trim(), edtToken.getText().toString().trim(), "");
            new VerificarUsuarioTask().execute(edtCorreo.getText().toString().trim(), edtToken.getText().toString().trim());
        });
    }

    private void showWebViewModal() {
        WebView webView = new WebView(this);
        webView.loadUrl("https://escolar.example/politica_privacidad_sistema_escolar.php");
        webView.getSettings().setJavaScriptEnabled(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Política de Privacidad y Términos");
        builder.setView(webView);
        builder.setPositiveButton("Cerrar", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void mostrarError(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null message falls back to a generic text.
        builder.setMessage(mensaje != null ? mensaje : "Error desconocido. Intente nuevamente.")
                .setTitle("Error")
                .setPositiveButton("OK", (dialog, id) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean sessionExists() {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        String correo = preferences.getString("correo", "");
        String token = preferences.getString("token", "");
        int idFamiliar = preferences.getInt("id_familiar", -1); // Verificar id_familiar
        // A session counts only when email and token are non-empty and id_familiar holds something
        // other than the -1 default.
        return !correo.isEmpty() && !token.isEmpty() && idFamiliar != -1;
    }

    private String getSavedCorreo() {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        return preferences.getString("correo", "");
    }

    private String getSavedUserName() {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        return preferences.getString("user_name", "");
    }

    private int getSavedIdFamiliar() {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        return preferences.getInt("id_familiar", -1);
    }

    /**
     * id_familiar comes from the field, not from a parameter, so this writes whatever loadSession
     * or the last successful verification left there; apply writes asynchronously.
     */
    private void saveSession(String correo, String token, String userName) {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("correo", correo);
        editor.putString("token", token);
        editor.putString("user_name", userName);  // Guardar user_name aquí
        editor.putInt("id_familiar", idFamiliar); // Guardar id_familiar
        editor.apply();
    }

    /**
     * Must run after edtCorreo and edtToken are looked up; it prefills only non-empty values and
     * always sets the idFamiliar field.
     */
    private void loadSession() {
        SharedPreferences preferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        String correo = preferences.getString("correo", "");
        String token = preferences.getString("token", "");
        idFamiliar = preferences.getInt("id_familiar", -1); // Cargar id_familiar guardado

        if (!correo.isEmpty()) {
            edtCorreo.setText(correo);
        }
        if (!token.isEmpty()) {
            edtToken.setText(token);
        }
    }

    /**
     * Runs the login request off the main thread; doInBackground returns "success" or "error" and
     * leaves userName, idFamiliar or errorMessage for onPostExecute to read.
     */
    private class VerificarUsuarioTask extends AsyncTask<String, Void, String> {
        private String userName;
        private String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            String correo = params[0];
            String token = params[1];
            String urlVerificacion = "https://escolar.example/Sistema_escolar/QR/logueo_app.php";

            try {
                URL url = new URL(urlVerificacion);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("correo", correo);
                jsonParam.put("token", token);

                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();
                os.close();

                // Only HTTP 200 has its body read; any other code becomes a message such as "Error
                // en el servidor: Código 500".
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so the body is joined into one line before
                        // JSON parsing.
                        result.append(line);
                    }
                    reader.close();

                    JSONObject jsonResponse = new JSONObject(result.toString());
                    // Success requires status to equal "success" exactly, plus user_name and
                    // id_familiar; if either is missing, the exception lands in the generic catch
                    // below.
                    if (jsonResponse.getString("status").equals("success")) {
                        userName = jsonResponse.getString("user_name");
                        // Sets the activity's field from the background thread; onPostExecute
                        // reads it after the task has finished.
                        idFamiliar = jsonResponse.getInt("id_familiar");
                        return "success";
                    } else {
                        errorMessage = jsonResponse.optString("message", "Error desconocido");
                        return "error";
                    }
                } else {
                    errorMessage = "Error en el servidor: Código " + responseCode;
                    return "error";
                }
            } catch (IOException e) {
                errorMessage = "Error de conexión: " + e.getMessage();
                e.printStackTrace();
                return "error";
            } catch (Exception e) {
                errorMessage = "Error al procesar la respuesta: " + e.getMessage();
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if ("success".equals(result)) {
                // Trimmed, as in the request that the server verified.
                String correo = edtCorreo.getText().toString().trim();
                // The user name and id passed on come from the server's response, not from the
                // stored session.
                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                intent.putExtra("correo", correo);
                intent.putExtra("user_name", userName);
                intent.putExtra("id_familiar", idFamiliar);
                startActivity(intent);

                // Guardar la sesión
                saveSession(correo, edtToken.getText().toString().trim(), userName);

                // Inicia el servicio de notificaciones
                Intent serviceIntent = new Intent(MainActivity.this, NotificationPollingService.class);
                // This start passes no id_familiar extra, whereas MenuActivity's start of the same
                // service does.
                startService(serviceIntent);

                finish();
            } else {
                mostrarError(errorMessage);
            }
        }
    }
}
