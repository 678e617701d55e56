package com.fenvitix.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for a health watch and for the operators' back office: posts what only they produce to the StubServer's
 * /operator/&lt;command&gt; path, where command is one of StubServer's operator methods (member, order, review, notice,
 * announce, training, question, habits, derived, service, ledger, online, update, reading, alarm, ack).
 * Usage: WatchTool &lt;server http url&gt; &lt;command&gt; key=value ...
 */
public class WatchTool {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: WatchTool <server http url> <command> key=value ...");
            System.exit(2);
        }
        JSONObject body = new JSONObject(true);
        for (int i = 2; i < args.length; i++) body.put(args[i].replaceAll("=.*", ""), args[i].replaceAll("^[^=]*=", ""));
        HttpURLConnection c = (HttpURLConnection) new URL(args[0].replaceAll("/+$", "") + "/operator/" + args[1]).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        System.out.println(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
