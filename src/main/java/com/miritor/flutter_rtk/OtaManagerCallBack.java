/*
 * Receives OtaManager's device states 0 to 3, progress percentages and error messages, each tagged
 * with the address.
 */
package com.miritor.flutter_rtk;

public interface OtaManagerCallBack {

    void deviceStateCallBack(int deviceState, String deviceUUID);

    void progressCallBack(int percent, boolean completed, String deviceUUID);

    void errorCallBack(String errMsg, String deviceUUID);
}
