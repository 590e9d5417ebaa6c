/*
 * Wraps a method name and its ready-made XML parameters in a SOAP envelope, posts it to
 * Constants.SERVICE_URL and returns the reply text, turning every failure into "". parseXml then
 * turns that text into a DOM, and textOf reads fields from its rows. Because "" parses into an
 * empty document, a failed call reaches callers as no rows rather than as an exception.
 */
package webservice;

import android.util.Log;

import config.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Posts SOAP requests to the booking web service and parses its replies. */
public class ServiceClient {

    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Calls the service method with the parameters a {@link RequestBuilder} made, and returns the reply,
     * or "" when the service can't be reached or answers with an error.
     */
    public String callService(String methodName, String parameters) {
        // Parameters go in unescaped, so they must already be XML child elements; null gives an
        // empty method element.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + methodName + " xmlns=\"" + NAMESPACE + "\">" + (parameters == null ? "" : parameters)
                + "</" + methodName + "></soap:Body></soap:Envelope>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.SERVICE_URL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The SOAPAction must be the namespace followed by the same method name as the body
            // element.
            connection.setRequestProperty("SOAPAction", NAMESPACE + methodName);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, a SOAP fault included, returns "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                // The body is decoded once, after all chunks are joined, so a UTF-8 character
                // split across two reads stays whole.
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            // Timeouts, unreachable hosts and I/O errors end here; they are logged as a warning
            // and give the same "" as a bad status.
            Log.w("ServiceClient", methodName + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The reply as a DOM document; a reply that is not XML gives an empty document, with no rows. */
    public Document parseXml(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            try {
                return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception notXml) {
                // Unparseable input, "" included, gives a document with no root element, so
                // getDocumentElement() returns null.
                return builder.newDocument();
            }
        } catch (Exception e) {
            // Reached only when no builder can be made; then the result is null, not an empty
            // document.
            return null;
        }
    }

    public Document parseDocument(String xml) {
        return parseXml(xml);
    }

    /** The trimmed text of the row's first element of that tag, or "" when it has none. */
    public static String textOf(Element row, String tag) {
        NodeList nodes = row.getElementsByTagName(tag);
        // Matches descendants at any depth, in document order; e.g. <Fare> 120 </Fare> anywhere in
        // the row gives "120".
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
