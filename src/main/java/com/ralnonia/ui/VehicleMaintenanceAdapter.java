/*
 * Adapts a list of VehicleMaintenanceDTO entries to ListView rows, each showing the entry's date
 * and kmstand through R.layout.list_odometer. The list sits in a static field, so whichever
 * adapter was constructed last supplies the list that every instance reads.
 */
package com.ralnonia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonia.bean.VehicleMaintenanceDTO;

import java.util.ArrayList;

public class VehicleMaintenanceAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is static, so each constructor call replaces the list for all instances.
     */
    public static ArrayList<VehicleMaintenanceDTO> item;

    public VehicleMaintenanceAdapter(Context c,ArrayList<VehicleMaintenanceDTO> item)
    {
        context=c;
        VehicleMaintenanceAdapter.item=item;

    }
    /**
     * A null list throws inside the try and the count stays 0, so the view shows no rows instead
     * of crashing.
     */
    public int getCount() { int cnt=0; try { cnt=item.size();} catch (Exception e) {e.printStackTrace();} return cnt; }

    /**
     * This returns the position itself, not the DTO at that position.
     */
    public Object getItem(int position) { return position; }

    public long getItemId(int position) { return position; }

    /**
     * A new row is inflated on every call and convertView is ignored. Inflating with a null parent
     * drops the root layout parameters of list_odometer.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =  inflater.inflate(R.layout.list_odometer, null);

        TextView  tvDate=(TextView) v.findViewById(R.id.txt_date);
        TextView tvReading=(TextView)v.findViewById(R.id.txt_odometer);

        tvDate.setText(item.get(position).date);
        tvReading.setText(item.get(position).kmstand);

        return v;
    }

    /**
     * The scale halves with each step away from offset 0: 0 gives 1.0, ±1 gives 0.5 and ±2 gives
     * 0.25, so it stays positive.
     */
    public float getScale(boolean focused, int offset) {

        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

}
