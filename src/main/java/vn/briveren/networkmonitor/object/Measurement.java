/*
 * Holds one snapshot of radio, throughput and location data as text, plus an int bmk. The live
 * instance in MainActivity is written piecemeal: NMPhoneStateListener sets the cell, signal,
 * timestamp, IMEI and location fields, and DataSequenceReceiver sets the bitrates. The copy
 * constructor freezes the live instance into an independent snapshot. The no-arg constructor
 * leaves every text field at "-" until a setter replaces it.
 */
package vn.briveren.networkmonitor.object;

/**
 * One radio/location snapshot: the live MainActivity.measurement, a DBAdapter row and a map point.
 * Every String starts as "-" (unknown), never null.
 */
public class Measurement {
    /**
     * From the cell's MCC/MNC strings; "-" when the platform reports none.
     */
    private String mcc = "-";
    private String mnc = "-";
    private String timestamp = "-";
    /**
     * A NetworkMode value as text, and the technology name "LTE", "WCDMA" or "GSM".
     */
    private String network_mode = "-";
    private String network_type = "-";
    /**
     * For LTE this holds the TAC.
     */
    private String lac = "-";
    /**
     * Derived from the CI/CID: for LTE the low byte as cellid and the rest as node, for WCDMA a
     * 16-bit split, for GSM the whole CID with node "-".
     */
    private String cellid = "-";
    private String node = "-";
    /**
     * RSRP for LTE, or dBm for WCDMA and GSM.
     */
    private String nw_level = "-";
    /**
     * RSRQ, Ec/No or bit error rate, depending on the technology.
     */
    private String qual = "-";
    /**
     * Only LTE fills this with RSSNR; the other technologies write "-".
     */
    private String snr = "-";
    private String testdlbitrate = "-";
    /**
     * Whole kbps as text, computed as bits per elapsed millisecond by DataSequenceReceiver.
     */
    private String dl_bitrate = "-";
    private String testulbitrate = "-";
    private String ul_bitrate = "-";
    private String speed = "-";
    /**
     * Decimal degrees from String.valueOf(double), and a LocationSource of GPS or NETWORK.
     */
    private String latitude = "-";
    private String longitude = "-";
    private String locationsource = "-";
    private String imei = "-";
    private String event = "-";
    private String callDuration = "-";
    /**
     * The only non-text field; it starts at 0.
     */
    private int bmk;

    public Measurement() {
    }

    /** A copy of every property of m. */
    public Measurement(Measurement m) {
        // A field-by-field copy of Strings and an int. Strings are immutable, so later setter
        // calls on the source, such as the live measurement changing on each callback, leave this
        // copy unchanged.
        mcc = m.mcc;
        mnc = m.mnc;
        timestamp = m.timestamp;
        network_mode = m.network_mode;
        network_type = m.network_type;
        lac = m.lac;
        cellid = m.cellid;
        node = m.node;
        nw_level = m.nw_level;
        qual = m.qual;
        snr = m.snr;
        testdlbitrate = m.testdlbitrate;
        dl_bitrate = m.dl_bitrate;
        testulbitrate = m.testulbitrate;
        ul_bitrate = m.ul_bitrate;
        speed = m.speed;
        latitude = m.latitude;
        longitude = m.longitude;
        locationsource = m.locationsource;
        imei = m.imei;
        event = m.event;
        callDuration = m.callDuration;
        bmk = m.bmk;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNetwork_mode() {
        return network_mode;
    }

    public void setNetwork_mode(String network_mode) {
        this.network_mode = network_mode;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getNw_level() {
        return nw_level;
    }

    public void setNw_level(String nw_level) {
        this.nw_level = nw_level;
    }

    public String getQual() {
        return qual;
    }

    public void setQual(String qual) {
        this.qual = qual;
    }

    public String getSnr() {
        return snr;
    }

    public void setSnr(String snr) {
        this.snr = snr;
    }

    public String getTestdlbitrate() {
        return testdlbitrate;
    }

    public void setTestdlbitrate(String testdlbitrate) {
        this.testdlbitrate = testdlbitrate;
    }

    public String getDl_bitrate() {
        return dl_bitrate;
    }

    public void setDl_bitrate(String dl_bitrate) {
        this.dl_bitrate = dl_bitrate;
    }

    public String getTestulbitrate() {
        return testulbitrate;
    }

    public void setTestulbitrate(String testulbitrate) {
        this.testulbitrate = testulbitrate;
    }

    public String getUl_bitrate() {
        return ul_bitrate;
    }

    public void setUl_bitrate(String ul_bitrate) {
        this.ul_bitrate = ul_bitrate;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationsource() {
        return locationsource;
    }

    public void setLocationsource(String locationsource) {
        this.locationsource = locationsource;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public int getBmk() {
        return bmk;
    }

    public void setBmk(int bmk) {
        this.bmk = bmk;
    }
}
