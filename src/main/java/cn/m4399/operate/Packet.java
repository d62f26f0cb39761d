/*
 * Holds one packet: the header, a numeric type, a name and the payload, which is stored in the
 * data field inherited from BasePacket. Sequence, timestamp and tag are filled in after
 * construction.
 */
package cn.m4399.operate;

public final class Packet extends BasePacket {
    public PacketHeader header;
    public int type;
    public String name;
    public String tag;
    public long sequence;
    public long timestamp;

    public Packet(PacketHeader header, int type, String name, byte[] data) {
        this.header = header;
        this.type = type;
        this.name = name;
        this.data = data;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public PacketHeader getHeader() {
        return header;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
