/*
 * Sends the email, password, assignment name and the map's text form to the submission server as a
 * URL-encoded form, and returns the reply body. A connection failure or interruption is returned
 * as a message instead of being thrown.
 */
package se.kth.ict.id2203.sim;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a solution to the submission server, whose URL is the system property submit.url.
 */
public class Submit
{
    public static String submit(String email, String password, String assignment, Map<String, Long> uids)
    {
        String url = System.getProperty("submit.url", "http://localhost:8203/submit");
        // Each value is encoded, so characters such as & or = inside it cannot split the fields.
        String form = "email=" + encode(email) + "&password=" + encode(password)
                + "&assignment=" + encode(assignment) + "&uids=" + encode(uids.toString());
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form)).build();
            // The body is returned whatever the HTTP status is.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        }
        catch(IOException | InterruptedException e)
        {
            return "could not reach " + url + " (" + e + ")";
        }
    }

    private static String encode(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
