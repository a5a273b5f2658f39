/*
 * Holds the app-wide socket link to the device as a lazily created single instance. initSocket
 * builds a SocketConnect whose callbacks update connectFlag and reConnectTimes and forward each
 * event to interfaceUser and, if set, to the onSocketListener, then runs it on a new thread. It
 * also reads Wi-Fi state and computes a one-byte additive checksum.
 */
package com.norravik.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class RoverGlobal {

    private onSocketListener listener;

    /**
     * Set true by the connected callback and false by disconnect; public, so callers read it
     * directly.
     */
    public boolean connectFlag = false;
    private static RoverGlobal instance = null;
    public SocketConnect connect;
    public int reConnectTimes = 0;
    public RoverInterfaceUser interfaceUser;
    public Context globalContent = null;

    public String deviceName = null;

    /* constructor methods */
    private RoverGlobal() {
    }

    public static RoverGlobal getInstance() {
        if (instance == null)
            instance = new RoverGlobal();
        return instance;
    }

    public void initSocket() {
        // interfaceUser must be set before this socket reports anything, since every callback
        // calls it without a null check.
        connect = new SocketConnect(new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                interfaceUser.Rover_receivedDataFromHost(data);
            }

            @Override
            public void disconnect() {
                Log.i("与设备断开连接","  fuck   fuck ");
                connectFlag = false;
                interfaceUser.Rover_connectHostFailed();
                if (listener!=null){
                    listener.disconnect();
                }
            }

            @Override
            public void connected() {
                Log.i("连接成功"," ");
                connectFlag = true;
                interfaceUser.Rover_connectHostSuccess();
                reConnectTimes = 0;
                if (listener != null) {
                    listener.connected();
                }
            }

        });
        // The lamp.host and lamp.port settings point the app at another controller; without them
        // it keeps the device's address.
        connect.setRemoteAddress(System.getProperty("lamp.host", "192.168.3.26"), Integer.getInteger("lamp.port", 333));
        // Each call makes a new SocketConnect and thread, and connect then refers only to the
        // newest one.
        new Thread(connect).start();
    }


    public void setOnSocketListener(onSocketListener listener){
        this.listener = listener;
    }


    public interface onSocketListener {
        void connected();
        void disconnect();
    }

    public boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public String getConnectWifiSSID(Context context) {
        String ssid = null;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        if(null != mWifiManager){
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /*
    * 求校验和
    */
    public byte getAddValue(byte[] data,int lenght){
        byte num = 0;
        for(int i = 0 ;i < lenght ;i++){
            num += data[i];
        }
        return num;
    }

}
