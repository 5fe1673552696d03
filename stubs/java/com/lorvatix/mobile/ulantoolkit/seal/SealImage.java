// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.seal;

import java.util.Date;

/** The electronic seal stored on the key: owner details, validity and a PNG image. */
public class SealImage {
    private final String user;
    private final String organization;
    private final String subject;
    private final String description;
    private final Date dateFrom;
    private final Date dateTo;
    private final byte[] imageData;

    public SealImage(String user, String organization, String subject, String description, Date dateFrom,
                     Date dateTo, byte[] imageData) {
        this.user = user;
        this.organization = organization;
        this.subject = subject;
        this.description = description;
        this.dateFrom = new Date(dateFrom.getTime());
        this.dateTo = new Date(dateTo.getTime());
        this.imageData = imageData.clone();
    }

    public String getUser() {
        return user;
    }

    public String getOrganization() {
        return organization;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Date getDateFrom() {
        return new Date(dateFrom.getTime());
    }

    public Date getDateTo() {
        return new Date(dateTo.getTime());
    }

    /** PNG bytes. */
    public byte[] getImageData() {
        return imageData.clone();
    }
}
