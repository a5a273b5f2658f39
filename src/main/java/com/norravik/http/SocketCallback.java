/*
 * Events that SocketConnect reports: received bytes, a lost connection and a made connection.
 */
package com.norravik.http;

public interface SocketCallback {

    void receive(byte[] data);

    void disconnect();

    void connected();
}
