package com.galnotix.escolar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SessionUtils {

    /**
     * Stops the notification polling, clears the session that MainActivity keeps and returns to
     * the login screen as a fresh task.
     */
    public static void cerrarSesion(Activity activity) {
        NotificationPollingService.stopPolling(activity);

        activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit()
                .remove("correo")
                .remove("token")
                .remove("user_name")
                .remove("id_familiar")
                .apply();

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
