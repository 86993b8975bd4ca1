/*
 * Holds one row of the IMAGE_MODEL table as a mutable bean that ImageModelDao fills from cursors
 * and binds into statements. Every field is a boxed type so that a SQL NULL can round-trip as Java
 * null.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "IMAGE_MODEL".
 */
public class ImageModel {

    /**
     * Null until the entity is inserted; the DAO then stores here the row id the database
     * assigned.
     */
    private Long id;
    private String URL;
    private String Hash;
    private Long Modified;
    private Long ExpirationDate;

    public ImageModel() {
    }

    public ImageModel(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the table's column order, which ImageModelDao.readEntity relies
     * on when it passes values by position.
     */
    public ImageModel(Long id, String URL, String Hash, Long Modified, Long ExpirationDate) {
        this.id = id;
        this.URL = URL;
        this.Hash = Hash;
        this.Modified = Modified;
        this.ExpirationDate = ExpirationDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getHash() {
        return Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }

    public Long getModified() {
        return Modified;
    }

    public void setModified(Long Modified) {
        this.Modified = Modified;
    }

    public Long getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(Long ExpirationDate) {
        this.ExpirationDate = ExpirationDate;
    }

}
