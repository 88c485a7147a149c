/*
 * Holds one inventory's nine String values: who created and approved it, the dates of both, its
 * description, ID, last capture, period and status. InventarioAdapter shows six of them in each
 * list row; the approval fields and the creation date are not used by that adapter.
 */
package com.selvaza.museoactivos.classes;

public class InventarioClass {

    private String ApprovedBy;
    private String CreatedBy;
    private String DateApproved;
    private String DateCreated;
    private String Description;
    /**
     * Kept as text, so the adapter shows it exactly as stored, with no number formatting.
     */
    private String ID;
    private String LastCapture;
    private String Period;
    private String Status;

    /**
     * Parameters run in the same alphabetical order as the fields, all String. Only ID needs
     * this., because its parameter shares the field's exact name.
     */
    public InventarioClass(String approvedBy, String createdBy, String dateApproved, String dateCreated,
                           String description, String ID, String lastCapture, String period, String status) {
        ApprovedBy = approvedBy;
        CreatedBy = createdBy;
        DateApproved = dateApproved;
        DateCreated = dateCreated;
        Description = description;
        this.ID = ID;
        LastCapture = lastCapture;
        Period = period;
        Status = status;
    }

    /**
     * Leaves every field null until it is filled through the setters.
     */
    public InventarioClass() { }

    public String getApprovedBy() {
        return ApprovedBy;
    }

    public void setApprovedBy(String approvedBy) {
        ApprovedBy = approvedBy;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getDateApproved() {
        return DateApproved;
    }

    public void setDateApproved(String dateApproved) {
        DateApproved = dateApproved;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLastCapture() {
        return LastCapture;
    }

    public void setLastCapture(String lastCapture) {
        LastCapture = lastCapture;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    /**
     * Status is free text, returned as stored; no set of values is enforced.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
