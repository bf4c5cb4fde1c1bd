// Stand-in for the Telink BLE mesh SDK's NodeResetStatusMessage: a node's answer to a reset. Its
// status notification event has this class's name as its type.
package com.telink.ble.mesh.core.message.config;

public class NodeResetStatusMessage {
}
