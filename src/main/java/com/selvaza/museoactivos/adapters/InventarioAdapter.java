/*
 * Binds a list of InventarioClass records to list rows and tints alternate rows. Rows are reused
 * through convertView. Each new row stores its six TextViews in a ViewHolder tag, so the views are
 * looked up only once per row. Every call sets the background for its position and then writes six
 * strings from the item into the holder's views.
 */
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
import com.selvaza.museoactivos.classes.InventarioClass;

import java.util.ArrayList;

public class InventarioAdapter extends ArrayAdapter<InventarioClass> {

    private int layoutResourceId;
    /**
     * Cast to Activity in getView to get a LayoutInflater, so it must be an Activity.
     */
    private Context context;
    private ArrayList<InventarioClass> data = new ArrayList<InventarioClass>();

    public InventarioAdapter(Context context, int layoutResourceId, ArrayList<InventarioClass> data) {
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

        // A null convertView means there is no row to reuse, so a new one is inflated; otherwise
        // the passed row and the holder in its tag are reused.
        if(row == null) {

            //LAYOUT_INFLATER
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            //FID_HOLDER
            holder.mTvDescription = row.findViewById(R.id.tvDescription);
            holder.mTvStatus = row.findViewById(R.id.tvStatus);
            holder.mTvCreatedBy = row.findViewById(R.id.tvCreatedBy);
            holder.mTvLastCapture = row.findViewById(R.id.tvLastCapture);
            holder.mTvPeriod = row.findViewById(R.id.tvPeriod);
            holder.mTvID = row.findViewById(R.id.tvID);

            //TAG_HOLDER
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        //SET_BACKGROUND
        if ((position % 2) == 1) row.setBackgroundColor(Color.WHITE);
        else row.setBackgroundColor(Color.rgb(224, 242, 241));

        //DATA_HOLDER
        InventarioClass mData = data.get(position);

        //SET_HOLDER
        holder.mTvDescription.setText(mData.getDescription());
        // All six fields are written on every call, so a recycled row keeps no text from its
        // previous item; ApprovedBy, DateApproved and DateCreated are not shown by this adapter.
        holder.mTvStatus.setText(mData.getStatus());
        holder.mTvCreatedBy.setText(mData.getCreatedBy());
        holder.mTvLastCapture.setText(mData.getLastCapture());
        holder.mTvPeriod.setText(mData.getPeriod());
        holder.mTvID.setText(mData.getID());

        // Both background branches above run on every call because a recycled row keeps its old
        // background. Position 0 gets the tint rgb(224, 242, 241), position 1 white, position 2
        // the tint again.
        return row;
    }

    //VIEW_HOLDER_CLASS
    static class ViewHolder {
        TextView mTvDescription;
        TextView mTvStatus;
        TextView mTvCreatedBy;
        TextView mTvLastCapture;
        TextView mTvPeriod;
        TextView mTvID;
    }
}
