package ch.abacus.api.util.uri;

import java.net.URI;

/**
 * URI helpers for building API base URLs.
 */
public class URIUtils {

    /**
     * Appends a path to a base URI, with exactly one slash at the joint and without empty path
     * segments. Query and fragment of the base are dropped. A trailing slash of the appended path
     * is kept, as Retrofit base URLs need it. Example: "https://host/app/" and "/api/clik/v1//"
     * give "https://host/app/api/clik/v1/".
     */
    public static URI appendPath(String baseUri, String path) {
        final URI base = URI.create(baseUri);
        final StringBuilder fullPath = new StringBuilder();
        if (base.getRawPath() != null) {
            fullPath.append(base.getRawPath());
        }
        if (path != null && !path.isEmpty()) {
            fullPath.append('/').append(path);
        }
        String joined = fullPath.toString().replaceAll("/{2,}", "/");
        if (!joined.startsWith("/")) {
            joined = "/" + joined;
        }

        final StringBuilder uri = new StringBuilder();
        if (base.getScheme() != null) {
            uri.append(base.getScheme()).append(':');
        }
        if (base.getRawAuthority() != null) {
            uri.append("//").append(base.getRawAuthority());
        }
        uri.append(joined);
        return URI.create(uri.toString()).normalize();
    }
}
