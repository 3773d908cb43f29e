/*
 * Marks a school notification as updated on the server, then dismisses it from the status bar.
 * doInBackground sends a GET request carrying the id and turns the HTTP status into a success
 * flag. onPostExecute then runs on the main thread: on success it cancels the local notification,
 * and otherwise it only logs. The one int id is used both as the server query value and as the
 * local notification id.
 */
package com.galnotix.escolar;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class ActualizarNotificacionTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int idNotificacion;

    public ActualizarNotificacionTask(Context context, int idNotificacion) {
        this.context = context;
        this.idNotificacion = idNotificacion;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isSuccess = false;
        String urlUpdate = "https://school-portal.example/Sistema_escolar/QR/update_notificacion.php?id_notificacion=" + idNotificacion;

        try {
            // Crear la conexión HTTP
            URL url = new URL(urlUpdate);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the status code is read, never the body, so the connection is closed right
            // after getResponseCode().
            connection.setRequestMethod("GET");

            // Obtener la respuesta
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Only 200 counts as success; for example, 204 or 500 leaves isSuccess false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isSuccess = true; // Si la respuesta es OK, la notificación se actualizó
            }

        } catch (Exception e) {
            // Any exception, such as a network failure, leaves isSuccess false, so onPostExecute
            // logs the failure branch.
            Log.e("ActualizarNotificacion", "Error al actualizar la notificación", e);
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // success is never null because doInBackground returns a boxed primitive.
        if (success) {
            // Notificación actualizada correctamente
            Log.i("ActualizarNotificacion", "Notificación actualizada correctamente.");

            // Cerrar la notificación de la barra de estado
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Cancels only a notification posted under this same int id; one posted under
                // another id stays visible.
                notificationManager.cancel(idNotificacion); // Cerrar notificación
            }
        } else {
            Log.e("ActualizarNotificacion", "No se pudo actualizar la notificación.");
        }
    }
}
