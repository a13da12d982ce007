// Stand-in for the stock org.teleal.cling.model.ValidationException (UPnP library 1.x, not served): jUPnP's
// validation errors of a device model, as a message.
package org.teleal.cling.model;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
