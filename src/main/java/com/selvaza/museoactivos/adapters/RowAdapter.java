package com.selvaza.museoactivos.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row adapter whose rows are text views only, with alternating row backgrounds: each subclass
 * names the views of its row layout and the texts of one item, in the same order.
 */
public abstract class RowAdapter<T> extends ArrayAdapter<T> {

    private int layoutResourceId;
    private Context context;
    private ArrayList<T> data;
    private int[] viewIds;

    /**
     * viewIds must be in the order of the array texts() returns, because the holder and the texts
     * are indexed together.
     */
    RowAdapter(Context context, int layoutResourceId, ArrayList<T> data, int... viewIds) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.viewIds = viewIds;
    }

    /** The texts of one item, one for each view id given to the constructor. */
    abstract String[] texts(T item);

    /**
     * Both colours are set on every call, because a recycled row keeps the background of the
     * position it last showed. Even positions get the tint and odd ones white.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //TAG_HOLDER The holder is the row's text views, looked up once per inflated row.
        TextView[] holder;
        View row = convertView;

        if (row == null) {
            // The context is cast to Activity to reach its inflater, so this adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TextView[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) {
                holder[i] = row.findViewById(viewIds[i]);
            }
            row.setTag(holder);
        } else {
            // A recycled row already carries its text views as its tag, so no lookup is repeated.
            holder = (TextView[]) row.getTag();
        }

        //SET_BACKGROUND
        if ((position % 2) == 1) row.setBackgroundColor(Color.WHITE);
        else row.setBackgroundColor(Color.rgb(224, 242, 241));

        //SET_HOLDER
        String[] texts = texts(data.get(position));
        // The loop runs over the view ids. A texts() array shorter than that throws, and extra
        // entries are ignored.
        for (int i = 0; i < holder.length; i++) {
            holder[i].setText(texts[i]);
        }

        return row;
    }
}
