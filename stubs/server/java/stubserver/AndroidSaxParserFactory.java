/*
 * Part of the host's stand-in for the phone: Android's SAX parser reports each element's local name
 * even when namespace processing was not asked for, and the app's handlers read it. The JDK's
 * parser leaves it empty, so the JVM is pointed at this factory (javax.xml.parsers.SAXParserFactory
 * in the test argLine), which hands out the JDK's parser with namespaces on.
 */
package stubserver;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		jdk.setNamespaceAware(true);
	}

	/**
	 * Parsers follow the JDK factory's settings alone, so setNamespaceAware or setValidating
	 * called on this factory is ignored, unlike on a plain factory.
	 */
	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
