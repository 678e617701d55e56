package com.fenvitix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the push server that push/PushService connects to: frames of 0x8D, version 1, a 4-byte big-endian
 * length and UTF-8 JSON (push/MsgBuilder, push/CustomDecoder). Holds the open sockets and the envoy uid each one
 * logged in as; what a frame means is decided by StubServer.onFrame.
 */
final class PushServer {
    final Map<Channel, Integer> socks = new ConcurrentHashMap<>();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;
    private int seq;

    PushServer(StubServer srv, int port) throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel c) {
                        c.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 2, 4, 0, 6),
                                new SimpleChannelInboundHandler<ByteBuf>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf m) {
                                        srv.onFrame(ctx.channel(), JSON.parseObject(m.toString(StandardCharsets.UTF_8)));
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        socks.remove(ctx.channel());
                                    }
                                });
                    }
                }).bind("127.0.0.1", port).sync().channel();
    }

    int port() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    ChannelFuture send(Channel c, JSONObject frame) {
        byte[] b = frame.toJSONString().getBytes(StandardCharsets.UTF_8);
        return c.writeAndFlush(Unpooled.buffer(6 + b.length).writeByte(0x8D).writeByte(1).writeInt(b.length).writeBytes(b));
    }

    /** A server-made frame (its own seqnum) to every socket of these envoys but one. */
    synchronized void push(Collection<Integer> uids, int cmd, JSONObject aps, JSONObject body, Channel except) {
        JSONObject f = StubServer.o("cmd", cmd, "seqnum", ++seq, "status", 0, "aps", aps, "body", body);
        socks.forEach((c, uid) -> {
            if (c != except && uids.contains(uid)) send(c, f);
        });
    }

    /** "Logged in elsewhere" (214) to the account's open sockets, which are then closed. */
    synchronized void kick(int uid) {
        socks.forEach((c, u) -> {
            if (u == uid && socks.remove(c) != null)
                send(c, StubServer.o("cmd", 214, "seqnum", ++seq, "status", 0)).addListener(ChannelFutureListener.CLOSE);
        });
    }

    void stop() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully();
    }
}
