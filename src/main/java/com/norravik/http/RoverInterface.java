/*
 * Receives connection results and incoming bytes, which RoverInterfaceUser relays.
 */
package com.norravik.http;

public interface RoverInterface {

    void connectHostSuccess();

    void connectHostFailed();

    void receivedDataFromHost(byte[] data);
}
