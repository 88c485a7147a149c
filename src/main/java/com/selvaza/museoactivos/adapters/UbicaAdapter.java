package com.selvaza.museoactivos.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvaza.museoactivos.R;
import com.selvaza.museoactivos.classes.Sububicacion;

import java.util.ArrayList;

//Adaptador de Ubicaciones por Inventario.
public class UbicaAdapter extends ArrayAdapter<Sububicacion> {

    /**
     * Adapter for sub-locations of an inventory, one row per Sububicacion.
     */
    private int layoutResourceId;
    private Context context;
    private ArrayList<Sububicacion> data = new ArrayList<Sububicacion>();

    public UbicaAdapter(Context context, int layoutResourceId, ArrayList<Sububicacion> data) {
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

        // Holder lookup runs once per inflated row and is reused through the tag afterwards.
        if(row == null) {
            //LAYOUT_INFLATER
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            //FID_HOLDER Se obtienen los IDs de las etiquetas de la vista de item por ubicación.
            holder.mTvUbica = row.findViewById(R.id.tvLUbica);
            holder.mTvEstado = row.findViewById(R.id.tvLEstado);
            holder.mTvID = row.findViewById(R.id.tvLID);
            holder.mTvCodAr = row.findViewById(R.id.tvCodArea);
            holder.mTvDesAr = row.findViewById(R.id.tvDescripArea);

            //TAG_HOLDER Se les añaden la etiquetas existentes.
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        //SET_BACKGROUND Se alterna el color de fondo según la posición del item.
        if ((position % 2) == 1) row.setBackgroundColor(Color.WHITE);
        else row.setBackgroundColor(Color.rgb(224, 242, 241));

        // Exceptions during binding are printed and the row is still returned, possibly with text
        // from its earlier item.
        try {
            //DATA_HOLDER Se crea el objeto de la clase ubicación.
            Sububicacion mData = data.get(position);

            //SET_HOLDER Se ingrean los datos del objeto a los campos de la vista.
            holder.mTvUbica.setText(mData.getSubUbicacion());
            // The state label is always cleared here, never filled from the item.
            holder.mTvEstado.setText("");
            holder.mTvID.setText(mData.getIds());
            holder.mTvCodAr.setText(mData.getUniqueID());
            holder.mTvDesAr.setText(mData.getUbicacion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    //VIEW_HOLDER_CLASS
    static class ViewHolder {
        TextView mTvUbica;
        TextView mTvEstado;
        TextView mTvID;
        TextView mTvCodAr;
        TextView mTvDesAr;
    }
}
