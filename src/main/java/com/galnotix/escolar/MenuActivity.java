/*
 * Hosts the main menu: a single container whose fragment is swapped by image buttons, each
 * fragment built with the family id from the launching intent. On first creation it shows
 * Principal; when recreated, the fragment manager's restored state is kept instead. On Android 13
 * and later it asks for notification permission, and the result callback starts
 * NotificationPollingService with the id as an extra; below 13 this activity does not start the
 * service.
 */
package com.galnotix.escolar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MenuActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 1001;
    private int idFamiliar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu2);

        String userName = getIntent().getStringExtra("user_name");
        // -1 when the extra is missing, the same "no id" marker the login screen uses.
        idFamiliar = getIntent().getIntExtra("id_familiar", -1); // Obtener el id_familiar del intent

        // Principal is added only on first creation so that a restored fragment is not replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containermenu, new Principal(idFamiliar, userName))
                    .commit();
        }

        // Configurar los botones y sus listeners
        setupButtons();

        // The answer arrives in onRequestPermissionsResult, which starts the notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    private void setupButtons() {
        String userName = getIntent().getStringExtra("user_name");
        idFamiliar = getIntent().getIntExtra("id_familiar", -1);

        // Each menu button replaces the container and adds the change to the back stack, so back
        // returns to the previous screen.
        ImageButton btnIrARegistros = findViewById(R.id.btnRegistros);
        btnIrARegistros.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.containermenu, new RegistrosActivity(idFamiliar))
                .addToBackStack(null)
                .commit());

        ImageButton btnIncidentes = findViewById(R.id.btnIncidencias);
        btnIncidentes.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.containermenu, new IncidenciasActivity(idFamiliar))
                .addToBackStack(null)
                .commit());

        ImageButton btnDatosAlumno = findViewById(R.id.btnDatosPersonales);
        btnDatosAlumno.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.containermenu, new DatosActivity(idFamiliar))
                .addToBackStack(null)
                .commit());

        ImageView btnCerrar = findViewById(R.id.btnCerrar);
        // Logging out is handed to SessionUtils with this activity.
        btnCerrar.setOnClickListener(v -> SessionUtils.cerrarSesion(this));

        ImageButton btnLogo = findViewById(R.id.logoDeenedig);
        // The logo opens a new Principal as a back-stack entry rather than popping back to the
        // first one.
        btnLogo.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.containermenu, new Principal(idFamiliar, userName))
                .addToBackStack(null)
                .commit());
    }

    private void iniciarServicioNotificaciones() {
        Intent serviceIntent = new Intent(this, NotificationPollingService.class);
        serviceIntent.putExtra("id_familiar", idFamiliar);

        // Android 8.0 and later use startForegroundService; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            // Only the first result is checked, matching the single permission requested; an empty
            // array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Iniciar el servicio de notificaciones
                iniciarServicioNotificaciones();
            } else {
                // Mostrar mensaje de permisos denegados
                Toast.makeText(this, "Permiso de notificaciones denegado", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
