package com.weltedex.web.broker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reads a Configuration from an XML file.<br>
 * The root tag is wpsweb. It holds an optional defaultservice and loadmanager
 * (host and port), then any number of socketservice and poolservice tags, each
 * with a name, an optional loadmanager and its server tags (host, portrangemin,
 * portrangemax, optional weight). A poolservice may also hold launchcommand,
 * idletimeout, spawnerport, username and password. Text values are trimmed and
 * unknown tags are ignored. The result is not validated here; see
 * {@link WPSWeb#createBroker(Configuration) createBroker(Configuration)}.
 */
public final class XMLConfigurationParser {
	private XMLConfigurationParser() {;}
	
	/** Parses a configuration file.
	 * @param input The non-null XML input; it is not closed here.
	 */
	public static Configuration parse(InputStream input) throws XMLConfigurationParserException {
		if (input == null)
			throw new IllegalArgumentException("Input can not be null");
		
		Element root;
		try {
			// Setup, parse and I/O failures all become one XMLConfigurationParserException that
			// carries the original as its cause.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new XMLConfigurationParserException("Unable to read configuration: "+ex.getMessage(), ex);
		}
		// Only the root's tag name is checked. A different root is reported as a missing wpsweb
		// tag.
		if (!"wpsweb".equals(root.getTagName()))
			throw new RequiredTagMissingException("wpsweb");
		
		Configuration config = new Configuration();
		// An absent defaultservice leaves the Configuration's own default in place.
		String defaultService = text(root, "defaultservice", false);
		if (defaultService != null)
			config.setDefaultServiceName(defaultService);
		
		Element loadmgr = loadManager(root);
		if (loadmgr != null) {
			// An empty loadmanager tag passes loadManager() but fails here as a missing host.
			config.setLoadManagerHost(text(loadmgr, "host", true));
			config.setLoadManagerPort(integer(loadmgr, "port", true));
		}
		
		// All socket services are added before any pool service, whatever their order in the file.
		for (Element tag: children(root, "socketservice"))
			config.addService(readService(tag, new SocketServiceConfiguration()));
		
		for (Element tag: children(root, "poolservice")) {
			PoolServiceConfiguration pool = readService(tag, new PoolServiceConfiguration());
			String launchCommand = text(tag, "launchcommand", false);
			if (launchCommand != null)
				pool.setLaunchCommand(launchCommand);
			Integer idleTimeout = integer(tag, "idletimeout", false);
			if (idleTimeout != null)
				pool.setIdleTimeout(idleTimeout);
			Integer spawnerPort = integer(tag, "spawnerport", false);
			if (spawnerPort != null)
				pool.setSpawnerPort(spawnerPort);
			String username = text(tag, "username", false);
			if (username != null)
				pool.setUsername(username);
			String password = text(tag, "password", false);
			if (password != null)
				pool.setPassword(password);
			config.addService(pool);
		}
		return config;
	}
	
	/** Reads the name, load manager and servers that every service tag holds. */
	private static <T extends ServiceConfiguration> T readService(Element tag, T service) throws XMLConfigurationParserException {
		// The name is required. A service with no server tags is still returned as it is.
		service.setName(text(tag, "name", true));
		
		Element loadmgr = loadManager(tag);
		if (loadmgr != null) {
			service.setLoadManagerHost(text(loadmgr, "host", true));
			service.setLoadManagerPort(integer(loadmgr, "port", true));
		}
		
		for (Element serverTag: children(tag, "server")) {
			ServerConfiguration server = new ServerConfiguration();
			server.setHost(text(serverTag, "host", true));
			// The two bounds are not compared with each other here.
			server.setPortRangeMin(integer(serverTag, "portrangemin", true));
			server.setPortRangeMax(integer(serverTag, "portrangemax", true));
			// When weight is absent, the ServerConfiguration's own default stays in place.
			String weight = text(serverTag, "weight", false);
			if (weight != null) {
				try {
					// parseDouble also accepts forms such as "1e2" and "Infinity".
					server.setWeight(Double.parseDouble(weight));
				} catch (NumberFormatException ex) {
					throw new XMLConfigurationParserException("Tag 'weight' is not a number: "+weight, ex);
				}
			}
			service.addServer(server);
		}
		return service;
	}
	
	/** Gets the optional loadmanager tag, whose host and port come together. */
	private static Element loadManager(Element parent) throws XMLConfigurationParserException {
		Element loadmgr = single(parent, "loadmanager", false);
		if (loadmgr != null) {
			// Only presence is checked here; a repeated host or port tag is reported by single().
			boolean host = single(loadmgr, "host", false) != null;
			boolean port = single(loadmgr, "port", false) != null;
			if (host && !port)
				throw new UnmatchedTagException("host", "port");
			if (port && !host)
				throw new UnmatchedTagException("port", "host");
		}
		return loadmgr;
	}
	
	/** Gets the whole number in a tag allowed once, null when an optional tag is absent. */
	private static Integer integer(Element parent, String tagname, boolean required) throws XMLConfigurationParserException {
		String text = text(parent, tagname, required);
		try {
			// valueOf accepts a sign, so "-1" parses. Values outside int range fail as not a whole
			// number.
			return (text == null) ? null : Integer.valueOf(text);
		} catch (NumberFormatException ex) {
			throw new XMLConfigurationParserException("Tag '"+tagname+"' is not a whole number: "+text, ex);
		}
	}
	
	/** Gets the trimmed text of a tag allowed once, null when an optional tag is absent. */
	private static String text(Element parent, String tagname, boolean required) throws XMLConfigurationParserException {
		Element tag = single(parent, tagname, required);
		// A whitespace-only tag gives an empty string, not null.
		return (tag == null) ? null : tag.getTextContent().trim();
	}
	
	/**
	 * Gets the one direct child of that name. More than one throws; none throws only when required
	 * and otherwise gives null.
	 */
	private static Element single(Element parent, String tagname, boolean required) throws XMLConfigurationParserException {
		List<Element> tags = children(parent, tagname);
		if (tags.size() > 1)
			throw new SingularTagSpecifiedMultipleTimesException(tagname);
		if (tags.isEmpty() && required)
			throw new RequiredTagMissingException(tagname);
		return tags.isEmpty() ? null : tags.get(0);
	}
	
	/** Gets the direct child tags of that name, in document order. */
	private static List<Element> children(Element parent, String tagname) {
		List<Element> ret = new ArrayList<Element>();
		// Text, comments and other non-element nodes are skipped. Tag names compare
		// case-sensitively.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tagname.equals(((Element) node).getTagName()))
				ret.add((Element) node);
		}
		return ret;
	}
}
