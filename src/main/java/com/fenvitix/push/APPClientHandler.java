/*
 * Netty inbound handler for the push connection. It hands each decoded text message to
 * PushService.handleComingMsg, closes the channel when a reader-idle event arrives, and asks
 * PushService to reconnect once the channel goes inactive. Closing on reader idle therefore leads
 * into channelInactive, so a silent server takes the same reconnect path as a dropped link. A
 * reconnect is requested only while PushService's static serverip and serverport hold usable
 * values.
 */
package com.fenvitix.push;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * @category ClientHandler处理消息
 */
public class APPClientHandler extends ChannelInboundHandlerAdapter {

	/**
	 * Gates every Log.i call in this handler; nothing in this class changes it, so logging stays
	 * on.
	 */
	private boolean debug = true;
    /**
     * Receives decoded messages and reconnect requests; it is set once, by the constructor.
     */
    private PushService pushService;

    public APPClientHandler(PushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if(debug){
        	Log.i("EnvoyPush", "APPClientHandler channelActive");
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Passes the event on to the rest of the pipeline before the reconnect decision.
        super.channelInactive(ctx);
        if(debug){
        	Log.i("EnvoyPush", "APPClientHandler channelInactive");
        }

        // A null or empty ip, or a port of 0 or below, means no reconnect is attempted.
        if(PushService.serverip != null 
        		&& PushService.serverip.length() > 0 
        		&& PushService.serverport > 0){
        	//连接信息有值，才进行主动重连
        	pushService.onChannelInactive();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // An earlier handler must turn frames into Strings, as CustomDecoder does; any other type
        // throws ClassCastException, which Netty routes to exceptionCaught.
        String strMsg = (String) msg;
        if(debug){
        	Log.i("EnvoyPush", "APPClientHandler channelRead "+strMsg);
        }
        pushService.handleComingMsg(strMsg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        IdleStateEvent e;
        if(debug){
        	Log.i("EnvoyPush", "APPClientHandler userEventTriggered ");
        }
        if (evt instanceof IdleStateEvent) {
            e = (IdleStateEvent) evt;//收到服务器阻塞
            if (e.state() == IdleState.READER_IDLE) {
            	if(debug){
            		Log.i("EnvoyPush", "APPClientHandler userEventTriggered READER_IDLE");
            	}
                // Closing here fires channelInactive, which then requests the reconnect;
                // writer-idle events are only logged.
                ctx.channel().close();//关闭链接
            } else if (e.state() == IdleState.WRITER_IDLE) {
            	if(debug){
            		Log.i("EnvoyPush", "APPClientHandler userEventTriggered WRITER_IDLE");
            	}
            }
        }
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Forwards the cause to the next handler; the channel is left open here.
        super.exceptionCaught(ctx, cause);
        if(debug){
        	Log.i("EnvoyPush", "APPClientHandler exceptionCaught " + cause);
        }
    }

}
