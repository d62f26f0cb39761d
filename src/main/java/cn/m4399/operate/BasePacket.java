/*
 * Base type for packets, holding the raw payload bytes in a public array.
 */
package cn.m4399.operate;

/**
 * What every packet carries: its payload bytes.
 */
public abstract class BasePacket {
    public byte[] data;
}
