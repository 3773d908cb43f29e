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

public class ObtenerDatosTask extends AsyncTask<Void, Void, JSONObject> {
    private Context context;
    private int idFamiliar;  // El ID del familiar que queremos buscar
    private String urlString = "https://escuela.example/Sistema_escolar/QR/obtener_datos.php";

    // Constructor para pasar el contexto y el idFamiliar
    public ObtenerDatosTask(Context context, int idFamiliar) {
        this.context = context;
        this.idFamiliar = idFamiliar;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject responseJson = null;
        try {
            // Construir la URL con el parámetro `id_familiar`
            URL url = new URL(urlString + "?id_familiar=" + idFamiliar);  // Agregar el id_familiar a la URL
            Log.d("ObtenerDatosTask", "URL: " + url.toString());

            // Usar la HttpURLConnection para la conexión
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
            Log.e("ObtenerDatosTask", "Error al obtener datos", e);
        }
        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            try {
                // Verificar si la respuesta contiene el estado de "success"
                String status = result.getString("status");
                if ("success".equals(status)) {
                    // Extraer los datos si la respuesta tiene el formato esperado
                    String nombre = result.getString("nombre");
                    String apellidos = result.getString("apellidos");
                    String grado = result.getString("grado");
                    String grupo = result.getString("grupo");
                    String turno = result.getString("turno");
                    String escuela = result.getString("escuela");
                    // Pasar los datos a DatosActivity
                    Intent intent = new Intent(context, DatosActivity.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("apellidos", apellidos);
                    intent.putExtra("grado", grado);
                    intent.putExtra("grupo", grupo);
                    intent.putExtra("turno", turno);
                    intent.putExtra("escuela", escuela);
                    context.startActivity(intent);
                } else {
                    Log.e("ObtenerDatosTask", "Error: status no es success");
                }
            } catch (JSONException e) {
                Log.e("ObtenerDatosTask", "Error al procesar el JSON", e);
            }
        }
    }
}
