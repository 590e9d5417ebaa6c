package stub.bookingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import config.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the booking web service: a small SOAP server on this machine that answers the methods
 * the app calls from its own data ({@link ServiceData}) and logic. It listens on the port of the app's
 * service address setting ({@code config.Constants.SERVICE_URL}). Each reply carries the method's
 * tables the way the service's DataSets do: {@code <NewDataSet><Table>...</Table></NewDataSet>}.
 * Pages such as the payment gateway's are served over GET from the same port, and so are the images
 * that it names under {@code /images/} (placeholder files shipped beside this class, in images/).
 */
public final class BookingService {

    /** One service method: its parameters by name in, the tables of its reply out. */
    public interface Method {
        String call(Map<String, String> params) throws Exception;
    }

    /** A page served over GET: the query parameters in, the HTML out. */
    public interface Page {
        String serve(Map<String, String> query) throws Exception;
    }

    static final Map<String, Method> METHODS = new HashMap<>();
    static final Map<String, Page> PAGES = new HashMap<>();

    static {
        StartMethods.register();
        SeatMethods.register();
        PaymentMethods.register();
        RouteMethods.register();
        AccountMethods.register();
        BookingMethods.register();
        InfoMethods.register();
    }

    /** The key under which the running server is kept JVM-wide, as each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "stub.bookingservice.server";
    private static HttpServer server;

    private BookingService() {
    }

    /**
     * Starts the server on the port of the app's service address and returns that port. Once per JVM:
     * a server that another class loader (another Robolectric sandbox) started is stopped first, so the
     * one that answers is always the caller's, with the caller's data.
     */
    public static synchronized int start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server == null || running != server) {
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            server = bind(new URL(Constants.SERVICE_URL).getPort());
            server.createContext("/", BookingService::handle);
            server.start();
            System.getProperties().put(RUNNING, server);
        }
        return server.getAddress().getPort();
    }

    /** The port may still be held for a moment by the server just stopped. */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            System.getProperties().remove(RUNNING, server);
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "text/xml; charset=utf-8";
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                InputStream image = path.matches("/images/[\\w-]+\\.png") ? BookingService.class.getResourceAsStream(path.substring(1)) : null;
                if (image != null) {
                    try (image) {
                        send(exchange, 200, "image/png", image.readAllBytes());
                    }
                    return;
                }
                Page page = PAGES.get(path);
                if (page == null) {
                    status = 404;
                    body = "not found";
                } else {
                    body = page.serve(query(exchange.getRequestURI().getRawQuery()));
                    type = "text/html; charset=utf-8";
                }
            } else {
                byte[] request = exchange.getRequestBody().readAllBytes();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
                Element call = firstChild(firstChild(envelope));
                String name = call.getLocalName();
                Map<String, String> params = new LinkedHashMap<>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
                Method method = METHODS.get(name);
                if (method == null) {
                    // An unknown method, and any exception caught below, gets a plain-text body
                    // with status 500 in this stub, whereas a SOAP 1.1 server answers a failed
                    // request with status 500 and a SOAP envelope whose body holds a soap:Fault
                    // element.
                    status = 500;
                    body = "unknown method " + name;
                } else {
                    String tables;
                    synchronized (ServiceData.class) {
                        tables = method.call(params);
                    }
                    body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                            + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                            + "<NewDataSet>" + tables + "</NewDataSet>"
                            + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** One table row: {@code <tag><name>value</name>...</tag>}, values escaped. */
    public static String row(String tag, Object... namesAndValues) {
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = String.valueOf(namesAndValues[i + 1]);
            xml.append('<').append(namesAndValues[i]).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }
}
