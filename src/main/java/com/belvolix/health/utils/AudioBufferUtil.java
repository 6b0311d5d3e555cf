/*
 * Keeps stethoscope audio frames in one fixed 256 KB byte array behind synchronized methods, so
 * threads always see matching read and write positions. A reader peeks with read(), then advances
 * with moveReadPos(). Positions only move forward until clear() resets them to zero.
 */
package com.belvolix.health.utils;

/**
 * 听诊器音频帧缓冲：读指针 read() 只取数据不移动，moveReadPos() 移动读指针，
 * addReadPkg() 记录已读出的帧数。
 */
public class AudioBufferUtil {

    //帧头：4 字节标志 + 4 字节保留 + 4 字节长度
    private static final int FRAME_HEAD_SIZE = 12;
    private static final int BUFFER_SIZE = 256 * 1024;

    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    private int mReadPos = 0;
    private int mWritePos = 0;
    private int mReadPkg = 0;

    public synchronized void clear() {
        mReadPos = 0;
        mWritePos = 0;
        mReadPkg = 0;
    }

    //缓冲中至少有一个帧头时可读
    public synchronized boolean getReadable() {
        // Example: written to 40 and read to 30 leaves 10 bytes, fewer than the 12-byte header, so
        // this returns false.
        return mWritePos - mReadPos >= FRAME_HEAD_SIZE;
    }

    //从读指针处取 len 字节（不足部分补 0），读指针不动
    public synchronized byte[] read(int len) {
        // A negative len gives an empty array. Example: len 20 with 8 unread bytes copies 8 and
        // leaves 12 zeros.
        byte[] data = new byte[Math.max(len, 0)];
        int count = Math.min(data.length, mWritePos - mReadPos);
        if (count > 0) {
            System.arraycopy(mBuffer, mReadPos, data, 0, count);
        }
        return data;
    }

    public synchronized void moveReadPos(int len) {
        // Clamped to the write position so reading never passes unwritten data; a negative len
        // counts as 0.
        mReadPos = Math.min(mReadPos + Math.max(len, 0), mWritePos);
    }

    public synchronized void addReadPkg(int count) {
        mReadPkg += count;
    }
}
