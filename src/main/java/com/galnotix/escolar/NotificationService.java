package com.galnotix.escolar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class NotificationService extends Service {
    private static final String CHANNEL_ID = "notificaciones_channel"; // ID del canal de notificaciones
    private NotificationManager notificationManager;
    private int idFamiliar;
    private Handler handler = new Handler();
    private Runnable runnable;
    private ObtenerNotificacionesTask tarea;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Crear el canal para notificaciones
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Canal de Notificaciones", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recibir el idFamiliar desde la actividad (el Intent es null si el sistema reinicia el servicio)
        idFamiliar = intent != null ? intent.getIntExtra("id_familiar", -1) : -1;

        // Notificación foreground para mantener el servicio activo
        startForeground(1, createNotification("Servicio activo", "Esperando notificaciones nuevas."));

        // Iniciar actualizaciones periódicas de notificaciones
        startNotificationUpdates();

        return START_STICKY;
    }

    private Notification createNotification(String title, String message) {
        // Intent para abrir MainActivity cuando se toque la notificación
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE) // Para Android 12 en adelante
                .setAutoCancel(true)
                .build();
    }

    private void startNotificationUpdates() {
        handler.removeCallbacks(runnable); // A second start replaces the loop of the first
        runnable = new Runnable() {
            @Override
            public void run() {
                // Obtener nuevas notificaciones desde la tarea asincrónica
                // The previous task stops repeating itself, so only this loop keeps polling.
                if (tarea != null) {
                    tarea.cancelPolling();
                }
                tarea = new ObtenerNotificacionesTask(NotificationService.this, idFamiliar);
                tarea.execute();

                // Volver a ejecutar cada 5 segundos
                handler.postDelayed(this, 5000);
            }
        };
        handler.post(runnable); // Inicia el Handler con el Runnable
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);  // Detener actualizaciones cuando el servicio se destruya
        if (tarea != null) {
            tarea.cancelPolling();
        }
    }
}
