/*
 * Mutable holder of two string values, with a two-argument constructor, an empty constructor and
 * getter and setter pairs.
 */
package vn.briveren.networkmonitor.Models;

public class GetFileNamePostModel
{
    private String IDCOQUAN;
    private String FILENAME;

    /**
     * The camel-case parameters map onto the upper-case fields in order: idCoQuan to IDCOQUAN and
     * fileName to FILENAME.
     */
    public GetFileNamePostModel(String idCoQuan, String fileName) {
        IDCOQUAN = idCoQuan;
        FILENAME = fileName;
    }

    public GetFileNamePostModel() {

    }

    public String getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(String IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public String getFILENAME() {
        return FILENAME;
    }

    public void setFILENAME(String FILENAME) {
        this.FILENAME = FILENAME;
    }
}
