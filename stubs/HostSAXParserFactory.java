import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the Android host's XML parser, for the tests only. On Android,
 * SAXParserFactory.newInstance() gives a namespace-aware parser that never fetches an external DTD;
 * the JDK's is neither, so androidsvg would see no elements and would try to download the DTD that
 * wmf2svg's SVG names. This factory gives the JDK's parser the host's behaviour.
 */
public class HostSAXParserFactory extends SAXParserFactory
{
    private final SAXParserFactory m_pFactory = SAXParserFactory.newDefaultInstance();

    public HostSAXParserFactory() throws ParserConfigurationException, SAXException
    {
        m_pFactory.setNamespaceAware(true);
        m_pFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
    {
        return m_pFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        m_pFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        return m_pFactory.getFeature(name);
    }
}
