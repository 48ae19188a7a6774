package com.valsatra.framework.utils.extensions;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

/**
 * Initialize extension point from application configure.xml,and create Extensions'hierarchy
 * which can be search by Extension Point.
 */

public class ExtensionPointParser {
	private static final Log LOG = LogFactory.getLog(ExtensionPointParser.class);
	
	/**
	 * The classpath*: prefix asks for every matching configure.xml on the classpath, not just the
	 * first.
	 */
	private static final String EXTENSION_CONFIG = "classpath*:plugin/extension/configure.xml";

	private static ExtensionPointParser me = new ExtensionPointParser();

	/**
	 * Guards registryExtensionPoints so repeated calls parse only once. It is never reset,
	 * including by clean.
	 */
	private boolean parsed;

	// hold all ConfigurationElement
	private Extensions extensions;

	/**
	 * singleton pattern entry.
	 * 
	 * @return instance
	 */
	protected static ExtensionPointParser getInstance() {
		return me;
	}

	/**
	 * can't use constructor.
	 */
	private ExtensionPointParser() {
		extensions = new Extensions();
	}

	/**
	 * Create ConfigurationElement
	 * 
	 * @param extension reference an Extension object(already exists in extensions)
	 * @param parent
	 *         parent Element contains child element.this will create ConfigurationElement
	 *         and fill it attributes without sub elements,sub element creaded by <code>addSubConfigurationElement</code>
	 */
	@SuppressWarnings("unchecked")
	private void addConfigurationElement(Extension extension, Element parent) {
		// no child elements,
		// directly return
		List<Element> elements = parent.getChildren();
		// An element without children contributes nothing to the extension.
		if (elements == null || elements.isEmpty()) {
			return;
		}
		// fill Extension in cycle.
		for (Element element : elements) {
			String name = element.getName();
			// A missing or blank priority means 0. Non-numeric text throws and ends the parse of
			// this file through unmarshall's catch.
			int pri = getPriority(element.getAttributeValue("priority"));
			 ConfigurationElement ce = new ConfigurationElement(name, pri);
			// set content
			String text = element.getText();
			// Whitespace-only text is not stored, so getTextContent stays null.
			if (StringUtils.isNotBlank(text)) {
				ce.setTextContent(text);
			}
			ce.setAttribute(element);
			// create sub element
			addSubConfigurationElement(ce,element);
			extension.addConfigurationElement(name, ce);
		}
	}
	
	/**
	 * create ConfigurationElement' sub element,this will create ConfigurationElement object and fill 
	 * attributes but never add to parent,it is the caller need do.
	 * @param configuration parent ConfigurationElement's object 
	 * @param parent parent ConfigurationElement's parent element
	 */
	@SuppressWarnings("unchecked")
	private void addSubConfigurationElement(ConfigurationElement configuration,Element parent){
		// This mirrors addConfigurationElement but attaches to a ConfigurationElement. The
		// recursion depth follows the XML nesting.
		List<Element> elements = parent.getChildren();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		// fill sub element.
		for (Element element : elements) {
			String name = element.getName();
			int pri = getPriority(element.getAttributeValue("priority"));
			ConfigurationElement ce = new ConfigurationElement(name, pri);
			// set content
			String text = element.getText();
			if (StringUtils.isNotBlank(text)) {
				ce.setTextContent(text);
			}
			ce.setAttribute(element);
			// recurse
			addSubConfigurationElement(ce,element);
			configuration.addConfigurationElement(name, ce);
		}
	}
	
	
	/**
	 * clean stored data.
	 */
	protected void clean(){
		// Drops the whole tree. Because parsed stays true, a later registryExtensionPoints does
		// not rebuild it, and getExtensions returns null.
		extensions = null;
	}

	/**
	 * get Extensions.
	 * 
	 * @return Extensions
	 */
	protected Extensions getExtensions() {
		return extensions;
	}

	/**
	 * get included extension paths from configure.xml
	 */
	@SuppressWarnings("unchecked")
	private List<String> getExtensionSrc() throws Exception{
		List<String> srcs = new ArrayList<String>();
		// Reads the same configure.xml files a second time, this time only for their include src
		// entries.
		Resource[] resources = Resources.getResources(EXTENSION_CONFIG);
		if(resources == null){
			return srcs;
		}
		for(Resource resource : resources){
			// A malformed configure.xml is logged and skipped; the includes of the others still load.
			try{
				srcs.addAll(unmarshallExtensionSrc(resource.getInputStream()));
			}catch(Exception ex){
				LOG.warn("ExtensionPointParser's include ERROR(" + resource + "):", ex);
			}
		}
		return srcs;
	}
	
