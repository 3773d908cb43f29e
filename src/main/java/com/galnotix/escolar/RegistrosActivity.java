package com.galnotix.escolar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrosActivity extends Fragment {

    private int idFamiliar;
    private TextView txtNombreAlumnos;
    private TableLayout tableLayout;

    public RegistrosActivity() {
        // Used by the system when it recreates the fragment; the id comes back in the arguments.
    }

    /**
     * The id also goes into the arguments, so a fragment that the system recreates keeps it.
     */
    public RegistrosActivity(int idFamiliar) {
        this.idFamiliar = idFamiliar; // Asignar el ID del familiar
        Bundle args = new Bundle();
        args.putInt("id_familiar", idFamiliar);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar el layout del fragmento
        View view = inflater.inflate(R.layout.activity_registros, container, false);

        // Obtener el id_familiar desde los argumentos
        Bundle args = getArguments();
        if (args != null) {
            // If the arguments exist but lack "id_familiar", the id becomes -1 even when the
            // constructor was given a valid one.
            idFamiliar = args.getInt("id_familiar", -1); // -1 como valor predeterminado si no existe
        }

        // Inicializar vistas
        txtNombreAlumnos = view.findViewById(R.id.txtNombreAlumnos);
        tableLayout = view.findViewById(R.id.tableLayout);

        // Validar que el id_familiar sea válido
        if (idFamiliar != -1) {
            // -1 is the only value treated as missing, so any other number, including 0 or a
            // negative, is sent to the task.
            cargarDatosEstudiante();
        } else {
            txtNombreAlumnos.setText("Error: No se encontró el estudiante.");
        }

        return view;
    }

    private void cargarDatosEstudiante() {
        // requireContext throws if the fragment is no longer attached when loading starts.
        ObtenerNombreYRegistrosTask task = new ObtenerNombreYRegistrosTask(requireContext(), idFamiliar) {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (!isAdded()) {
                    return; // The user left the section before the data arrived.
                }
                // A null result and a malformed response get different messages, so the user can
                // tell no data from bad data.
                if (result != null) {
                    try {
                        // Obtener el nombre del niño
                        String nombreAlumno = result.getString("nombre_nino");
                        txtNombreAlumnos.setText("Estudiante: " + nombreAlumno);
                        txtNombreAlumnos.setTextColor(0xFF1E88E5); // Color azul

                        // Obtener los registros de asistencia
                        JSONArray registros = result.getJSONArray("registros");
                        llenarTabla(registros);
                    } catch (JSONException e) {
                        txtNombreAlumnos.setText("Error al procesar los datos del estudiante.");
                    }
                } else {
                    txtNombreAlumnos.setText("No se encontraron datos del estudiante.");
                }
            }
        };

        task.execute();
    }

    /**
     * An empty array leaves only the header row.
     */
    private void llenarTabla(JSONArray registros) {
        // Limpiar la tabla antes de llenarla
        tableLayout.removeAllViews();

        // Agregar encabezados
        TableRow encabezados = new TableRow(requireContext());
        encabezados.setBackgroundColor(0xFF1E88E5); // Color azul
        String[] headers = {"Fecha", "Hora de entrada", "Hora de salida"};
        for (String header : headers) {
            TextView headerTextView = crearColumna(header, true);
            headerTextView.setTextColor(0xFFFFFFFF); // Texto blanco para encabezados
            encabezados.addView(headerTextView);
        }
        // The header is added after removeAllViews, so reloading never duplicates it.
        tableLayout.addView(encabezados);

        // Agregar filas con registros de asistencia
        for (int i = 0; i < registros.length(); i++) {
            try {
                // A row that fails to parse is skipped and does not stop the remaining rows.
                JSONObject registro = registros.getJSONObject(i);
                String fecha = registro.getString("fecha");
                String horaEntrada = registro.getString("hora_entrada");
                String horaSalida = registro.getString("hora_salida");

                TableRow fila = new TableRow(requireContext());

                // Alternar el color de las filas
                fila.setBackgroundColor(i % 2 == 0 ? 0xFFE0E0E0 : 0xFFFFFFFF);

                fila.addView(crearColumna(fecha, false));
                fila.addView(crearColumna(horaEntrada, false));
                fila.addView(crearColumna(horaSalida, false));

                tableLayout.addView(fila);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TextView crearColumna(String texto, boolean isHeader) {
        TextView textView = new TextView(requireContext());
        textView.setText(texto);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setTextColor(isHeader ? 0xFFFFFFFF : 0xFF616161); // Texto blanco para encabezados, gris oscuro para filas
        textView.setTypeface(null, isHeader ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        return textView;
    }
}
