package com.oblevex.justinmobile.obscured;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * List adapter over scanned devices, keeping at most one entry per address.
 */
public class PeripheralListAdapter extends BaseAdapter {
    private ArrayList<ScannedDevice> peripherals;

    public PeripheralListAdapter() {
        super();
        peripherals = new ArrayList<>();
    }

    public int getPathLoss(int i){
        return getPeripheral(i).getPathLoss();
    }

    public ScannedDevice getPeripheral(int position) {
        return peripherals.get(position);
    }

    public void clear() {
        peripherals.clear();
    }

    /**
     * Linear scan by address; a device whose address is already listed is ignored, so the first
     * seen entry and its path loss are kept.
     */
    public void addIfAbsent(ScannedDevice device) {
        boolean isPresent=false;
        for(ScannedDevice dev : peripherals){
            if(dev.getAddress().equals(device.getAddress())){
                isPresent=true;
                break;
            }
        }
        if(!isPresent){
            peripherals.add(device);
        }
    }

    /**
     * Sorts in place; callers must notify the view themselves if the order matters on screen.
     */
    public void sort(Comparator<ScannedDevice> comparator){
        Collections.sort(peripherals, comparator);
    }

    @Override
    public int getCount() {
        return peripherals.size();
    }

    @Override
    public Object getItem(int i) {
        return peripherals.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are path loss values, so two devices with equal path loss share an id.
        return peripherals.get(i).getPathLoss();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Returns no view, so this adapter cannot render rows on its own.
        return null;
    }
}
