/*
 * Relays socket events from RoverGlobal to one RoverInterface set by the caller.
 */
package com.norravik.http;

public class RoverInterfaceUser {

    /**
     * Must be set through setRoverInterface before any Rover_ method runs, or that call throws
     * NullPointerException.
     */
    private RoverInterface roverInterface;

    public void setRoverInterface(RoverInterface roverInterface){
        this.roverInterface = roverInterface;
    }

    public void Rover_connectHostSuccess(){
        roverInterface.connectHostSuccess();
    }

    public void Rover_connectHostFailed(){
        roverInterface.connectHostFailed();

    }

    public void Rover_receivedDataFromHost(byte[] data){
        roverInterface.receivedDataFromHost(data);
    }

}
