/*
 * Turns a JSON array of incident objects into a flat RecyclerView list, grouped by each object's
 * status field under heading strings. The constructor sorts incidents into an insertion-ordered
 * map of buckets, then flattens each non-empty bucket as a title String followed by its
 * JSONObjects, so the list mixes two types. getItemViewType tells them apart by instanceof String,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either the heading
 * text or the incident card from the object's fields. The list is built once in the constructor
 * and nothing in the adapter changes it afterwards.
 */
package com.galnotix.escolar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidenciasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list where String entries are section headings and JSONObject entries are incidents;
     * the runtime type at each position decides its view type.
     */
    private final List<Object> items;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public IncidenciasAdapter(JSONArray incidencias) {
        items = new ArrayList<>();
        try {
            // LinkedHashMap keeps sections in insertion order: the three known statuses first in
            // this fixed order, then the unknown bucket if one gets created. Example: statuses
            // [resuelta, nueva, x] produce Nuevo, its incident, Resuelto, its incident,
            // Desconocido, x's incident.
            LinkedHashMap<String, List<JSONObject>> groupedIncidencias = new LinkedHashMap<>();
            groupedIncidencias.put("nueva", new ArrayList<>());
            groupedIncidencias.put("pendiente", new ArrayList<>());
            groupedIncidencias.put("resuelta", new ArrayList<>());

            for (int i = 0; i < incidencias.length(); i++) {
                JSONObject incidencia = incidencias.getJSONObject(i);
                // A missing status counts as an unrecognised one.
                String status = incidencia.optString("status");
                // Only exact matches for the three seeded keys go to their own bucket; a value
                // that differs in case counts as unknown.
                if (groupedIncidencias.containsKey(status)) {
                    groupedIncidencias.get(status).add(incidencia);
                } else {
                    // Handle unexpected status values
                    groupedIncidencias.putIfAbsent("desconocido", new ArrayList<>());
                    // The first unrecognised status creates this bucket and every later one reuses
                    // it, so all of them end up under a single heading.
                    groupedIncidencias.get("desconocido").add(incidencia);
                }
            }

            // Empty buckets are skipped so no heading appears without incidents under it.
            for (String status : groupedIncidencias.keySet()) {
                if (!groupedIncidencias.get(status).isEmpty()) {
                    items.add(getStatusTitle(status));
                    items.addAll(groupedIncidencias.get(status));
                }
            }
        } catch (JSONException e) {
            // Nothing is added to items until every element has parsed, so a failure on any
            // element leaves the list empty.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headings are the only String entries, so instanceof String is enough to separate the two
        // kinds.
        return items.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_incidencia, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_incidencia, parent, false);
            return new IncidenciaViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class; each holder class corresponds to one layout chosen in
        // onCreateViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTitle.setText((String) items.get(position));
        } else if (holder instanceof IncidenciaViewHolder) {
            // getString and getJSONArray throw when titulo, descripcion, fecha_incidencia, cadena,
            // incidente_victimario, semaforo or subincidencia is missing; the catch then stops
            // binding, so fields set before the failure keep their new text and later ones are not
            // updated.
            try {
                JSONObject incidencia = (JSONObject) items.get(position);
                IncidenciaViewHolder itemHolder = (IncidenciaViewHolder) holder;


                // Setting the text fields
                itemHolder.titulo.setText("Título: " + incidencia.getString("titulo"));
                itemHolder.descripcion.setText("Descripción: " + incidencia.getString("descripcion"));
                itemHolder.fechaIncidencia.setText("Fecha Incidencia: " + incidencia.getString("fecha_incidencia"));

                // Handle the optional fecha_alta field
                itemHolder.fechaAlta.setText("Fecha Alta: " + incidencia.optString("fecha_alta", "N/A"));

                // One line per person: nombre, a space, then apellidos or nothing. Example:
                // [{nombre:X, apellidos:Y}, {nombre:Z}] gives "Involucrados: X Y\nZ " plus a
                // newline before trimming.
                StringBuilder involucrados = new StringBuilder("Involucrados: ");
                JSONArray cadena = incidencia.getJSONArray("cadena");
                for (int i = 0; i < cadena.length(); i++) {
                    JSONObject persona = cadena.getJSONObject(i);
                    involucrados.append(persona.getString("nombre")).append(" ")
                            .append(persona.optString("apellidos", "")).append("\n");
                }
                // trim drops the final newline and the trailing space left by a missing apellidos;
                // an empty array leaves just "Involucrados:".
                itemHolder.nombreInvolucrados.setText(involucrados.toString().trim());

                // Same one-line-per-person format as above, read from incidente_victimario.
                StringBuilder victimarios = new StringBuilder("Victimarios: ");
                JSONArray incidenteVictimario = incidencia.getJSONArray("incidente_victimario");
                for (int i = 0; i < incidenteVictimario.length(); i++) {
                    JSONObject victimario = incidenteVictimario.getJSONObject(i);
                    victimarios.append(victimario.getString("nombre")).append(" ")
                            .append(victimario.optString("apellidos", "")).append("\n");
                }
                itemHolder.nombreVictimarios.setText(victimarios.toString().trim());

                //Title and color for the severity circle
                String semaforo= incidencia.getString("semaforo");
                ImageView semaforoCircle = itemHolder.semaforoCircle;
                TextView semaforoTitulo = itemHolder.semaforoTitulo;
                // Both views come from findViewById, so they are null when the card layout lacks
                // those ids; in that case only an error is logged and the colour and label stay
                // unset.
                if (semaforoCircle != null && semaforoTitulo != null) {
                    String subincidencia = incidencia.getString("subincidencia");
                    // semaforo is compared case-insensitively with four fixed hex strings, and
                    // each one picks a colour resource and a letter label placed before
                    // subincidencia; for example "#ffeb3b" gives "Tipo A: " plus that text. Any
                    // other value gets the last colour resource and a plain "Tipo: " label.
                    if (semaforo.equalsIgnoreCase("#000000")) {
                        semaforoCircle.setColorFilter(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.semaforo_negro));
                        semaforoTitulo.setText("Tipo D: " + subincidencia);
                    } else if (semaforo.equalsIgnoreCase("#F44336")) {
                        semaforoCircle.setColorFilter(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.semaforo_rojo));
                        semaforoTitulo.setText("Tipo C: " + subincidencia);
                    } else if (semaforo.equalsIgnoreCase("#FF9800")) {
                        semaforoCircle.setColorFilter(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.semaforo_naranja));
                        semaforoTitulo.setText("Tipo B: " + subincidencia);
                    } else if (semaforo.equalsIgnoreCase("#FFEB3B")) {
                        semaforoCircle.setColorFilter(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.semaforo_amarillo));
                        semaforoTitulo.setText("Tipo A: " + subincidencia);
                    } else {
                        semaforoCircle.setColorFilter(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.semaforo_gris));
                        semaforoTitulo.setText("Tipo: " + subincidencia);
                    }
                } else {
                    Log.e("IncidenciasAdapter", "semaforoCircle or semaforoTitulo is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps a bucket key to its heading text; the default branch covers the desconocido bucket and
     * any other key.
     */
    private String getStatusTitle(String status) {
        switch (status) {
            case "nueva":
                return "Nuevo";
            case "pendiente":
                return "Pendiente";
            case "resuelta":
                return "Resuelto";
            default:
                return "Desconocido";
        }
    }

    /**
     * Looks up the heading TextView once for each inflated header view.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.header_title);
        }
    }

    /**
     * Caches the card's views so binding does not repeat findViewById; semaforoCircle and
     * semaforoTitulo may be null, and onBindViewHolder checks for that.
     */
    static class IncidenciaViewHolder extends RecyclerView.ViewHolder {
        TextView titulo, descripcion, fechaIncidencia, fechaAlta, nombreInvolucrados, nombreVictimarios;
        ViewPager2 evidenciasPager;
        Button btnViewCarousel;
        public ImageView semaforoCircle;
        TextView semaforoTitulo;

        IncidenciaViewHolder(View itemView) {
            super(itemView);
            semaforoCircle= itemView.findViewById(R.id.semaforoCircle);
            semaforoTitulo= itemView.findViewById(R.id.semaforoTitulo);
            titulo = itemView.findViewById(R.id.titulo);
            descripcion = itemView.findViewById(R.id.descripcion);
            fechaIncidencia = itemView.findViewById(R.id.fecha_incidencia);
            fechaAlta = itemView.findViewById(R.id.fecha_alta);
            nombreInvolucrados = itemView.findViewById(R.id.nombre_involucrados);
            nombreVictimarios = itemView.findViewById(R.id.nombre_victimario);



        }
    }

    /**
     * Downloads one image off the main thread and puts it into the given ImageView, falling back
     * to an error drawable.
     */
    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Only the first URL argument is used; any failure, including a malformed URL or
                // data that cannot be decoded, is logged and yields null.
                URL url = new URL(urls[0]);
                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Log.e("LoadImageTask", "Error loading image", e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the main thread, where the view may be touched; a null result
            // means the download or the decode failed.
            if (result != null) {
                imageView.setImageBitmap(result);
            } else {
                imageView.setImageResource(R.drawable.error_image);
            }
        }
    }
}
