package com.galnotix.escolar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Home fragment of the menu: greets the signed-in user.
 */
public class Principal extends Fragment {

    public Principal() {
        // Used by the system when it recreates the fragment; the name comes back in the arguments.
    }

    public Principal(int idFamiliar, String userName) {
        Bundle args = new Bundle();
        args.putString("user_name", userName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_principal, container, false);
        TextView txtBienvenida = view.findViewById(R.id.txtBienvenida);
        txtBienvenida.setText("Bienvenido, " + requireArguments().getString("user_name"));
        return view;
    }
}
