/*
 * Shows one student's details for a family id. onCreateView inflates the layout, looks up five
 * TextViews and reads the id from the arguments. If an id is present, it starts an
 * ObtenerDatosTask, whose onPostExecute override writes labelled JSON fields into those views. A
 * missing id, a null result and a JSON error each put their own message in the name view. The
 * views are kept in fields so the task callback can still reach them after onCreateView has
 * returned.
 */
package com.galnotix.escolar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DatosActivity extends Fragment {
    /**
     * Assigned in onCreateView and written later by the task callback, so they must be set before
     * the task starts.
     */
    private  TextView txtNombreAlumnos, txtEscuelaAlumno, txtTurnoAlumno, txtGradoAlumno, txtGrupoAlumno;
    /**
     * -1 means no id. A fragment built with the no-arg constructor and no arguments keeps 0 here,
     * which passes the -1 check.
     */
    private int idFamiliar;

    public DatosActivity() {
        // Used by the system when it recreates the fragment; the id comes back in the arguments.
    }

    // The id also goes into the arguments, so a fragment that the system recreates keeps it.
    public DatosActivity(int idFamiliar) {
        this.idFamiliar = idFamiliar;
        Bundle args = new Bundle();
        args.putInt("id_familiar", idFamiliar);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_datos, container, false);

        txtNombreAlumnos = view.findViewById(R.id.txtNombre);
        txtEscuelaAlumno = view.findViewById(R.id.txtEscuela);
        txtTurnoAlumno = view.findViewById(R.id.txtTurno);
        txtGradoAlumno = view.findViewById(R.id.txtGrado);
        txtGrupoAlumno = view.findViewById(R.id.txtGrupo);

        if (getArguments() != null) {
            // The arguments override the field. A Bundle without "id_familiar" yields -1, which
            // leads to the error text below.
            idFamiliar = getArguments().getInt("id_familiar", -1); // El valor por defecto se mantiene como -1
        }

        if (idFamiliar != -1) {
            cargarDatosEstudiante();
        } else {
            txtNombreAlumnos.setText("Error: No se encontró el estudiante.");
        }
        return view;
    }


    private void cargarDatosEstudiante() {
        // Ejecutar la tarea para obtener los datos del estudiante
        new ObtenerDatosTask(requireContext(), idFamiliar) {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    try {
                        // Recuperar los datos del JSON
                        String nombreAlumno = result.getString("nombre");
                        String apellidoAlumno = result.getString("apellidos");
                        txtNombreAlumnos.setText("Alumno: " + nombreAlumno + " " + apellidoAlumno);

                        String escuelaAlumno = result.getString("escuela");
                        txtEscuelaAlumno.setText("Escuela: " + escuelaAlumno);

                        String gradoAlumno = result.getString("grado");
                        txtGradoAlumno.setText("Grado: " + gradoAlumno);

                        String grupoAlumno = result.getString("grupo");
                        txtGrupoAlumno.setText("Grupo: " + grupoAlumno);

                        String turnoAlumno = result.getString("turno");
                        txtTurnoAlumno.setText("Turno: " + turnoAlumno);
                        Log.d("DatosFragment", "Turno: " + turnoAlumno);

                    } catch (JSONException e) {
                        txtNombreAlumnos.setText("Error al procesar los datos del estudiante.");
                        Log.e("DatosFragment", "Error al procesar los datos", e);
                    }
                } else {
                    // A null result means the task produced no data.
                    txtNombreAlumnos.setText("No se encontraron datos del estudiante.");
                }
            }
        }.execute();
    }
}
