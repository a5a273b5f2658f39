/*
 * Holds one chart point for ChartView: a time as hour and minute bytes, one brightness percentage
 * byte per channel, and an effect byte where 1 draws a step instead of a slope; it can be written
 * to and rebuilt from a Parcel.
 */
package com.norravik.app.timer.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class FrameData implements Parcelable {
    private byte[] time;
    private byte[] brightnesses;
    private byte effect;

    public FrameData() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up time and brightnesses.
     */
    protected FrameData(Parcel in) {
        time = in.createByteArray();
        brightnesses = in.createByteArray();
        effect = in.readByte();
    }

    public static final Creator<FrameData> CREATOR = new Creator<FrameData>() {
        @Override
        public FrameData createFromParcel(Parcel in) {
            return new FrameData(in);
        }

        @Override
        public FrameData[] newArray(int size) {
            return new FrameData[size];
        }
    };

    public byte[] getTime() {
        return time;
    }

    public void setTime(byte[] time) {
        this.time = time;
    }

    public byte[] getBrightnesses() {
        return brightnesses;
    }

    /**
     * Keeps the given array, not a copy, so frames can share one array, as the extra step points
     * in ChartView.caculateBrightness do.
     */
    public void setBrightnesses(byte[] brightnesses) {
        this.brightnesses = brightnesses;
    }

    public byte getEffect() {
        return effect;
    }

    public void setEffect(byte effect) {
        this.effect = effect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(time);
        dest.writeByteArray(brightnesses);
        dest.writeByte(effect);
    }
}
