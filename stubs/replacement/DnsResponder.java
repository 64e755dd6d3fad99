// Part of the stand-in for the project's servers (a replacement, not the real backend): a DNS server on
// UDP 127.0.0.1:53 that answers A queries from the seed's "dns" records ({NAME, A}); other names get NXDOMAIN.
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DnsResponder {
    private DnsResponder() {
    }

    /** Once per JVM; a failure to bind the port is reported and leaves the HTTP server running. */
    static void start(JsonObject seed) {
        List<String> started = ReplacementServer.shared("dnsStarted", ArrayList::new);
        if (!started.isEmpty()) return;
        started.add("yes");
        Map<String, String> records = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("dns"))
            records.put(DeviceApi.str(e.getAsJsonObject(), "NAME").toLowerCase() + ".", DeviceApi.str(e.getAsJsonObject(), "A"));
        try {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
            Thread t = new Thread(() -> serve(socket, records), "replacement-dns");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            System.out.println("replacement: no DNS responder on 127.0.0.1:53: " + e);
        }
    }

    private static void serve(DatagramSocket socket, Map<String, String> records) {
        byte[] buf = new byte[512];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                Message query = new Message(Arrays.copyOf(in.getData(), in.getLength()));
                byte[] out = answer(query, records).toWire(512);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static Message answer(Message query, Map<String, String> records) throws Exception {
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) reply.getHeader().setFlag(Flags.RD);
        Record question = query.getQuestion();
        reply.addRecord(question, Section.QUESTION);
        String ip = records.get(question.getName().toString().toLowerCase());
        if (ip == null) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        } else if (question.getType() == Type.A) {
            // The answer always has class IN and a fixed 300-second TTL, whatever class the
            // question named, unlike a DNS server, which answers in the question's class.
            reply.addRecord(new ARecord(question.getName(), DClass.IN, 300, InetAddress.getByName(ip)), Section.ANSWER);
        }
        return reply;
    }
}
