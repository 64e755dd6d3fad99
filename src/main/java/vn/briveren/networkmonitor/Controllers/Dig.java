package vn.briveren.networkmonitor.Controllers;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import java.io.IOException;

import vn.briveren.networkmonitor.Models.KQDNS;

/**
 * One A query, as `dig @server name`, through dnsjava. DELAY is the query time in ms and RESPONSE
 * the reply's text, whose ";; ANSWERS:" section the caller reads.
 */
public class Dig {
    public KQDNS main(String[] args) throws IOException {
        String server = "";
        String name = "";
        for (String arg : args) {
            if (arg.startsWith("@")) server = arg.substring(1);
            else name = arg;
        }
        SimpleResolver resolver = server.isEmpty() ? new SimpleResolver() : new SimpleResolver(server);
        Message query = Message.newQuery(Record.newRecord(Name.fromString(name, Name.root), Type.A, DClass.IN));
        long start = System.nanoTime();
        Message response = resolver.send(query);
        KQDNS kqdns = new KQDNS();
        kqdns.setDELAY((System.nanoTime() - start) / 1000000f);
        kqdns.setRESPONSE(response.toString());
        return kqdns;
    }
}
