/*
 * Callbacks reporting a permission request's success, or its failure with a message.
 */
package com.velsanor.contacts;

/**
 * @描述：权限申请监听
 */
public interface ContactPermissionListener {
    void onSuccess();

    void onFailed(String errorMsg);
}
