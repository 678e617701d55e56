/*
 * Splits the inbound byte stream into frames made of a 6-byte header plus a body, and returns each
 * body decoded as a UTF-8 String. The header matches MsgBuilder.buildMsg: byte 0 must be
 * MSG_HEAD_FIXED, byte 1 is not checked, and bytes 2 to 5 carry the body length big-endian. This
 * decode replaces the parent's framing, so of the constructor arguments only maxFrameLength is
 * checked here. An incomplete frame returns null, and Netty calls again when more bytes arrive.
 */
package com.fenvitix.push;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.TooLongFrameException;

/**
 * @category 自定义解码器
 */
public class CustomDecoder extends LengthFieldBasedFrameDecoder {

    /**
     * Marker byte, version byte and a 4-byte length, as written by MsgBuilder.buildMsg.
     */
    private static final int HEADER_SIZE = 6;

    /**
     * Kept here because the parent's copy is private.
     */
    private final int maxFrameLength;

    public CustomDecoder(int maxFrameLength,
                         int lengthFieldOffset,
                         int lengthFieldLength,
                         int lengthAdjustment,
                         int initialBytesToStrip,
                         boolean failFast) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected synchronized Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {

        String msg = null;
        if (null == in) return msg;
        // With fewer than 6 readable bytes, nothing is consumed and null is returned.
        if (in.readableBytes() >= HEADER_SIZE) {
        	
        	//获取包头
        	ByteBuf bufMsgHead = in.copy(0, HEADER_SIZE);
            // copy(0, ...) reads at absolute index 0, which is the frame start only while
            // readerIndex is 0; discardReadBytes after each frame keeps it there.
            byte[] msgHead = new byte[HEADER_SIZE];
            bufMsgHead.readBytes(msgHead);
            bufMsgHead.release();
            
            //检验头部固定字符
            if(msgHead[0] != MsgBuilder.MSG_HEAD_FIXED){
            	Log.i("EnvoyPush", "CustomDecoder decode head flag="+ByteUtil.bytesToHexString(msgHead));
            	// Any other first byte ends this decode with an exception, and nothing has been
            	// consumed from in.
            	throw new Exception("未获取到正确头部");
            }
            Log.i("EnvoyPush", "CustomDecoder decode fixFlag= 0x8d right flag");
            
            //获取包中内容长度
            int offset = 0;
            // Bytes 2 to 5 form a big-endian length; for example 00 00 01 2C gives 300. A top byte
            // of 0x80 or more gives a negative int.
            int length = (msgHead[offset+5] & 0xFF)|((msgHead[offset+4] & 0xFF) << 8)|((msgHead[offset+3] & 0xFF) << 16)|((msgHead[offset+2] & 0xFF) << 24);
            Log.i("EnvoyPush", "CustomDecoder decode 包长度：length="+length+", msgHead="+ByteUtil.bytesToHexString(msgHead));
            if (length < 0) {
            	throw new CorruptedFrameException("negative length: " + length);
            }
            // The sum is widened to long so that a length near Integer.MAX_VALUE cannot wrap. For
            // example, with maxFrameLength 1024 a length of 1019 is rejected (1025 > 1024) and
            // 1018 is accepted.
            if ((long) HEADER_SIZE + length > maxFrameLength) {
            	throw new TooLongFrameException("frame length exceeds " + maxFrameLength + ": " + ((long) HEADER_SIZE + length));
            }
            // An incomplete frame is only logged: nothing is consumed and null is returned.
            if (in.readableBytes() < HEADER_SIZE + length) {
            	Log.i("EnvoyPush", "CustomDecoder decode 可读内容length="+in.readableBytes()+", 包长度：length="+length);
            } else {
                // Consumes the whole frame, header included, and advances the reader index.
                ByteBuf buftmp = in.readBytes(HEADER_SIZE + length);
                byte[] msgtmp = new byte[HEADER_SIZE + length];
                buftmp.readBytes(msgtmp);
                buftmp.release();

                Log.i("EnvoyPush", "CustomDecoder decode org="+ByteUtil.bytesToHexString(msgtmp));
                byte[] msguse = new byte[length];
                // Drops the 6 header bytes and keeps only the body.
                System.arraycopy(msgtmp, HEADER_SIZE, msguse, 0, length);
                
                // Shifts any bytes of a following frame down to index 0, where the header copy
                // looks next.
                in.discardReadBytes();//废弃已读过的字节
                msg = new String(msguse, "UTF-8");
            }
        }
        return msg;
    }
}
