/*
 * Keeps one long-lived TCP connection to the host and port in SdkConfig.config, writes the cached
 * user's number after connecting, and turns each numeric reply into a change of messageCount plus
 * a Handler call. startSocket stores the shared handler, sets running and queues ConnectTask.
 * After a connection succeeds, ConnectTask queues ListenTask, which probes, reads, and falls into
 * reconnectLoop once the socket reads as closed. All connection state is static and shared across
 * worker threads, and closeSocket stops the loops through the volatile flags.
 */
package com.calvira.sdk;

import android.os.Handler;
import android.os.Message;

import com.calvira.sdk.util.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * socket 长连接
 */

public class SocketClient {

    private static String TAG = "SocketClient";
    private static Socket socket = null;
    /**
     * True means there is no usable connection. connect sets it from the result of sendUserNo, and
     * ListenTask sets it from the urgent-data probe.
     */
    private static volatile Boolean isServerClose = true;
    private static SocketClient instance = new SocketClient();
    private static OutputStream outputStream;
    private static InputStream inputStream;
    public static int messageCount = 0;//当前消息数
    public static int lastMessageCount = 0;//上一次消息数

    private static int reconnectIntervalMs = 60000;//60秒
    private static Handler handler;
    private static volatile boolean running;//socket是否处于运行状态

    private TaskExecutor worker;

    private SocketClient() {

    }

    static void reconnect() {
        reconnectLoop();
    }

    public static void connect() throws IOException {
        // Host and port come from SdkConfig.config. A non-numeric port throws
        // NumberFormatException, which the connect loops do not catch, since they handle only
        // IOException. A socket left from an earlier connection is closed first.
        if (socket != null) {
            socket.close();
        }
        socket = new Socket(SdkConfig.config.cimRedDotUrl, Integer.parseInt(SdkConfig.config.cimRedDotUrlPort));
        socket.setKeepAlive(true);
        AppLogger.getLogger(false).info(TAG,"========链接开始！========");
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
        // A failed write leaves the connection marked closed so the loops try again. With no
        // cached user nothing is written, and that counts as success.
        isServerClose = !sendUserNo();
    }

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * Does one blocking read of up to 1024 bytes per call, and end of stream (-1) changes nothing.
     * The text must parse as an integer: a positive value adds the text's length to messageCount
     * ("12" adds 2), and zero or a negative value resets it. handleMessage is called directly on
     * this thread with what 8195. Any exception, including a non-numeric reply, is swallowed.
     */
    private void readMessage() {
        if (!running) {
            return;
        }
        int msgNum = 0;
        try {
            //读取发来服务器信息
            byte[] buffer = new byte[1024];
            int len = -1;
            if ((len = inputStream.read(buffer)) > -1) {
                String s = new String(buffer, 0, len, "utf-8");
                AppLogger.getLogger(false).info(TAG,"收到数据CustomSocket.CUSTOM_MSG_NUM:" + s);
                if (!StringUtils.isNull(s)) {
                    msgNum = Integer.parseInt(s);
                    if (msgNum > 0) {
                        messageCount += s.length();
                    } else {
                        messageCount = 0;
                    }
                    Message msg = new Message();
                    msg.what = 8195;
                    handler.handleMessage(msg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the calling ListenTask thread and sleeps after each attempt, whether it succeeded or
     * failed. It exits once connect clears isServerClose or closeSocket clears running.
     */
    private static void reconnectLoop() {
        while (running && isServerClose) {
            AppLogger.getLogger(false).info(TAG,"重连socket" + Thread.currentThread().getId());
            try {
                connect();
                Thread.sleep(reconnectIntervalMs);
            } catch (IOException e) {
                try {
                    Thread.sleep(reconnectIntervalMs);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Any exception counts as closed, and a null socket does too.
     */
    private static Boolean isSocketClosed(Socket socket) {
        try {
            socket.sendUrgentData(0);
            return false;
        } catch (Exception se) {
            return true;
        }
    }

    /**
     * 启动socket
     */
    public void startSocket(Handler handler, boolean isShowCimRedDot) {
        // Nothing happens when the red dot is off or the handler is null. Each start replaces the
        // static handler and creates a new TaskExecutor.
        if (!isShowCimRedDot) {
            return;
        }
        AppLogger.getDefault().info(TAG,"startSocket");
        if (handler == null) {
            return;
        }
        SocketClient.handler = handler;
        running = true;
        worker = new TaskExecutor();
        ConnectTask connectTask = new ConnectTask();
        worker.execute(connectTask);
    }

    /**
     * 关闭socket
     */
    public void closeSocket(boolean isShowCimRedDot) {
        // A close before any start (page paused within the start delay) has no worker to stop.
        // The loops are stopped first, then the count is saved to lastMessageCount before it is
        // reset.
        if (!isShowCimRedDot) {
            return;
        }
        AppLogger.getDefault().info(TAG,"关闭socket");
        running = false;
        isServerClose = true;
        lastMessageCount = messageCount;
        messageCount = 0;
        if (worker != null) worker.shutdown();
        try {
            // Closing the socket makes a blocked read fail, so ListenTask can then see that
            // running is false.
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入用户编号给服务器
     */
    private static Boolean sendUserNo() {
        // Writes the bytes in the platform default charset with no delimiter. Only an IOException
        // gives false.
        try {
            if (UserSession.getCachedUser() != null) {
                outputStream.write(UserSession.getCachedUser().getUserNo().getBytes());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public class ConnectTask implements Runnable {

        public void run() {
            while (running && isServerClose) {
                AppLogger.getLogger(false).info(TAG,"连接socket" + Thread.currentThread().getId());
                try {
                    connect();
                    ListenTask listenTask = new ListenTask();
                    worker.execute(listenTask);
                } catch (IOException e) {
                    try {
                        Thread.sleep(reconnectIntervalMs);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }

    public class ListenTask implements Runnable {

        @Override
        public void run() {
            // Each pass probes the socket, reads at most once if it is open, then calls reconnect.
            // reconnect returns at once while the socket is open; otherwise it blocks until the
            // socket reconnects or is stopped.
            while (running) {
                //判断socket是否关闭
                isServerClose = isSocketClosed(socket);
                AppLogger.getLogger(false).info(TAG,"isServerClose:" + String.valueOf(isServerClose));
                if(!isServerClose){
                    readMessage();
                }
                //检测socket状态 并尝试 重新连接
                reconnect();
            }

        }

    }

}
