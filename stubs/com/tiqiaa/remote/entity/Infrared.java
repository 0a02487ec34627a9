// Stand-in for the IR SDK's infrared code bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * One code of a key. data is the send code (the format LearnDecode produces); ir_mark names the
 * code across remotes, so remotes that share a code for a key share its mark.
 */
public class Infrared {

    private byte[] data;
    private int ir_mark;
    private int key_type;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getIr_mark() {
        return ir_mark;
    }

    public void setIr_mark(int ir_mark) {
        this.ir_mark = ir_mark;
    }

    public int getKey_type() {
        return key_type;
    }

    public void setKey_type(int key_type) {
        this.key_type = key_type;
    }
}
