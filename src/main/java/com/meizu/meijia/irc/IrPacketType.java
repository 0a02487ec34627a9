/*
 * Maps the one-byte IR packet type to named constants, with IR_PACKET_NONE for any code not
 * listed.
 */
package com.meizu.meijia.irc;

// uint8_t
public enum IrPacketType {
    IR_SEND(0),
    IR_SEND_MISS(1),
    IR_SEND_ACK(2),
    IR_SEND_ID(3),
    IR_SEND_ID_ACK(4),
    IR_LEARN_START(5),
    IR_LEARN_STOP(6),
    IR_LEARN_ACK(7),
    IR_LEARN_TIMEOUT(8),
    IR_LEARN_CODE(9),
    IR_LEARN_CODE_MISS(10),
    IR_LEARN_CODE_ACK(11),
    IR_TIMER_READ(12),
    IR_TIMER_MODIFY(13),
    IR_TIMER_ADD(14),
    IR_TIMER_DELETE(15),
    IR_BATTERY_DATA(16),
    IR_TH_DATA(17),
    IR_GET_KEY(24),
    IR_GET_KEY_ACK(25),
    IR_SET_NAME(26),
    IR_SET_NAME_ACK(27),
    IR_SEND_PACKET_ACK(28),
    IR_SCENE_READ(30),
    IR_SCENE_READ_ACK(31),
    IR_SCENE_SET(32),
    IR_SCENE_SET_ACK(33),
    IR_PACKET_NONE(0xFF);

    public final int code;

    IrPacketType(int code) { this.code = code; }

    /**
     * The byte is widened as unsigned, so -1 becomes 255 and yields IR_PACKET_NONE. Unlisted
     * codes, such as 18 to 23 or 29, also fall back to it after the linear scan.
     */
    public static IrPacketType fromCode(byte value) {
        int code = com.google.common.primitives.UnsignedBytes.toInt(value);
        for (IrPacketType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return IR_PACKET_NONE;
    }
}
