/*
 * Stand-in, not part of the product: the intranet page that util.URLNotifier notifies is not in
 * this code, so this small HTTP server on the loopback address takes its place. It decodes the
 * "kes" parameter of each request with KES (user name and subject), prints them and answers
 * them in one line; a repeated or malformed kes is refused.
 *
 * usage: standin.KESNotificationServer <port>
 */
package standin;

import cl.solnoria.core.util.security.KES;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class KESNotificationServer
{
    public static void main(String[] args) throws IOException
    {
        final KES.Marshaller marshaller = KES.getMarshaller();
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                String kes = null;
                String query = exchange.getRequestURI().getRawQuery();
                String[] params = (query == null) ? new String[0] : query.split("&");

                for (int i = 0; i < params.length; i++)
                    if (params[i].startsWith("kes="))
                        kes = params[i].substring(4);

                String[] data = KES.getData(kes, marshaller);
                String reply = (data == null) ? "REFUSED repeated or malformed kes"
                                              : "OK user=" + data[0] + " subject=" + data[1];

                System.out.println(exchange.getRequestURI().getPath() + ": " + reply);

                byte[] body = (reply + "\n").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }
}
