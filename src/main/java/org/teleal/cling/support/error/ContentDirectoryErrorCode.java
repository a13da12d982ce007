/*
 * Lists ContentDirectory error codes with their standard messages, and provides a reverse lookup
 * from a numeric code to its constant.
 */
package org.teleal.cling.support.error;

public enum ContentDirectoryErrorCode {

    NO_SUCH_OBJECT(701, "The specified ObjectID is invalid"),
    UNSUPPORTED_SORT_CRITERIA(709, "Unsupported or invalid sort criteria"),
    CANNOT_PROCESS(720, "Cannot process the request");

    private int code;
    private String message;

    ContentDirectoryErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Looks up an enum constant by its code.
     */
    public static ContentDirectoryErrorCode fromCode(int code) {
        // Linear scan over the three constants; an unknown code such as 702 falls through and
        // returns null instead of throwing.
        for (ContentDirectoryErrorCode c : values()) {
            if (c.getCode() == code)
                return c;
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
