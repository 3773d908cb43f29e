/*
 * Keeps a foreground service that starts an ObtenerNotificacionesTask every 5 seconds for the
 * family id stored under "id_familiar" in the "loginPrefs" preferences. One Runnable on a static
 * Handler reposts itself, and each tick re-reads the id, cancels the previous task's own 15-second
 * chain and starts a new task. Polling ends when the id reads -1, in onDestroy, or through the
 * static stopPolling(Context).
 */
package com.galnotix.escolar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class NotificationPollingService extends Service {

    private static final long POLLING_INTERVAL = 5000;
    private static Handler handler = new Handler();
    /**
     * Static, like the Handler, so stopPolling(Context) can remove it without an instance.
     */
    private static Runnable pollingRunnable;
    private int idFamiliar;
    private ObtenerNotificacionesTask tarea;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = createNotification();
        // Called before the id check, so the service is already foreground when it stops itself on
        // a missing id.
        startForeground(1, notification);

        // Obtener el id_familiar desde SharedPreferences
        idFamiliar = getIdFamiliar();

        // Si no se obtiene el idFamiliar correctamente, detener el servicio
        if (idFamiliar == -1) {
            stopSelf();
            return;
        }

        startPolling();
    }

    private void startPolling() {
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // Si el idFamiliar es inválido, detener el polling
                idFamiliar = getIdFamiliar();
                if (idFamiliar == -1) {
                    stopPolling();
                    stopSelf();
                    return;
                }

                // Lógica del polling
                // The previous task stops repeating itself, so only this loop keeps polling.
                if (tarea != null) {
                    tarea.cancelPolling();
                }
                tarea = new ObtenerNotificacionesTask(NotificationPollingService.this, idFamiliar);
                tarea.execute();
                handler.postDelayed(this, POLLING_INTERVAL);
            }
        };
        // The first tick runs 5000 ms after this call, not immediately.
        handler.postDelayed(pollingRunnable, POLLING_INTERVAL);
    }

    private int getIdFamiliar() {
        SharedPreferences sharedPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        return sharedPreferences.getInt("id_familiar", -1); // -1 es el valor predeterminado si no se encuentra
    }

    private void stopPolling() {
        if (handler != null && pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable);
        }
        if (tarea != null) {
            // Cancelling also clears the Handler that the task's chain shares, so no delayed
            // successor starts later.
            tarea.cancelPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service is only started and stopped.
        return null;
    }

    private Notification createNotification() {
        String channelId = "notificaciones_channel";
        String channelName = "Servicio de Notificaciones";
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id and uses the priority set below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle("Servicio activo")
                .setContentText("El servicio de notificaciones está en ejecución.")
                .setSmallIcon(R.drawable.logo)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }
    public static void stopPolling(Context context) {

        // Detener el servicio
        Intent serviceIntent = new Intent(context, NotificationPollingService.class);
        context.stopService(serviceIntent);
        // If the service was running, stopService also triggers onDestroy, which cancels the
        // current task; this removal acts on the static fields directly in either case.
        if (handler != null && pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable);
        }
    }
}
