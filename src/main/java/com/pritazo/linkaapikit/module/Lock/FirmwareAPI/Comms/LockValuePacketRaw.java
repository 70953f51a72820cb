/*
 * Decodes one raw value packet from the lock. The constructor keeps the length, command, index and
 * type header bytes, up to 14 payload bytes as unsigned ints (0–255), and a little-endian value
 * read from the last two bytes into mCRC. toString picks a layout from the index. The battery-lock
 * getters read the index-10 layout: versions, status flags, input and USB readings, and
 * temperature.
 */
package com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms;

import android.util.Log;

import java.util.Arrays;

public class LockValuePacketRaw extends LockDataPacket{
    private int mLength, mCmd, mIndex,mType,mCRC;
    private int[] mData;
    public LockValuePacketRaw(byte[] data) {
        super(data);
        mData = new int[14];
        // Input shorter than 12 bytes leaves every field zero and the payload all zeros.
        if(data.length>=12) {
            Log.e("RawPacketValue", "command = " + data[1] + " index = " + data[2] + " type= " + data[3]);
            Log.e("RawPacketValue", "length "+data.length+" / " + data[0]);
            Log.e("RawPacketValue", Arrays.toString(data));
            // The header fields keep Java's signed byte values, so 0x80 becomes -128.
            mLength = data[0];
            mCmd = data[1];
            mIndex = data[2];
            mType = data[3];
            int size = 14;
            // The four header bytes and the two trailing bytes are left out of the payload. A
            // 16-byte packet copies 10 payload bytes and zero-fills the other 4; 20 or more bytes
            // copy bytes 4 to 17.
            if(data.length<20){
                size=data.length-6;
            }
            for (int i = 0; i < size; i++)
                mData[i] = (data[4 + i] & 0xFF);
            mCRC = LockAdV1.getShortFromBytesLittleEndian(data, data.length-2);
        }
    }

    /**
     * Each int becomes one char, so zero-filled payload slots turn into NUL characters in the
     * result.
     */
    public static String convertIntToChar(int[] intArray) {
        char[] charArray = new char[intArray.length];

        for (int i = 0; i < intArray.length; i++) {
            charArray[i] = (char) intArray[i];
        }
        return new String(charArray);
    }
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();

        // Any index without a case yields an empty string.
        switch (mIndex) {
            case 3:
                res.append(String.format("%d", mData[0]));
                break;

            case 5:
                res.append(String.format("IP Address: %d.%d.%d.%d", mData[0], mData[1], mData[2], mData[3]));
                break;

            case 6:
                res.append(convertIntToChar(mData));
                break;
            case 4:
                res.append(convertIntToChar(mData));
                break;
            case 7:
                res.append(convertIntToChar(mData));
                break;
            case 8:
                res.append(String.format(" Hw-V:%d.%d.%d.%d", mData[0], mData[1], mData[2], mData[3]));
                res.append(String.format(" App-V:%d.%d.%d.%d", mData[4], mData[5], mData[6], mData[7]));
                res.append(String.format(" Boot-V:%d.%d.%d.%d", mData[8], mData[9], mData[10], mData[11]));
                break;
            case 9:
                int[] tempDevice = new int[7];
                int[] tempManufacturer = new int[7];
                // Index 9 splits the 14 payload bytes into two fixed 7-character names.
                System.arraycopy(mData, 0, tempDevice, 0, 7);
                System.arraycopy(mData, 7, tempManufacturer, 0, 7);


                res.append(" DeviceName:" + convertIntToChar(tempDevice));
                res.append(" Manufacturer:" + convertIntToChar(tempManufacturer));
                break;
            case 10:
                res.append(String.format(" Fw-V:%d.%d.%d", mData[0], mData[1], mData[2]));
                res.append(String.format(" Hv-V:%d.%d.%d", mData[3], mData[4], mData[5]));
                res.append(String.format(" Status:%d", mData[6]));
                // The ints are cast back to byte because bytesToUSHORT takes bytes; values stay
                // within 0–255.
                res.append(String.format(" Vin:%d", bytesToUSHORT((byte) mData[7], (byte) mData[8])));
                res.append(String.format(" Vusb:%d", mData[9]));
                res.append(String.format(" Temp:%d", bytesToUSHORT((byte) mData[10], (byte) mData[11])));
                break;

            default:

            }
            return res.toString();
    }

    public String GetBatteryLockFirmwareVersion(){
        return String.format("%d.%d.%d", mData[0],mData[1],mData[2]);
    }
    public String GetBatteryLockHardwareVersion(){
        return String.format("%d.%d.%d", mData[3],mData[4],mData[5]);
    }
    public int GetBatteryLockStatusRaw(){
        return mData[6];
    }

    /**
     * Each set bit of payload byte 6 adds one word; for example, 0x03 gives "Secured Released".
     * Bits above 0x10 are ignored, and if no listed bit is set the result is "Not Detected".
     */
    public String GetBatteryLockStatus(){
        String result = "";
        if ((mData[6] & 0x01) != 0) {
            result = "Secured ";
        }
        if ((mData[6] & 0x02) != 0) {
            result = result+"Released ";
        }
        if ((mData[6] & 0x04) != 0) {
            result = result+"In Between ";
        }
        if ((mData[6] & 0x08) != 0) {
            result = result+"Timeout ";
        }
        if ((mData[6] & 0x10) != 0) {
            result = result+"Overcurrent ";
        }
        if(result.length()==0){
            return "Not Detected";
        }else{
            return result.trim();
        }
    }

    public int GetBatteryLockVin(){
        return bytesToUSHORT((byte) mData[7], (byte) mData[8]);
    }
    public int GetBatteryLockVusb(){
        return mData[9];
    }
    public double GetBatteryLockTemp(){
       // The raw value is divided by ten, so a raw 253 returns 25.3.
       return bytesToUSHORT((byte) mData[10], (byte) mData[11])/10.0;
    }

    public int getIndex(){
        return mIndex;
    }
}
