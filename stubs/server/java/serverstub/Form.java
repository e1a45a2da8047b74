/* Part of the server stand-in (see StubServer): the form fields of one request. */
package serverstub;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Form {
    private final Map<String, String> fields = new HashMap<>();

    Form(String query, String body) throws Exception {
        for (String part : new String[] {query, body}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** The field's value, or "" when it wasn't sent. */
    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    /** The field as a page number, 1 when absent or not a number. */
    public int page() {
        try {
            return Math.max(1, Integer.parseInt(get("page").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
