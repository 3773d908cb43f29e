/*
 * Takes a broadcast carrying a notification id and starts ActualizarNotificacionTask with that id;
 * a broadcast without the id is only logged.
 */
package com.galnotix.escolar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UpdateNotificationReceiver", "onReceive: Notificación recibida");
        // -1 marks a missing extra, so a real id of -1 would also be skipped.
        int idNotificacion = intent.getIntExtra("id_notificacion", -1); // -1 como valor por defecto
        if (idNotificacion != -1) {
            Log.d("UpdateNotificationReceiver", "ID de notificación: " + idNotificacion);
            // Each broadcast gets its own new task.
            new ActualizarNotificacionTask(context, idNotificacion).execute();
        } else {
            Log.e("UpdateNotificationReceiver", "No se proporcionó id_notificacion.");
        }
    }
}
