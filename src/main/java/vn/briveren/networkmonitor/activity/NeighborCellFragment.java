/*
 * Fills the serving-cell text views from MainActivity.measurement and binds the neighbour ListView
 * to a new NeighbourAdapter over NMPhoneStateListener.neighbourCells. onCreateView inflates the
 * layout, and onViewCreated then looks up the views. showCells writes to those views, so it can
 * only run after onViewCreated. If coarse location permission is missing, onViewCreated requests
 * it and onRequestPermissionsResult draws the cells once it is granted. onResume redraws them on
 * every resume whether or not the permission was granted.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.listener.NMPhoneStateListener;

/**
 * Shows the serving cell's values from MainActivity.measurement and lists the neighbour cells held
 * in NMPhoneStateListener.neighbourCells.
 */
public class NeighborCellFragment extends Fragment {
    TelephonyManager telManager;
    private ListView lvwNeicel;
    private TextView tvwTypeVal,
    tvwLacval,
    tvwCellVal,
    tvwLevVal,
    tvwPciVal,
    tvwDistVal,
    tvwNeiLevVal;
    private static LayoutInflater inflater=null;

    private String
    type,
    strlac,
    strcell,
    strlev,
    detail_type;

    private int
            network_type;

    public NeighborCellFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_neighbor_cell, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The inflater is a static field, so every instance of this fragment shares it, and each
        // newly created view replaces it.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lvwNeicel = view.findViewById(R.id.lvwNeighbourcell);
        tvwTypeVal = view.findViewById(R.id.tvwsrNameVal);
        tvwLacval = view.findViewById(R.id.tvwsrLacVal);
        tvwCellVal = view.findViewById(R.id.tvwsrCelVal);
        tvwLevVal = view.findViewById(R.id.tvwsrLevVal);
        tvwNeiLevVal = inflater.inflate(R.layout.neighbourcell_sub_item, null).findViewById(R.id.tvwneLevVal);

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under
            // PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION (100).
            requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else {
            // Permission has already been granted
            showCells(lvwNeicel, NMPhoneStateListener.neighbourCells);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        try {
            super.onResume();

            // Rebuilt on every resume, so the list shows whatever NMPhoneStateListener.neighbourCells holds at
            // that moment; exceptions are swallowed.
            showCells(lvwNeicel, NMPhoneStateListener.neighbourCells);

        } catch (Exception e) {
        }
    }

    /**
     * Writes the four serving-cell values first and then sets a freshly built adapter rather than
     * updating the current one. An exception at any step silently skips the remaining steps, so a
     * failure on a text view also leaves the old adapter in place.
     */
    private void showCells(ListView lvwNeicel, List<String[]> neighbours) {
        try {
            tvwTypeVal.setText(MainActivity.measurement.getNetwork_mode());
            tvwLacval.setText(MainActivity.measurement.getLac());
            tvwCellVal.setText(MainActivity.measurement.getCellid());
            tvwLevVal.setText(MainActivity.measurement.getNw_level());

            lvwNeicel.setAdapter(new NeighbourAdapter(getActivity(), neighbours));
        } catch (Exception e) {
        }
    }
    /**
     * Links the requestPermissions call in onViewCreated to the matching case in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                // An empty grantResults array, which Android returns when the request is
                // interrupted, is treated as a refusal and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showCells(lvwNeicel, NMPhoneStateListener.neighbourCells);
                } else {
                    Toast.makeText(getContext(), "Nguoi dung khong cho phep truy cap CellLocation", Toast.LENGTH_SHORT).show();
                }
                // Any other request code skips the case and is ignored.
                return;
        }
    }

}
