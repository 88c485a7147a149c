package com.selvaza.museoactivos.adapters;

import android.content.Context;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.ItemClass;

import java.util.ArrayList;

/**
 * Row adapter for catalogue items: the id in tvID and the description in tvDescrip, which
 * CaptureActivity reads from the tapped row.
 */
public class ItemsAdapter extends RowAdapter<ItemClass> {

    public ItemsAdapter(Context context, int layoutResourceId, ArrayList<ItemClass> data) {
        // These view ids follow the order of texts(): the id first, then the description.
        super(context, layoutResourceId, data, R.id.tvID, R.id.tvDescrip);
    }

    @Override
    String[] texts(ItemClass item) {
        return new String[]{item.getId(), item.getDescription()};
    }
}
