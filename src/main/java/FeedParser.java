import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML pull parser used by the feed readers. Event numbers are the pull-parser ones: 1 end of
 * document, 2 start tag, 3 end tag. Each call is handed to the kXML 2 parser.
 */
public final class FeedParser {
    private KXmlParser parser = new KXmlParser();

    public final void setInput(InputStream input, String encoding) throws ParseException {
        try {
            parser.setInput(input, encoding);
        } catch (XmlPullParserException ex) {
            throw new ParseException(ex.getMessage(), this, ex);
        }
    }

    public final int nextTag() throws XmlPullParserException, IOException {
        return parser.nextTag();
    }

    public final int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public final void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        parser.require(type, namespace, name);
    }

    public final String getName() {
        return parser.getName();
    }

    public final String getText() {
        return parser.getText();
    }

    public final int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public final String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public final String getPosition() {
        return parser.getPositionDescription();
    }
}
