/*
 * Holds one row of the PUSH_MODEL table as a mutable bean: a key, four text fields, two flags and
 * one numeric received value. All fields are boxed so that any column can be NULL. PushModelDao
 * creates, fills and reads these objects.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "PUSH_MODEL".
 */
public class PushModel {

    /**
     * Null before insert; PushModelDao sets it to the database row id afterwards.
     */
    private Long id;
    private String FeatureName;
    private String FeatureParam;
    private String Title;
    private String Message;
    /**
     * Stored as INTEGER 1 or 0; null means the column is NULL, which is distinct from false.
     */
    private Boolean DialogOpened;
    private Boolean ModuleWithMarkOpened;
    /**
     * Mapped to an INTEGER column, with null meaning no value.
     */
    private Long DateTimeReceived;

    public PushModel() {
    }

    public PushModel(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the table's column order, which PushModelDao.readEntity fills by
     * position.
     */
    public PushModel(Long id, String FeatureName, String FeatureParam, String Title, String Message, Boolean DialogOpened, Boolean ModuleWithMarkOpened, Long DateTimeReceived) {
        this.id = id;
        this.FeatureName = FeatureName;
        this.FeatureParam = FeatureParam;
        this.Title = Title;
        this.Message = Message;
        this.DialogOpened = DialogOpened;
        this.ModuleWithMarkOpened = ModuleWithMarkOpened;
        this.DateTimeReceived = DateTimeReceived;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureName() {
        return FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getFeatureParam() {
        return FeatureParam;
    }

    public void setFeatureParam(String FeatureParam) {
        this.FeatureParam = FeatureParam;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public Boolean getDialogOpened() {
        return DialogOpened;
    }

    public void setDialogOpened(Boolean DialogOpened) {
        this.DialogOpened = DialogOpened;
    }

    public Boolean getModuleWithMarkOpened() {
        return ModuleWithMarkOpened;
    }

    public void setModuleWithMarkOpened(Boolean ModuleWithMarkOpened) {
        this.ModuleWithMarkOpened = ModuleWithMarkOpened;
    }

    public Long getDateTimeReceived() {
        return DateTimeReceived;
    }

    public void setDateTimeReceived(Long DateTimeReceived) {
        this.DateTimeReceived = DateTimeReceived;
    }

}
