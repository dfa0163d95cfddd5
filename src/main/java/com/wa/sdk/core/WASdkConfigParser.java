/*
 * Streams an XML config through a pull parser and builds a WASdkConfig from it. A wasdk tag
 * creates the config, a platform tag sets the current platform name, and each later component tag
 * is added under that platform. The input stream is closed when parsing ends, including when it
 * ends with an exception.
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SDK config file:
 * <pre>
 * &lt;wasdk version="..."&gt;
 *     &lt;platform name="WINGA"&gt;
 *         &lt;component module="CORE" class="..."/&gt;
 *     &lt;/platform&gt;
 * &lt;/wasdk&gt;
 * </pre>
 */
public final class WASdkConfigParser {

    private WASdkConfigParser() {
    }

    /**
     * @return the config, or null when the stream holds no {@code wasdk} element
     */
    public static WASdkConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            WASdkConfig config = null;
            String platform = null;
            // Only start tags are handled. The current platform is replaced by the next platform
            // tag and is not cleared at an end tag, and a component seen before any wasdk or
            // platform tag is dropped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("wasdk".equals(tag)) {
                    // A second wasdk tag starts a new config, and the components added to the
                    // earlier one are not carried over.
                    config = new WASdkConfig(parser.getAttributeValue(null, "version"));
                } else if ("platform".equals(tag)) {
                    platform = parser.getAttributeValue(null, "name");
                } else if ("component".equals(tag) && config != null && platform != null) {
                    config.addComponent(new WAComponent(platform,
                            parser.getAttributeValue(null, "module"),
                            parser.getAttributeValue(null, "class")));
                }
            }
            return config;
        } finally {
            in.close();
        }
    }
}
