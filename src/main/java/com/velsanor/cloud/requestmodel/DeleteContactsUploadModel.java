/*
 * Request body that names the contacts to remove, one ContactInfosBean per contact, each carrying
 * only its contactId.
 */
package com.velsanor.cloud.requestmodel;

import java.io.Serializable;
import java.util.List;

/**
 * Body of /phonebook/contactInfo/remove: {"contactInfos":[{"contactId":"..."}]}.
 */
public class DeleteContactsUploadModel implements Serializable {
    /**
     * Null until setContactInfos is called.
     */
    private List<ContactInfosBean> contactInfos;

    public List<ContactInfosBean> getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(List<ContactInfosBean> contactInfos) {
        this.contactInfos = contactInfos;
    }

    /**
     * Static nested, so an entry can be created without an enclosing model.
     */
    public static class ContactInfosBean implements Serializable {
        private String contactId;

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }
    }
}
