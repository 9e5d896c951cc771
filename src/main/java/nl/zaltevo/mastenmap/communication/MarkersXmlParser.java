/*
 * Reads a markers XML document from a stream into a MastMarkers holding a list of MastMarker and a
 * map of counts per MarkersRequest.Type. parse sets up a pull parser, moves it to the root tag and
 * hands it to readFeed. readFeed walks the root's direct children: "marker" and "aantal" elements
 * are read from their attributes, and any other element is consumed whole by skip. Each reader
 * must leave the parser on its element's END_TAG, so the next END_TAG the feed loop sees is the
 * root's own.
 */
package nl.zaltevo.mastenmap.communication;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.MastMarker;
import nl.zaltevo.mastenmap.model.MastMarkers;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MarkersXmlParser {
    /**
     * Passing null as the namespace to require means the namespace is not checked, only the event
     * type and name.
     */
    private static final String ns = null;

    public MastMarkers parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(in, null);
            // Moves to the root START_TAG; this throws if non-whitespace text comes first, and
            // readFeed relies on sitting on that tag.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            // Closes the caller's stream even when parsing throws.
            in.close();
        }
    }

    private MastMarkers readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<MarkersRequest.Type, Integer> aantallen = new HashMap<MarkersRequest.Type, Integer>();
        List<MastMarker> markers = new ArrayList<MastMarker>();

        parser.require(XmlPullParser.START_TAG, ns, "markers");
        // Child elements are fully consumed below, so the first END_TAG reached here is the root's
        // and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Collects marker and aantal tags, skips anything else
            if (name.equals("marker")) {
                markers.add(readMarker(parser));
            } else if (name.equals("aantal")) {
                // Counts for a type already seen are overwritten by the later aantal element.
                aantallen.putAll(readAantal(parser));
            } else {
                skip(parser);
            }
        }
        Log.v("aantallen: " + aantallen.toString());
        return new MastMarkers(markers, aantallen);
    }

    // Reads the attributes of an aantal tag and skips its nested tags.
    private Map<MarkersRequest.Type, Integer> readAantal(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // The attributes are read before next() is called, because they are only available while
        // the parser sits on this START_TAG.
        parser.require(XmlPullParser.START_TAG, ns, "aantal");
        Map<MarkersRequest.Type, Integer> aantallen = retrieveAantalAttributes(parser);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return aantallen;
    }

    private MastMarker readMarker(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "marker");
        MastMarker marker = retrieveMarkerAttributes(parser);
        // Nested elements are skipped whole; the loop stops on this marker's own END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return marker;
    }

    /**
     * Consumes the current element and all its descendants. For <a><b/></a>, depth goes 1, 2 at
     * <b>, 1 at </b>, 0 at </a>, leaving the parser on </a>. It throws IllegalStateException if
     * not called on a START_TAG.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unknown attribute names and empty values are ignored, so those fields stay null. If a name
     * repeats, the last non-empty value wins. x is taken as longitude and y as latitude.
     */
    private MastMarker retrieveMarkerAttributes(XmlPullParser xpp) {
        String id = null;
        String longitude = null;
        String latitude = null;
        String iconType = null;
        String amount = null;
        String in = null;

        int cnt = xpp.getAttributeCount();
        String attName, attValue;
        for (int aj = 0; aj < cnt; aj++) {
            attName = xpp.getAttributeName(aj);
            attValue = xpp.getAttributeValue(aj);
            if (attValue != null) {
                if (attValue.length() > 0) {
                    if (attName.equals("id")) {
                        id = attValue;
                    }
                    if (attName.equals("x")) {
                        longitude = attValue;
                    }
                    if (attName.equals("y")) {
                        latitude = attValue;
                    }
                    if (attName.equals("in")) {
                        in = attValue;
                    }
                    if (attName.equals("ic")) {
                        iconType = attValue;
                    }
                    if (attName.equals("a")) {
                        amount = attValue;
                    }
                }
            }
        }
        return new MastMarker(id, longitude, latitude, iconType, amount, in);
    }

    /**
     * Returns a map with at most one entry. The type comes from the second character of id: for id
     * "pQ" the parser looks up 'Q'. Without an a attribute the amount stays 0. If id is missing,
     * has one character or yields no type, the map is empty and adds nothing to the feed's totals.
     */
    private Map<MarkersRequest.Type, Integer> retrieveAantalAttributes(XmlPullParser xpp) {
        MarkersRequest.Type type = null;
        int amount = 0;
        int cnt = xpp.getAttributeCount();
        String attName, attValue;
        for (int aj = 0; aj < cnt; aj++) {
            attName = xpp.getAttributeName(aj);
            attValue = xpp.getAttributeValue(aj);
            if (attValue != null) {
                if (attName.equals("id") && attValue.length() > 1) {
                    type = MarkersRequest.getTypeByLetter(attValue.charAt(1));
                }
                if (attName.equals("a")) {
                    // A non-numeric value throws NumberFormatException, which propagates out of
                    // parse.
                    amount = Integer.parseInt(attValue);
                }
            }
        }

        HashMap<MarkersRequest.Type, Integer> map = new HashMap<MarkersRequest.Type, Integer>();
        if (type != null) {
            map.put(type, amount);
        }
        return map;
    }

}
