// Stand-in for the IR SDK's exact-match query bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

import java.util.List;

/**
 * One round of exact matching: the marks the appliance did and did not answer and the keys that
 * found nothing. The answering side sets next_key, the key type every returned candidate offers
 * first for the next test.
 */
public class MatchPage {

    private long brand_id;
    private int appliance_type;
    private List<Integer> failedKeys;
    private List<IRMark> wrongMarks;
    private List<IRMark> okMarks;
    private int next_key;

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public List<Integer> getFailedKeys() {
        return failedKeys;
    }

    public void setFailedKeys(List<Integer> failedKeys) {
        this.failedKeys = failedKeys;
    }

    public List<IRMark> getWrongMarks() {
        return wrongMarks;
    }

    public void setWrongMarks(List<IRMark> wrongMarks) {
        this.wrongMarks = wrongMarks;
    }

    public List<IRMark> getOkMarks() {
        return okMarks;
    }

    public void setOkMarks(List<IRMark> okMarks) {
        this.okMarks = okMarks;
    }

    public int getNext_key() {
        return next_key;
    }

    public void setNext_key(int next_key) {
        this.next_key = next_key;
    }

    /**
     * A tested code: its Infrared.ir_mark and key_type.
     */
    public static class IRMark {

        private int ir_mark;
        private int key_type;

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
}
