/*
 * Stand-in: the map service at maps.google.com, reached through StandInProxy. It keeps a table of
 * places in memory and answers geocoding (/maps/api/geocode/json?latlng=lat,lng: the addresses
 * there, nearest first) and place search (/maps/api/place/search/json?location=lat,lng
 * [&radius=m][&types=a|b]: the places around, nearest first) in the JSON fields the app reads.
 * Since the app asks for https, start() also makes this process trust the stand-in proxy's key
 * for that host, as a device would trust the real service's certificate.
 */
package com.huawei.dsm.mail.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers the two map requests the app makes, geocoding and place search, from an in-memory list
 * of places filled by addPlace. handle reads the position from the query, nearest copies each
 * place with its great-circle distance in metres, filters by radius and type, and sorts by
 * distance, and the JSON text is built by hand. An empty match gives ZERO_RESULTS, and a missing
 * or malformed position gives INVALID_REQUEST. start registers the instance with the proxy for its
 * host before any request can reach it.
 */
public class MapsStandIn implements StandInProxy.Handler {

    public static final String HOST = "maps.google.com";

    /** One place of the table. */
    private static class Place {
        String name;
        String type;
        double lat;
        double lng;
        /** Address parts, street first: route, sublocality, locality, province, country. */
        String[] address;
        double distance;
    }

    private static final String[] PART_TYPES = {
        "route", "sublocality", "locality", "administrative_area_level_1", "country"
    };

    private final List<Place> places = new CopyOnWriteArrayList<Place>();

    private volatile boolean online = true;

    /** Registers a new, empty map service on the stand-in proxy. */
    public static MapsStandIn start() throws IOException {
        MapsStandIn maps = new MapsStandIn();
        StandInProxy.get().route(HOST, maps);
        trustStandInKey();
        return maps;
    }

    /**
     * Adds a place: its name, its kind (as place search's types), where it is and its address,
     * street first (route, sublocality, locality, province, country).
     */
    public void addPlace(String name, String type, double lat, double lng, String... address) {
        Place place = new Place();
        place.name = name;
        place.type = type;
        place.lat = lat;
        place.lng = lng;
        place.address = address;
        places.add(place);
    }

    /** Off line the service drops every connection, as when the phone has no network. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public StandInProxy.Response handle(StandInProxy.Request request) throws IOException {
        if (!online) {
            throw new IOException("no network");
        }
        // Only latlng is read here. Other query parameters that the public geocoding service
        // honours, such as language, are ignored, and every place in the list is returned, however
        // far away.
        if ("/maps/api/geocode/json".equals(request.path())) {
            double[] at = position(request.param("latlng"));
            if (at == null) {
                return json("{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            }
            StringBuilder results = new StringBuilder();
            for (Place place : nearest(at, Double.MAX_VALUE, null)) {
                StringBuilder components = new StringBuilder();
                for (int i = 0; i < place.address.length && i < PART_TYPES.length; i++) {
                    components.append(i > 0 ? "," : "").append("{\"long_name\":").append(quote(place.address[i]))
                            .append(",\"types\":[\"").append(PART_TYPES[i]).append("\",\"political\"]}");
                }
                results.append(results.length() > 0 ? "," : "").append("{\"formatted_address\":")
                        .append(quote(String.join(", ", place.address))).append(",\"address_components\":[")
                        .append(components).append("],").append(geometry(place)).append('}');
            }
            return answer(results);
        }
        if ("/maps/api/place/search/json".equals(request.path())) {
            double[] at = position(request.param("location"));
            if (at == null) {
                return json("{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            }
            String radius = request.param("radius");
            StringBuilder results = new StringBuilder();
            // Every match comes back in one answer with no next-page token, where the public place
            // search gives at most 20 results per page.
            for (Place place : nearest(at, radius == null ? Double.MAX_VALUE : Double.parseDouble(radius),
                    request.param("types"))) {
                String vicinity = place.address.length > 2 ? place.address[0] + ", " + place.address[2]
                        : String.join(", ", place.address);
                results.append(results.length() > 0 ? "," : "").append("{\"name\":").append(quote(place.name))
                        .append(",\"vicinity\":").append(quote(vicinity))
                        .append(",\"reference\":").append(quote("ref-" + places.indexOf(place)))
                        .append(",\"types\":[").append(quote(place.type)).append("],")
                        .append(geometry(place)).append('}');
            }
            return answer(results);
        }
        return new StandInProxy.Response(404, "text/plain", new byte[0]);
    }

    /** The places within radius metres of at, of one of the types if given, nearest first. */
    private List<Place> nearest(double[] at, double radius, String types) {
        List<Place> found = new ArrayList<Place>();
        for (Place place : places) {
            Place copy = new Place();
            copy.name = place.name;
            copy.type = place.type;
            copy.lat = place.lat;
            copy.lng = place.lng;
            copy.address = place.address;
            copy.distance = metres(at[0], at[1], place.lat, place.lng);
            boolean typeMatches = types == null || ("|" + types + "|").contains("|" + place.type + "|");
            if (copy.distance <= radius && typeMatches) {
                found.add(copy);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        return found;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] position(String latLng) {
        if (latLng == null || latLng.indexOf(',') < 0) {
            return null;
        }
        try {
            String[] parts = latLng.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String geometry(Place place) {
        return String.format(Locale.ROOT, "\"geometry\":{\"location\":{\"lat\":%.6f,\"lng\":%.6f}}",
                place.lat, place.lng);
    }

    private static StandInProxy.Response answer(StringBuilder results) {
        String status = results.length() > 0 ? "OK" : "ZERO_RESULTS";
        return json("{\"status\":\"" + status + "\",\"results\":[" + results + "]}");
    }

    private static StandInProxy.Response json(String body) {
        return StandInProxy.Response.ok("application/json; charset=UTF-8", body);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Makes https connections to HOST accept the stand-in proxy's self-signed key. */
    private static void trustStandInKey() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = MapsStandIn.class.getResourceAsStream("/standin.p12")) {
                keys.load(in, "standin".toCharArray());
            }
            Certificate certificate = keys.getCertificate(keys.aliases().nextElement());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", certificate);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            // This replaces the default socket factory for the whole process. Afterwards, default
            // https connections trust only this one certificate, not the usual authorities.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            final HostnameVerifier usual = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession session) {
                    return HOST.equals(host) || usual.verify(host, session);
                }
            });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Runs the map service by hand behind a stand-in proxy on the port given (default 18089). */
    public static void main(String[] args) throws Exception {
        System.setProperty("dsm.proxy.port", args.length > 0 ? args[0] : "18089");
        MapsStandIn maps = start();
        maps.addPlace("Harbour Cafe", "food", 22.5431, 114.0579, "Binhe Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        maps.addPlace("Lotus Hill Park", "park", 22.5562, 114.0590, "Hongli Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        System.out.println("map service behind the proxy on 127.0.0.1:" + System.getProperty("dsm.proxy.port"));
        Thread.currentThread().join();
    }
}
