package com.norravik.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One TCP connection to the device. run() connects, reports connected(), then hands every whole
 * frame it reads to receive() until the stream ends, and reports disconnect() once. write() may be
 * called from any thread: the frames go out in call order on a writer thread of their own, and a
 * frame written while not connected is dropped.
 */
public class SocketConnect implements Runnable {

    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * A frame is 8 header bytes, the payload (its length in bytes 6 and 7, high byte first) and
     * one sum byte.
     */
    private static final int HEAD_LENGTH = 8;

    private SocketCallback callback;
    private String host;
    private int port;
    private volatile Socket socket;
    private ExecutorService writer = Executors.newSingleThreadExecutor();

    public SocketConnect(SocketCallback callback) {
        this.callback = callback;
    }

    public void setRemoteAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket = s;
            callback.connected();
            read(s.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        writer.shutdown();
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.disconnect();
    }

    /**
     * Bytes that do not yet make a whole frame are kept and joined with the next read, so a frame
     * split over several reads arrives whole, and several frames in one read arrive one by one.
     */
    private void read(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        byte[] pending = new byte[0];
        int count;
        while ((count = in.read(buffer)) != -1) {
            byte[] data = new byte[pending.length + count];
            System.arraycopy(pending, 0, data, 0, pending.length);
            System.arraycopy(buffer, 0, data, pending.length, count);
            int start = 0;
            while (data.length - start >= HEAD_LENGTH) {
                int length = HEAD_LENGTH + ((data[start + 6] & 0xFF) << 8 | (data[start + 7] & 0xFF)) + 1;
                if (data.length - start < length) {
                    break;
                }
                callback.receive(Arrays.copyOfRange(data, start, start + length));
                start += length;
            }
            pending = Arrays.copyOfRange(data, start, data.length);
        }
    }

    public void write(final byte[] data) {
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    Socket s = socket;
                    if (s == null) {
                        return;
                    }
                    try {
                        OutputStream out = s.getOutputStream();
                        out.write(data);
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // The connection has ended and its writer is shut down: the frame is dropped.
        }
    }
}
