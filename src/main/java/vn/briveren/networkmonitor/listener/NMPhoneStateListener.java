/*
 * Tracks the phone's radio and location state into the shared MainActivity.measurement and the
 * neighbourCells list. Each telephony callback funnels into update, which takes the given cell
 * list or re-reads getAllCellInfo, turns each GSM, WCDMA or LTE entry into a ten-field text row
 * through read, and copies the registered cell's row into the measurement. Other technologies are
 * skipped. Unregistered cells become neighbour rows named by looking them up in MainActivity's
 * cell tables. Location fixes write latitude, longitude and source straight into the same
 * measurement.
 */
package vn.briveren.networkmonitor.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Cell;
import vn.briveren.networkmonitor.object.LocationSource;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.object.NetworkMode;

/**
 * Keeps MainActivity.measurement current from the serving cell of TelephonyManager.getAllCellInfo()
 * and from location fixes, and neighbourCells from the neighbour cells. MainActivity registers it with
 * TelephonyManager.listen(LISTEN_SIGNAL_STRENGTHS | LISTEN_CELL_INFO | LISTEN_CELL_LOCATION) and
 * LocationManager.requestLocationUpdates.
 */
public class NMPhoneStateListener extends PhoneStateListener implements LocationListener {

    /** Neighbour (non-registered) cells, each {name, lac, cell, level}. */
    public static List<String[]> neighbourCells = new ArrayList<>();

    /**
     * Fetched once in the constructor; update reuses it whenever a callback supplies no cell list.
     */
    private final TelephonyManager tm;

    public NMPhoneStateListener(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getImei can throw without phone-state permission; the exception is logged and the
            // measurement keeps its previous IMEI.
            String imei = tm.getImei();
            if (imei != null) MainActivity.measurement.setImei(imei);
        } catch (Exception e) {
            Log.d("NMPhoneStateListener", "imei: " + e);
        }
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        update(cellInfo);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Signal-strength callbacks carry no cell list, so update is passed null and re-queries
        // getAllCellInfo.
        update(null);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        update(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        Measurement m = MainActivity.measurement;
        m.setLatitude(String.valueOf(location.getLatitude()));
        m.setLongitude(String.valueOf(location.getLongitude()));
        // Only the GPS provider counts as GPS; any other provider, fused or passive included, is
        // recorded as NETWORK.
        m.setLocationsource(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LocationSource.GPS : LocationSource.NETWORK);
    }

    /** Reads cellInfo, or getAllCellInfo() when it is null, into the measurement and neighbourCells. */
    public void update(List<CellInfo> cellInfo) {
        try {
            // Without location permission getAllCellInfo throws; the exception is logged and
            // cellInfo stays null.
            if (cellInfo == null) cellInfo = tm.getAllCellInfo();
        } catch (SecurityException e) {
            Log.d("NMPhoneStateListener", "getAllCellInfo: " + e);
        }
        // With no cell list, the measurement and neighbourCells keep their previous values.
        if (cellInfo == null) return;
        // Built as a new list and swapped in at the end, so anyone already iterating the old
        // neighbourCells never sees it change.
        List<String[]> neighbours = new ArrayList<>();
        for (CellInfo info : cellInfo) {
            // {mode, type, mcc, mnc, lac, cell, node, level, qual, snr}
            String[] c = read(info);
            if (c == null) continue;
            // If several entries report as registered, each overwrites the measurement and the
            // last one wins.
            if (info.isRegistered()) {
                Measurement m = MainActivity.measurement;
                m.setNetwork_mode(c[0]);
                m.setNetwork_type(c[1]);
                m.setMcc(c[2]);
                m.setMnc(c[3]);
                m.setLac(c[4]);
                m.setCellid(c[5]);
                m.setNode(c[6]);
                m.setNw_level(c[7]);
                m.setQual(c[8]);
                m.setSnr(c[9]);
                // Local time in the pattern yyyy.MM.dd_HH.mm.ss, stamped only when a registered
                // cell was read.
                m.setTimestamp(new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date()));
            } else {
                // The neighbour row keeps the name, lac, cell and level fields, indexes 4, 5 and 7
                // of the read row.
                neighbours.add(new String[]{name(c), c[4], c[5], c[7]});
            }
        }
        neighbourCells = neighbours;
    }

    /** The cell's name from MainActivity's cell tables, else its technology. */
    private static String name(String[] c) {
        // Picks the table by comparing c[0] with "2G" and "3G"; any other mode falls through to
        // cells4G.
        HashMap<String, Cell> cells = c[0].equals("2G") ? MainActivity.cells2G : c[0].equals("3G") ? MainActivity.cells3G : MainActivity.cells4G;
        // The key is mode, area and cell joined by "_": a 4G cell with node 291 and cell 69 looks
        // up "4G_291_69", and 2G and 3G use the lac instead of the node.
        Cell cell = cells == null ? null : cells.get(c[0] + "_" + (c[0].equals("4G") ? c[6] : c[4]) + "_" + c[5]);
        return cell != null ? cell.getCellName() : c[0];
    }

    private static String[] read(CellInfo info) {
        if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            android.telephony.CellSignalStrengthLte s = ((CellInfoLte) info).getCellSignalStrength();
            int ci = id.getCi();
            // Without a CI, the cell field falls back to the PCI and the node becomes "-".
            boolean hasCi = ci != CellInfo.UNAVAILABLE;
            // The CI is split into its low byte as the cell and the remaining bits as the node, so
            // ci 0x12345 gives cell 69 (0x45) and node 291 (0x123). Level, quality and SNR are
            // RSRP, RSRQ and RSSNR.
            return new String[]{NetworkMode.MODE_4G.toString(), "LTE", text(id.getMccString()), text(id.getMncString()),
                    num(id.getTac()), hasCi ? String.valueOf(ci & 0xFF) : num(id.getPci()), hasCi ? String.valueOf(ci >> 8) : "-",
                    num(s.getRsrp()), num(s.getRsrq()), num(s.getRssnr())};
        }
        if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            android.telephony.CellSignalStrengthWcdma s = ((CellInfoWcdma) info).getCellSignalStrength();
            int cid = id.getCid();
            boolean hasCid = cid != CellInfo.UNAVAILABLE;
            // The CID is split at 16 bits, so cid 0x1A0002 gives cell 2 and node 26. Without a CID
            // the cell falls back to the PSC. Level and quality are dBm and Ec/No, and SNR is
            // always "-".
            return new String[]{NetworkMode.MODE_3G.toString(), "WCDMA", text(id.getMccString()), text(id.getMncString()),
                    num(id.getLac()), hasCid ? String.valueOf(cid & 0xFFFF) : num(id.getPsc()), hasCid ? String.valueOf(cid >> 16) : "-",
                    num(s.getDbm()), num(s.getEcNo()), "-"};
        }
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            android.telephony.CellSignalStrengthGsm s = ((CellInfoGsm) info).getCellSignalStrength();
            // GSM has no node or SNR, so both are "-". The bit error rate fills the quality field.
            return new String[]{NetworkMode.MODE_2G.toString(), "GSM", text(id.getMccString()), text(id.getMncString()),
                    num(id.getLac()), num(id.getCid()), "-", num(s.getDbm()), num(s.getBitErrorRate()), "-"};
        }
        return null;
    }

    private static String num(int value) {
        // CellInfo.UNAVAILABLE is the platform's marker for an unreported field; it becomes "-",
        // the same placeholder Measurement starts with.
        return value == CellInfo.UNAVAILABLE ? "-" : String.valueOf(value);
    }

    private static String text(String value) {
        return value == null ? "-" : value;
    }
}
