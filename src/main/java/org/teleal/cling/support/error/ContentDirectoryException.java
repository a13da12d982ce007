/*
 * Wraps ContentDirectory action failures as ActionException instances, building the code and
 * message either from raw values, a generic ErrorCode, or a ContentDirectoryErrorCode constant.
 */
package org.teleal.cling.support.error;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.types.ErrorCode;

/**
 * An {@link org.teleal.cling.model.action.ActionInvocation} failed.
 */
public class ContentDirectoryException extends ActionException {

    public ContentDirectoryException(int errorCode, String errorDescription) {
        super(errorCode, errorDescription);
    }

    public ContentDirectoryException(int errorCode, String errorDescription, Throwable cause) {
        super(errorCode, errorDescription, cause);
    }

    public ContentDirectoryException(ErrorCode defaultError) {
        super(defaultError);
    }

    public ContentDirectoryException(ErrorCode defaultError, String detaildErrorMessage) {
        super(defaultError, detaildErrorMessage);
    }

    public ContentDirectoryException(ContentDirectoryErrorCode contentDirectoryErrorCode)
    {
        super(contentDirectoryErrorCode.getCode(), contentDirectoryErrorCode.getMessage());
    }

    public ContentDirectoryException(ContentDirectoryErrorCode contentDirectoryErrorCode, String reason) {
        // The message is the standard text followed by the reason, each ending in a period. For
        // example, NO_SUCH_OBJECT with reason "id 5" gives "The specified ObjectID is invalid. id
        // 5."; a null reason is concatenated as the text "null".
        super(contentDirectoryErrorCode.getCode(), contentDirectoryErrorCode.getMessage() + ". " + reason + ".");
    }

}
