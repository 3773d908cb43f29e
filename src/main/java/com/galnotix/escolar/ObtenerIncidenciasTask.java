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

public class ObtenerIncidenciasTask extends AsyncTask<Void, Void, JSONObject> {
    private Context context;
    private int idFamiliar;  // El ID del familiar para obtener las incidencias

    private String urlString = "https://escuela.example/Sistema_escolar/QR/obtener_incidencias.php";

    // Constructor para pasar el contexto y el idFamiliar
    public ObtenerIncidenciasTask(Context context, int idFamiliar) {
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

            // Imprimir la respuesta en los logs para ver la respuesta del servidor
            Log.d("ObtenerIncidencias", "Respuesta de la API: " + result.toString());

            // Convertir la respuesta en un objeto JSONObject
            responseJson = new JSONObject(result.toString());
        } catch (Exception e) {
            Log.e("ObtenerIncidencias", "Error al obtener las incidencias", e);
        }
        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            // Crear un Intent para abrir la Activity de Incidencias
            Intent intent = new Intent(context, IncidenciasActivity.class);

            try {
                // Pasar los datos obtenidos a la Activity
                intent.putExtra("incidencias", result.getJSONArray("incidencias").toString());
            } catch (JSONException e) {
                Log.e("ObtenerIncidenciasTask", "Error al procesar el JSON", e);
            }

            // Iniciar la Activity
            context.startActivity(intent);
        }
    }
}
