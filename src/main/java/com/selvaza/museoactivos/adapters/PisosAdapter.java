package com.selvaza.museoactivos.adapters;

import android.content.Context;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.Ubicacion;

import java.util.ArrayList;

/**
 * Row adapter for locations: the id in tvConPiso and the name in tvPisoName. FloorActivity and
 * CorrectActivity read both views of the tapped row.
 */
public class PisosAdapter extends RowAdapter<Ubicacion> {

    public PisosAdapter(Context context, int layoutResourceId, ArrayList<Ubicacion> data) {
        // These view ids follow the order of texts(): the id first, then the location's name.
        super(context, layoutResourceId, data, R.id.tvConPiso, R.id.tvPisoName);
    }

    @Override
    String[] texts(Ubicacion item) {
        return new String[]{item.getId(), item.getUbicacion()};
    }
}
