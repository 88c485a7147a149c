package com.selvaza.museoactivos.adapters;

import android.content.Context;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.SubClaseClass;

import java.util.ArrayList;

/**
 * Row adapter for subclasses: the class in tvLClase and the subclass in tvLSubclase, which
 * ClasesActivity reads from the tapped row.
 */
public class SubClaseAdapter extends RowAdapter<SubClaseClass> {

    public SubClaseAdapter(Context context, int layoutResourceId, ArrayList<SubClaseClass> data) {
        // These view ids follow the order of texts(): the class first, then the subclass.
        super(context, layoutResourceId, data, R.id.tvLClase, R.id.tvLSubclase);
    }

    @Override
    String[] texts(SubClaseClass item) {
        return new String[]{item.getClase(), item.getSubclase()};
    }
}
