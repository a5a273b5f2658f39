/*
 * Tests SocketConnect against a loopback server that plays the device. The callbacks put each
 * event into a queue, and the test thread takes them out one at a time, so every assertion waits
 * for the next connect, frame or disconnect in order. The first test sends a frame split across
 * two writes and expects only whole frames back. The second checks that 100 written frames reach
 * the device in call order, byte for byte.
 */
package com.norravik.http;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketConnectTest {

    /**
     * Shared by the callback thread, which adds events, and the test thread, which polls them;
     * frames arrive as byte arrays and state changes as strings.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final SocketConnect connect = new SocketConnect(new SocketCallback() {
        @Override
        public void receive(byte[] data) {
            events.add(data);
        }

        @Override
        public void disconnect() {
            events.add("disconnect");
        }

        @Override
        public void connected() {
            events.add("connected");
        }
    });

    @Test
    public void readsWholeFramesInOrderUntilTheServerCloses() throws Exception {
        byte[] a = frame(0x1A, 0x13, new byte[]{1, 0x16});
        byte[] b = frame(0x1A, 0x3B, new byte[0x1C8]);
        byte[] c = frame(0x23, 0x00, new byte[0]);
        connect.write(a);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket device = accept(server)) {
            OutputStream out = device.getOutputStream();
            // Ends partway through frame b (4 of its 465 bytes), so the first read holds a whole
            // frame plus a fragment; only a is expected before the rest arrives.
            out.write(join(a, Arrays.copyOf(b, 4)));
            assertEquals("connected", next());
            assertArrayEquals(a, (byte[]) next());
            out.write(join(Arrays.copyOfRange(b, 4, b.length), c));
            assertArrayEquals(b, (byte[]) next());
            assertArrayEquals(c, (byte[]) next());
            device.close();
            assertEquals("disconnect", next());
            connect.write(c);
        }
    }

    @Test
    public void writesGoOutInCallOrder() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket device = accept(server)) {
            assertEquals("connected", next());
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            for (int i = 0; i < 100; i++) {
                byte[] f = frame(0x16, 0x00, new byte[]{(byte) i, 50, 50, 50, 50});
                connect.write(f);
                sent.write(f);
            }
            // Without a timeout readNBytes would block forever if fewer bytes arrive.
            device.setSoTimeout(5000);
            assertArrayEquals(sent.toByteArray(), device.getInputStream().readNBytes(sent.size()));
        }
    }

    private Socket accept(ServerSocket server) throws IOException {
        // The address is set before the thread starts, since the thread's run connects using it.
        connect.setRemoteAddress("127.0.0.1", server.getLocalPort());
        new Thread(connect).start();
        return server.accept();
    }

    private Object next() throws InterruptedException {
        // A 5-second bound turns a missing event into a failure instead of a hang.
        Object event = events.poll(5, SECONDS);
        if (event == null) {
            throw new AssertionError("nothing arrived");
        }
        return event;
    }

    /** C0 0A 11 01 cmd sub lenHi lenLo payload... sum. */
    private static byte[] frame(int cmd, int sub, byte[] payload) {
        byte[] f = new byte[payload.length + 9];
        f[0] = (byte) 0xC0;
        f[1] = 0x0A;
        f[2] = 0x11;
        f[3] = 0x01;
        f[4] = (byte) cmd;
        f[5] = (byte) sub;
        // Length is big-endian across two bytes: a 0x1C8 payload gives 01 C8, so the frame is
        // 0x1C8 + 9 = 465 bytes.
        f[6] = (byte) (payload.length >> 8);
        f[7] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 8, payload.length);
        // The last byte is the sum of all bytes before it, wrapped to 8 bits by the byte cast.
        for (int i = 0; i < f.length - 1; i++) {
            f[f.length - 1] += f[i];
        }
        return f;
    }

    private static byte[] join(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
