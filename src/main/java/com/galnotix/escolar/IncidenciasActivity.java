package com.galnotix.escolar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists a student's incidents in a RecyclerView.
 */
public class IncidenciasActivity extends Fragment {

    private RecyclerView recyclerIncidencias;
    private int idFamiliar;
    private static final String TAG = "IncidenciasActivity";

    public IncidenciasActivity() {
        // Used by the system when it recreates the fragment; the id comes back in the arguments.
    }

    // The id also goes into the arguments, so a fragment that the system recreates keeps it.
    public IncidenciasActivity(int idFamiliar) {
        this.idFamiliar = idFamiliar;
        Bundle args = new Bundle();
        args.putInt("id_familiar", idFamiliar);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_incidencias, container, false);

        // An id_familiar argument replaces the constructor value, and a bundle without that key
        // yields -1, which stops loading.
        if (getArguments() != null) {
            idFamiliar = getArguments().getInt("id_familiar", -1);
        }

        if (idFamiliar != -1) {
            cargarIncidenciasEstudiante();
        }else {
            Log.e(TAG, "Error: No se encontró .");
        }


        // The task callback uses this RecyclerView, so it must be assigned before the callback
        // runs. The callback runs on the main thread after onCreateView returns.
        recyclerIncidencias = view.findViewById(R.id.recyclerIncidencias);  // Inicializamos el RecyclerView
        recyclerIncidencias.setLayoutManager(new LinearLayoutManager(getContext()));  // Configuramos el LayoutManager

        if (idFamiliar != -1) {
            cargarIncidenciasEstudiante();  // Llamamos al método para cargar las incidencias
        } else {
            Log.e(TAG, "Error: No se encontró el estudiante.");
        }

        return view;
    }

    private void cargarIncidenciasEstudiante() {
        // Ejecutar la tarea para obtener las incidencias del estudiante
        new ObtenerIncidenciasTask(requireContext(), idFamiliar) {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    try {
                        // Verificar si la respuesta fue exitosa
                        if (result.getString("status").equals("success")) {
                            JSONArray incidenciasArray = result.getJSONArray("incidencias");

                            // Crear el adaptador con las incidencias
                            IncidenciasAdapter adapter = new IncidenciasAdapter(incidenciasArray);
                            recyclerIncidencias.setAdapter(adapter); // Asignar el adaptador al RecyclerView

                        } else {
                            Log.e(TAG, result.getString("message"));
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "Error al procesar los datos del estudiante.", e);
                    }
                } else {
                    Log.e(TAG, "No se encontraron datos del estudiante.");
                }
            }
        }.execute();
    }
}
