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
    private int idFamiliar;
    private String userName;

    public Principal(int idFamiliar, String userName) {
        this.idFamiliar = idFamiliar;
        this.userName = userName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_principal, container, false);
        TextView txtBienvenida = view.findViewById(R.id.txtBienvenida);
        txtBienvenida.setText("Bienvenido, " + userName);
        return view;
    }
}
