package webservice;

/**
 * Builds the parameters of each web-service request: one element per argument, in the order the
 * service method names them. {@link ServiceClient#callService} wraps them in the SOAP envelope.
 */
public class RequestBuilder {

    /** The elements {@code <name>value</name>} of the given name/value pairs, values escaped. */
    static String params(Object... namesAndValues) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String name = String.valueOf(namesAndValues[i]);
            String value = namesAndValues[i + 1] == null ? "" : String.valueOf(namesAndValues[i + 1]);
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
        return xml.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- G1: seats ----

    // ---- end G1 ----

    // ---- G2: payment ----

    // ---- end G2 ----

    // ---- G3: routes ----

    // ---- end G3 ----

    // ---- G4: home, menu, cities ----

    // ---- end G4 ----

    // ---- G5: account ----

    // ---- end G5 ----

    // ---- G6: bookings, cancellation, information ----

    // ---- end G6 ----
}
