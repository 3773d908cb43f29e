package com.galnotix.escolar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtenerNombreYRegistrosTask extends AsyncTask<Void, Void, JSONObject> {
    private Context context;
    private int idFamiliar;

    // URL del servidor PHP
    private String urlString = "https://escuela.example/Sistema_escolar/QR/obtener_entradas_salidas.php";

    // Constructor para pasar el contexto y el idFamiliar
    public ObtenerNombreYRegistrosTask(Context context, int idFamiliar) {
        this.context = context;
        this.idFamiliar = idFamiliar;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject responseJson = null;
        try {
            // Construir la URL con el parámetro `id_familiar`
            URL url = new URL(urlString + "?id_familiar=" + idFamiliar);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");  // Método HTTP para obtener datos

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();

            // Convertir la respuesta en un objeto JSONObject
            responseJson = new JSONObject(result.toString());
        } catch (Exception e) {
            Log.e("ObtenerNombreYRegistros", "Error al obtener registros", e);
        }
        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            // Crear un Intent para abrir la Activity de registros
            Intent intent = new Intent(context, RegistrosActivity.class);

            try {
                // Pasar los datos obtenidos a la Activity
                intent.putExtra("nombre_alumno", result.getString("nombre_nino"));
                intent.putExtra("registros", result.getJSONArray("registros").toString());
            } catch (JSONException e) {
                Log.e("ObtenerNombreYRegistros", "Error al procesar el JSON", e);
            }

            // Iniciar la Activity
            context.startActivity(intent);
        }
    }
}
