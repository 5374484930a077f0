/*
 * Walks the document with an XmlPullParser and recurses once per element: toJSONObject scans the
 * top level, parseElement builds one element's value from its attributes, children and text, and
 * accumulate merges repeated names into arrays. The result is built only from this package's
 * wrappers, so nested values are JSONObject and JSONArray, never org.json types.
 */
package com.prinorix.helpers.json;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns an XML document into JSON.
 */
public final class XML {

    private static final String CONTENT = "content";

    private XML() {
    }

    /**
     * The root element becomes the single key of the result. An element's attributes and child
     * elements become keys of its object; child elements of the same name are gathered into an
     * array in document order; its text (CDATA included, trimmed) is kept under "content". An
     * element with neither attributes nor children becomes just its text, so
     * {@code <a x="1"><b>t</b><b>u</b>v</a>} gives {"a":{"x":"1","b":["t","u"],"content":"v"}}.
     * All values stay strings. An empty document gives an empty object.
     *
     * @throws JSONException when the text is not well-formed XML
     */
    public static JSONObject toJSONObject(String xml) {
        JSONObject result = new JSONObject();
        try {
            // A fresh factory and parser are made on each call, so nothing is shared between
            // calls.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // parseElement consumes everything up to the matching end tag, so the next
                    // call to next continues after the element.
                    accumulate(result, name, parseElement(parser));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e);
        }
        return result;
    }

    /**
     * Reads the element the parser stands on, up to and including its end tag.
     */
    private static Object parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        JSONObject element = new JSONObject();
        // Attributes go in first, so a child element with an attribute's name is merged with it:
        // <a b="1"><b>2</b></a> gives "b":["1","2"].
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        StringBuilder text = new StringBuilder();
        int event = parser.next();
        // Only this element's own END_TAG ends the loop, because each nested start tag is fully
        // consumed by the recursive call.
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                accumulate(element, name, parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text around children is joined, so <a>x<b/>y</a> gives {"b":"","content":"xy"}.
                text.append(parser.getText());
            }
            event = parser.next();
        }

        String content = text.toString().trim();
        // Testing for keys before content is added keeps a leaf a plain string; an empty leaf such
        // as <b/> becomes "".
        if (element.object.length() == 0) {
            return content;
        }
        // Whitespace-only text between children trims to empty and is dropped, so indentation adds
        // no content key.
        if (content.length() > 0) {
            accumulate(element, CONTENT, content);
        }
        return element;
    }

    /**
     * Puts the value under the key, or, when the key is taken, appends it to the array held there
     * (turning a single value into an array first).
     */
    private static void accumulate(JSONObject object, String key, Object value) {
        if (!object.has(key)) {
            object.put(key, value);
            return;
        }
        // get returns a wrapper over the stored array, so appending to it changes the array held
        // in the object in place.
        Object current = object.get(key);
        if (current instanceof JSONArray) {
            ((JSONArray) current).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(current);
            array.put(value);
            // The earlier value comes first and the new one second, so document order is kept.
            object.put(key, array);
        }
    }
}
