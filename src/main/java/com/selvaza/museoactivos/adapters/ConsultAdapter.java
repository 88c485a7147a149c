/*
 * Binds a list of ConsultClass records to the rows of an Android list view. The list calls getView
 * for each visible position. When no row can be reused, the layout is inflated and its five
 * TextViews are looked up once. They are kept in a ViewHolder set as the row's tag, and a recycled
 * row reads them back from that tag. Each call then writes the item's ID, floor, location, user
 * and date strings into those views.
 */
package com.selvaza.museoactivos.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.ConsultClass;

import java.util.ArrayList;

public class ConsultAdapter extends ArrayAdapter<ConsultClass> {

    private int layoutResourceId;
    /**
     * Must be an Activity, since getView casts it to get a LayoutInflater; any other Context fails
     * when the first row is inflated.
     */
    private Context context;
    private ArrayList<ConsultClass> data = new ArrayList<ConsultClass>();

    public ConsultAdapter(Context context, int layoutResourceId, ArrayList<ConsultClass> data) {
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
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the list view adds the row itself.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            //FID_HOLDER
            holder.mTvConId = row.findViewById(R.id.tvConID);
            holder.mTvConPiso = row.findViewById(R.id.tvConPiso);
            holder.mTvConUbica = row.findViewById(R.id.tvConUbica);
            holder.mTvConUsuario = row.findViewById(R.id.tvConUser);
            holder.mTvConFecha = row.findViewById(R.id.tvConDate);

            //TAG_HOLDER
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        //DATA_HOLDER
        ConsultClass mData = data.get(position);

        //SET_HOLDER
        holder.mTvConId.setText(mData.getID());
        holder.mTvConPiso.setText(mData.getPiso());
        holder.mTvConUbica.setText(mData.getUbica());
        holder.mTvConUsuario.setText(mData.getUsuario());
        holder.mTvConFecha.setText(mData.getDate());

        return row;
    }

    //VIEW_HOLDER_CLASS
    static class ViewHolder {
        TextView mTvConId;
        TextView mTvConPiso;
        TextView mTvConUbica;
        TextView mTvConUsuario;
        TextView mTvConFecha;
    }
}
