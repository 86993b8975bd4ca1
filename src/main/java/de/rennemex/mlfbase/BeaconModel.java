/*
 * Entity with only a row key; a null id lets SQLite assign one on insert.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "BEACON_MODEL".
 */
public class BeaconModel {

    private Long id;

    public BeaconModel() {
    }

    public BeaconModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
