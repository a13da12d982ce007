package com.velsanor.cloud;

/**
 * Shared string constants for the cloud code: an expire key, a device type id and a device group
 * name.
 */
public interface Constants {
    String EXPIRE = "expire";

    String DEVICE_TYPE_ID = "BRIDGE";

    String DEVICE_GROUP_NAME = "DEVICE";
}
