package com.selvaza.museoactivos.adapters;

import android.content.Context;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.ArticuloClass;

import java.util.ArrayList;

/**
 * Row adapter for articles: code, name and price, which ClasesActivity reads from the tapped row.
 */
public class ArticuloAdapter extends RowAdapter<ArticuloClass> {

    public ArticuloAdapter(Context context, int layoutResourceId, ArrayList<ArticuloClass> data) {
        // These view ids follow the order of texts(): code, name, price.
        super(context, layoutResourceId, data, R.id.tvMCodigo, R.id.tvMNombre, R.id.tvMPrecio);
    }

    @Override
    String[] texts(ArticuloClass item) {
        return new String[]{item.getCodigo(), item.getNombre(), item.getPrecio()};
    }
}
