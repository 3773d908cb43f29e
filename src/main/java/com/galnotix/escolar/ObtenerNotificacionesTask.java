/*
 * Fetches pending notifications for one family id with a GET request, shows each one through
 * NotificationHelper, then schedules a successor task 15 seconds later. Successors take this
 * task's Handler and AtomicBoolean, so the chain shares one flag and one queue of pending posts,
 * and cancelPolling on any member stops all of it. The Handler is created with the object, so
 * tasks must be constructed on a thread with a Looper.
 */
package com.galnotix.escolar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtenerNotificacionesTask extends AsyncTask<Void, Void, JSONArray> {
    private Context context;
    private int idFamiliar;
    // Shared with the tasks that the polling starts, so cancelPolling reaches them too.
    private Handler handler = new Handler();
    /**
     * Only ever set to false, never back to true, so a cancelled chain needs a new task to
     * restart.
     */
    private AtomicBoolean isPollingActive = new AtomicBoolean(true);

    public ObtenerNotificacionesTask(Context context, int idFamiliar) {
        // The chain can outlive the Service that made the first task, so only the application
        // context is kept.
        this.context = context.getApplicationContext(); // Usar el contexto de la aplicación
        this.idFamiliar = idFamiliar;
    }

    @Override
    protected JSONArray doInBackground(Void... voids) {
        // If the chain was cancelled before this step runs, no request is made.
        if (isPollingActive.get()) {
            return obtenerNotificaciones();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray notificaciones) {
        // Null comes from cancellation, a network or parse error, or a status other than
        // "success"; nothing is shown, yet the chain still reschedules while the flag is true.
        if (notificaciones != null) {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            for (int i = 0; i < notificaciones.length(); i++) {
                // The try is per entry, so an entry missing a field is logged and skipped while
                // the others are still shown.
                try {
                    JSONObject notificacion = notificaciones.getJSONObject(i);
                    String tipo = notificacion.getString("tipo");
                    String mensaje = notificacion.getString("mensaje");
                    int idNotificacion = notificacion.getInt("id_notificacion");

                    // Mostrar cada notificación con su ID
                    notificationHelper.showNotification(tipo, mensaje, idNotificacion);
                } catch (Exception e) {
                    Log.e("NotificacionError", "Error al procesar la notificación", e);
                }
            }
        }

        // Reiniciar el proceso si el polling está activo
        if (isPollingActive.get()) {
            iniciarPolling();
        }
    }

    private JSONArray obtenerNotificaciones() {
        String urlNotificaciones = "https://escuela.example/Sistema_escolar/QR/notificaciones.php?id_familiar=" + idFamiliar;
        JSONArray notificaciones = null;

        try {
            URL url = new URL(urlNotificaciones);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            // Procesar la respuesta JSON
            JSONObject jsonResponse = new JSONObject(result.toString());
            // A missing "status" throws and is caught, and a different status leaves the result
            // null.
            if (jsonResponse.getString("status").equals("success")) {
                notificaciones = jsonResponse.getJSONArray("notificaciones");
            }
        } catch (Exception e) {
            Log.e("ObtenerNotificaciones", "Error al obtener notificaciones", e);
        }
        return notificaciones;
    }

    // Iniciar el polling con un retraso usando un Handler
    public void iniciarPolling() {
        handler.postDelayed(() -> {
            if (isPollingActive.get()) {
                ObtenerNotificacionesTask siguiente = new ObtenerNotificacionesTask(context, idFamiliar);
                // Replacing the successor's fresh Handler and flag is what ties it to the chain
                // that cancelPolling clears.
                siguiente.handler = handler;
                siguiente.isPollingActive = isPollingActive;
                siguiente.execute();
            }
        }, 15000); // Retraso de 15 segundos
    }

    // Cancelar el polling de forma segura
    public void cancelPolling() {
        // The flag goes first so a task already running will not post a successor; then every
        // pending post on this Handler is dropped.
        isPollingActive.set(false);
        handler.removeCallbacksAndMessages(null); // Eliminar todas las actualizaciones pendientes
    }
}
