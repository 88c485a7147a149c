/*
 * Binds a list of SessionClass records to list rows, reusing rows through a ViewHolder kept in
 * each row's tag. For each position it reads the item's state once, logs it, and writes five
 * strings into the row. It then colours the state text by exact match on three known state names.
 * The whole binding sits inside a try block whose catch is empty, so a failure there never stops
 * the row from being returned.
 */
package com.selvaza.museoactivos.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.SessionClass;

import java.util.ArrayList;

public class SessionAdapter extends ArrayAdapter<SessionClass> {

    private int layoutResourceId;
    /**
     * Cast to Activity in getView to obtain a LayoutInflater, so it must be an Activity.
     */
    private Context context;
    private ArrayList<SessionClass> data = new ArrayList<SessionClass>();

    public SessionAdapter(Context context, int layoutResourceId, ArrayList<SessionClass> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //TAG_HOLDER
        ViewHolder holder = null;
        View row = convertView;

        if(row == null) {
            //LAYOUT_INFLATER
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            //FID_HOLDER
            holder.mTvID = row.findViewById(R.id.tvID);
            // The session name is shown in the view whose id is tvDescription.
            holder.mTvName = row.findViewById(R.id.tvDescription);
            holder.mTvEstado = row.findViewById(R.id.tvEstado);
            holder.mTvUltCap = row.findViewById(R.id.tvUltCap);
            holder.mTvCreadoPor = row.findViewById(R.id.tvCreadoPor);

            //TAG_HOLDER
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        // A missing state or value leaves its text empty; the state's colour then stays as the
        // recycled row had it.
        try {
            //DATA_HOLDER
            SessionClass mData = data.get(position);

            // Read once and reused for both the log line and the colour choice below.
            String est = mData.getEstado();

            // Logs each bound state at error level under the tag estado; String.valueOf turns a
            // null state into the text null.
            Log.e("estado", String.valueOf(est));

            //SET_HOLDER
            holder.mTvEstado.setText(mData.getEstado());
            holder.mTvID.setText(mData.getID());
            holder.mTvName.setText(mData.getName());
            holder.mTvUltCap.setText(mData.getUltCap());
            holder.mTvCreadoPor.setText(mData.getCreaterBy());

            // Calling equals on the literal keeps a null state from throwing. The match is exact
            // and case-sensitive, so a value such as nuevo matches none of the three branches.
            if ("Nuevo".equals(est)) holder.mTvEstado.setTextColor(Color.RED);
            else if ("En progreso".equals(est)) holder.mTvEstado.setTextColor(Color.BLUE);
            else if ("Finalizado".equals(est)) holder.mTvEstado.setTextColor(Color.BLACK);
        } catch (Exception e) {
        }

        // Returned even when binding threw, because the catch above drops any exception, for
        // example an index past the list's end. The row then shows whatever was set before the
        // failure.
        return row;
    }

    //VIEW_HOLDER_CLASS
    static class ViewHolder {
        TextView mTvID;
        TextView mTvName;
        TextView mTvEstado;
        TextView mTvUltCap;
        TextView mTvCreadoPor;
    }
}
