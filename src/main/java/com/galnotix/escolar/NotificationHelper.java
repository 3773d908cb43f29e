/*
 * Posts notifications on one app channel, which the constructor creates on Android 8.0 and later.
 * showNotification builds a notification whose single action sends a broadcast to
 * UpdateNotificationReceiver carrying the notification id, then posts it under that same id.
 */
package com.galnotix.escolar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private Context context;
    private NotificationManager notificationManager;
    private static final String CHANNEL_ID = "notificaciones_channel";
    private static final String CHANNEL_NAME = "Canal de Notificaciones";

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Crear el canal de notificaciones para Android 8.0 (API 26) o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so
            // every new helper can run this again.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(String titulo, String mensaje, int idNotificacion) {

        Intent clickIntent = new Intent(context, UpdateNotificationReceiver.class);
        clickIntent.putExtra("id_notificacion", idNotificacion);
        // The request code is the notification id, so each id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when an id is reused, and Android 12 and later
        // require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, idNotificacion, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(titulo)
                .setContentText(mensaje)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_menu_edit, "Marcar como leída", clickPendingIntent);

        Notification notification = builder.build();
        // Posting with an id that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(idNotificacion, notification);
    }


}
