/*
 * Describes one device record as mutable state: twenty-two private fields, each with a getter that
 * returns it and a setter that overwrites it, with no validation or derived values. The int fields
 * default to 0, so an unset one reads the same as an explicit 0. The String fields, among them
 * identifiers, credentials and device details, stay null until set. Nothing here ties the fields
 * together, so changing one never updates another.
 */
package vn.briveren.networkmonitor.Models;

public class DMThietBi {
    /**
     * ID is an int separate from the String MATHIETBI; the two are set independently and neither
     * is derived from the other.
     */
    private int ID;
    private String TEN;
    private String MATHIETBI;
    private String USERNAME;
    private String PASSWORD;
    private String IP;
    private String DOMAIN;
    /**
     * These five int fields have no range check, and any int, including a negative one, is stored
     * as given.
     */
    private int TRANGTHAI;
    private int TRANGTHAIDO;
    private int TRANGTHAINGUON;
    private int TTVALIDATE;
    private int TRANGTHAICAIDAT;
    /**
     * PHIENBAN and DEVICE_SOFTWAREVERSION are independent Strings; neither setter copies into the
     * other.
     */
    private String PHIENBAN;
    private int IDKHUVUC;
    private int IDDIEMDO;
    /**
     * ITS_KEY and ITS_KEY_SECRET have separate setters, so updating one leaves the other
     * unchanged.
     */
    private String ITS_KEY;
    /**
     * IDLANDO is a String here, while DKChiTietLanDo keeps a field of the same name as a float, so
     * moving the value between the two needs an explicit conversion.
     */
    private String IDLANDO;
    /**
     * The DEVICE_ fields are plain Strings filled only through their setters; nothing in this
     * class reads them from the device itself.
     */
    private String DEVICE_MODEL;
    private String DEVICE_MANUFACTURER;
    private String DEVICE_IMEI;
    private String DEVICE_SOFTWAREVERSION;
    private String ITS_KEY_SECRET;

    public String getDEVICE_SOFTWAREVERSION() {
        return DEVICE_SOFTWAREVERSION;
    }
    public void setDEVICE_SOFTWAREVERSION(String DEVICE_SOFTWAREVERSION) {
        this.DEVICE_SOFTWAREVERSION = DEVICE_SOFTWAREVERSION;
    }
    public String getDEVICE_MANUFACTURER() {
        return DEVICE_MANUFACTURER;
    }
    public void setDEVICE_MANUFACTURER(String DEVICE_MANUFACTURER) {
        this.DEVICE_MANUFACTURER = DEVICE_MANUFACTURER;
    }
    public String getDEVICE_MODEL() {
        return DEVICE_MODEL;
    }
    public void setDEVICE_MODEL(String DEVICE_MODEL) {
        this.DEVICE_MODEL = DEVICE_MODEL;
    }
    public String getDEVICE_IMEI() {
        return DEVICE_IMEI;
    }
    public void setDEVICE_IMEI(String DEVICE_IMEI) {
        this.DEVICE_IMEI = DEVICE_IMEI;
    }
    public String getIDLANDO() {
        return IDLANDO;
    }
    public void setIDLANDO(String IDLANDO) {
        this.IDLANDO = IDLANDO;
    }
    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getTEN() {
        return TEN;
    }
    public void setTEN(String TEN) {
        this.TEN = TEN;
    }
    public String getMATHIETBI() {
        return MATHIETBI;
    }
    public void setMATHIETBI(String MATHIETBI) {
        this.MATHIETBI = MATHIETBI;
    }
    public String getUSERNAME() {
        return USERNAME;
    }
    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }
    public String getPASSWORD() {
        return PASSWORD;
    }
    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }
    public String getIP() {
        return IP;
    }
    public void setIP(String IP) {
        this.IP = IP;
    }
    public String getDOMAIN() {
        return DOMAIN;
    }
    public void setDOMAIN(String DOMAIN) {
        this.DOMAIN = DOMAIN;
    }
    public int getTRANGTHAI() {
        return TRANGTHAI;
    }
    public void setTRANGTHAI(int TRANGTHAI) {
        this.TRANGTHAI = TRANGTHAI;
    }
    public int getTRANGTHAIDO() {
        return TRANGTHAIDO;
    }
    public void setTRANGTHAIDO(int TRANGTHAIDO) {
        this.TRANGTHAIDO = TRANGTHAIDO;
    }
    public int getTRANGTHAINGUON() {
        return TRANGTHAINGUON;
    }
    public void setTRANGTHAINGUON(int TRANGTHAINGUON) {
        this.TRANGTHAINGUON = TRANGTHAINGUON;
    }
    public int getTTVALIDATE() {
        return TTVALIDATE;
    }
    public void setTTVALIDATE(int TTVALIDATE) {
        this.TTVALIDATE = TTVALIDATE;
    }
    public int getTRANGTHAICAIDAT() {
        return TRANGTHAICAIDAT;
    }
    public void setTRANGTHAICAIDAT(int TRANGTHAICAIDAT) {
        this.TRANGTHAICAIDAT = TRANGTHAICAIDAT;
    }
    public String getPHIENBAN() {
        return PHIENBAN;
    }
    public void setPHIENBAN(String PHIENBAN) {
        this.PHIENBAN = PHIENBAN;
    }
    public int getIDDIEMDO() {
        return IDDIEMDO;
    }
    public void setIDDIEMDO(int IDDIEMDO) {
        this.IDDIEMDO = IDDIEMDO;
    }
    public int getIDKHUVUC() {
        return IDKHUVUC;
    }
    public void setIDKHUVUC(int IDKHUVUC) {
        this.IDKHUVUC = IDKHUVUC;
    }
    public String getITS_KEY() {
        return ITS_KEY;
    }
    public void setITS_KEY(String ITS_KEY) {
        this.ITS_KEY = ITS_KEY;
    }
    public String getITS_KEY_SECRET() {
        return ITS_KEY_SECRET;
    }
    public void setITS_KEY_SECRET(String ITS_KEY_SECRET) {
        this.ITS_KEY_SECRET = ITS_KEY_SECRET;
    }
}
