// Stand-in for the course's submission server: it accepts the one account given at its start and
// records each accepted submission by printing it. Start it with: <port> <email> <password>
package se.kth.ict.id2203.submit;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class SubmissionServer
{
    public static HttpServer start(int port, String email, String password) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/submit", exchange ->
        {
            Map<String, String> form = new HashMap<>();
            for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                String[] field = pair.split("=", 2);
                form.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
            }
            String reply = "Success";
            if(!email.equals(form.get("email")))
            {
                reply = "unknown email " + form.get("email");
            }
            else if(!password.equals(form.get("password")))
            {
                reply = "wrong password";
            }
            else
            {
                System.out.println("Recorded submission of " + form.get("assignment") + " by " + email + ": " + form.get("uids"));
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.equals("Success") ? 200 : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Submission server listening on port " + args[0]);
    }
}
