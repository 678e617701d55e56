/*
 * Builds outbound frames: a 6-byte header (marker, version 1, big-endian body length) followed by
 * the UTF-8 body, the layout CustomDecoder reads.
 */
package com.fenvitix.push;

import java.io.UnsupportedEncodingException;

/**
 * @category 消息组包方法
 *
 */
public class MsgBuilder {

	/**
	 * CustomDecoder rejects any frame whose byte 0 differs from this marker.
	 */
	public static final byte MSG_HEAD_FIXED = (byte)0x8d;  //0x8d=141, (byte)0x8D=-115

	/**
	 * 组装带有包头的请求数据
	 * @param msgType	未使用，协议版本固定为1
	 * @param jsonStr	具体内容(开发者负责)
	 * @return 带包头的数据包，编码失败时为null
	 * 请求数据包基本数据格式              
	 * -------------------------------------------------------
	 * |请求包头 | 协议版本| 包长度 | 具体内容（由开发者定义）	|
	 * -------------------------------------------------------
	 * | 1byte	| 1byte | 4byte | xxx          			|
	 * -------------------------------------------------------
	 */
    public static byte[] buildMsg(byte msgType, String jsonStr) {

        byte[] msgHead = new byte[6];   
        msgHead[0] = MSG_HEAD_FIXED;
        msgHead[1] = 0x01;//固定协议版本
        byte[] bytes = null;
        try {
        	byte[] byteContent = jsonStr.getBytes("UTF-8");
        	
        	// Counts UTF-8 bytes, not characters, so each Chinese character adds 3.
        	int msgLenth = byteContent.length;
            // Most significant byte first; for example, 300 becomes 00 00 01 2C in bytes 2 to 5.
            msgHead[2] = (byte)(msgLenth>>24&0xff);
            msgHead[3] = (byte)(msgLenth>>16&0xff);
            msgHead[4] = (byte)(msgLenth>>8&0xff);
            msgHead[5] = (byte)(msgLenth&0xff);
            bytes = ByteUtil.addBytes(msgHead, byteContent);
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
