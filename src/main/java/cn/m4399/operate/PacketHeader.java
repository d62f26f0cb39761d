package cn.m4399.operate;

/**
 * The header a Packet is sent with; no file reads a field of it.
 */
public final class PacketHeader {
}