	/**
	 * get priority
	 * @param p priority value in configure.xml
	 * @return priority value
	 */
	private int getPriority(String p){
		// Null or blank gives 0, and surrounding whitespace is trimmed: " 5 " gives 5.
		if(p == null || "".equals(p.trim()))
			return 0;
		return Integer.parseInt(p.trim());
	}
	
	private void loadExtensionConfigures(){
		// A single catch covers everything here. A failure in resource lookup or include listing
		// stops the remaining loading and is only logged, while extensions already merged stay.
		try{
			Resource[] resources = Resources.getResources(EXTENSION_CONFIG);
			if(resources != null){
				for (Resource resource : resources) {
					if (ApplicationConfigure.isDevelopMode()) {
						LOG.info(String.format("loading extension from [%s]",
								resource.getURL()));
					}
					// The configure.xml files are merged first and the included files afterwards.
					// Per-name lists therefore hold top-level elements before included ones.
					unmarshall(resource.getInputStream(), resource.getURI().getPath());
				}
			}
				
			List<String> srcs = getExtensionSrc();
			for(String src : srcs){
				if (ApplicationConfigure.isDevelopMode()) {
					LOG.info(String.format("loading extension from [%s]",
							Resources.getResource(src)));
				}
				// A src that cannot be opened yields a null stream, which unmarshall only logs.
				unmarshall(Resources.getResourceAsStream(src),src);
			}
		}catch(Exception ex){
			LOG.warn(ex);
		}
	}

	/**
	 * parsing all extension
	 */
	protected void registryExtensionPoints() {
		if (parsed) {
			return;
		}
		loadExtensionConfigures();
		// Set even when loading failed, so a failed load is not retried.
		parsed = true;
	}

	/**
	 * create a SAXBuilder that does not resolve external entities or DTDs.
	 */
	private SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// No external entities or external DTDs are fetched while parsing plugin files.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/**
	 * Parsing <code>inputStream</code> put into extensions
	 * 
	 * @param inputStream
	 * @param path 
	 */
	@SuppressWarnings("unchecked")
	private void unmarshall(InputStream inputStream, String path){
		if (inputStream == null) {
			LOG.warn("ExtensionPointParser InputStream is null("+path+")!");
			return;
		}
		try {
			SAXBuilder builder = createBuilder();
			Document document = builder.build(inputStream);
			Element root = document.getRootElement();
			List<Element> extensionsList = root.getChildren("extension");
			for (Element extensionElement : extensionsList) {
				String point = extensionElement.getAttributeValue("point");
				// get exists extension
				Extension extension = extensions.getExtensionByPoint(point);
				if (extension == null) {
					// Parser-created extensions always have priority 0. A priority on the
					// extension tag is not read.
					extension = new Extension(0);
					extensions.addExtension(point, extension);
				}
				// Extension tags for the same point across all files merge into one Extension.
				addConfigurationElement(extension, extensionElement);
			}
		} catch (Exception ex) {
			// A malformed file is logged and skipped. Elements added before the error stay.
			LOG.warn("ExtensionPointParser's unmarshall ERROR:", ex);
		} finally {
			// The stream is always closed here, so callers must not reuse it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	
	/**
	 * get extension.xml full path(may be resource identity) in plugin.xml
	 * @param instream plugin.xml stream
	 * @return plugin.xml modules src
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<String> unmarshallExtensionSrc(InputStream instream)throws Exception{
		List<String> sources = new ArrayList<String>();
		if (instream == null) {
			LOG.error("ExtensionPointParser[unmarshallExtensionSrc] InputStream is null!");
			return sources;
		}
		try {
			SAXBuilder builder = createBuilder();
			Document document = builder.build(instream);
			Element root = document.getRootElement();
			if (ApplicationConfigure.isDevelopMode()) {
				// "N/A" is only used in the log when the root has no name attribute.
				String name = root.getAttributeValue("name", "N/A");
				LOG.debug("ExtensionPointParser[parsing " + name + "'s extension]");
			}
			List<Element> modules = root.getChildren("include");
			for (Element module : modules) {
				String src = module.getAttributeValue("src");
				sources.add(src);
			}
			// Unlike unmarshall, parse errors propagate to getExtensionSrc, which skips the file.
			return sources;
		} finally {
			try {
				instream.close();
			} catch (Exception ex) {
				// do nothing
			}
		}
	}
}
