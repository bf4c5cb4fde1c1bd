package com.lorladex.realitythird;

/**
 * The long mesh operation the Telink plugin is running; NONE while it is free for a new one.
 */
public enum WorkingMode {
    NONE,
    ADD_DEVICE,
    KEY_BIND,
    OTA,
    DELETE_DEVICE
}
