/*
 * Parses each persistence.xml stream the builder supplies into PersistenceUnitInfos, one per
 * persistence-unit element, in stream order. Each unit becomes a Spring
 * MutablePersistenceUnitInfo, and a setting is copied only when its element is present and not
 * blank. Data source names are looked up through DataSourceLocator while parsing. Any failure
 * stops the whole read with IllegalArgumentException, and each stream the loop reaches is closed
 * whether or not it parsed.
 */
package com.valsatra.framework.orm.jpa;

import com.valsatra.framework.utils.jndi.DataSourceLocator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.instrument.classloading.SimpleThrowawayClassLoader;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the persistence.xml streams of a PersistenceUnitBuilder into PersistenceUnitInfos.
 */
public class PersistenceUnitReader {

	public PersistenceUnitInfo[] readPersistenceUnitInfos(PersistenceUnitBuilder builder) {
		List<PersistenceUnitInfo> infos = new ArrayList<PersistenceUnitInfo>();
		for (InputStream stream : builder.getPersistenceXmlStream()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is needed because children matches on getLocalName, which is
				// null for nodes from a parser that is not namespace aware.
				factory.setNamespaceAware(true);
				Document document = factory.newDocumentBuilder().parse(stream);
				// Only direct children of the root are taken; elements with other names or nested
				// deeper are ignored.
				for (Element unit : children(document.getDocumentElement(), "persistence-unit")) {
					infos.add(parsePersistenceUnitInfo(unit));
				}
			} catch (Exception ex) {
				// Wraps parser errors and lookup errors alike, including a bad enum value thrown
				// from parsePersistenceUnitInfo.
				throw new IllegalArgumentException("Cannot parse persistence unit", ex);
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		// The array is empty when the builder supplies no streams.
		return infos.toArray(new PersistenceUnitInfo[infos.size()]);
	}

	private PersistenceUnitInfo parsePersistenceUnitInfo(Element unit) {
		// Hibernate asks for a temporary class loader, which the plain MutablePersistenceUnitInfo refuses.
		MutablePersistenceUnitInfo info = new MutablePersistenceUnitInfo() {
			@Override
			public ClassLoader getNewTempClassLoader() {
				return new SimpleThrowawayClassLoader(getClassLoader());
			}
		};
		info.setPersistenceUnitName(unit.getAttribute("name"));
		// Attributes do not go through text(), which is why this value is trimmed in the next
		// branch.
		String transactionType = unit.getAttribute("transaction-type");
		if (StringUtils.isNotBlank(transactionType)) {
			// valueOf needs the exact constant name, JTA or RESOURCE_LOCAL; any other text throws
			// and aborts the read.
			info.setTransactionType(PersistenceUnitTransactionType.valueOf(transactionType.trim()));
		}
		String provider = text(unit, "provider");
		if (StringUtils.isNotBlank(provider)) {
			info.setPersistenceProviderClassName(provider);
		}
		String jtaDataSource = text(unit, "jta-data-source");
		if (StringUtils.isNotBlank(jtaDataSource)) {
			// The name is resolved to a DataSource now, during parsing, rather than when the unit
			// is first used.
			info.setJtaDataSource(DataSourceLocator.newInstance().getDataSource(jtaDataSource));
		}
		String nonJtaDataSource = text(unit, "non-jta-data-source");
		if (StringUtils.isNotBlank(nonJtaDataSource)) {
			info.setNonJtaDataSource(DataSourceLocator.newInstance().getDataSource(nonJtaDataSource));
		}
		for (Element file : children(unit, "mapping-file")) {
			info.addMappingFileName(file.getTextContent().trim());
		}
		for (Element clazz : children(unit, "class")) {
			info.addManagedClassName(clazz.getTextContent().trim());
		}
		String exclude = text(unit, "exclude-unlisted-classes");
		if (exclude != null) {
			// An empty element counts as true. Text counts as true only when it reads true
			// ignoring case, so "yes" gives false. When the element is absent the default is left
			// unchanged.
			info.setExcludeUnlistedClasses(exclude.isEmpty() || Boolean.parseBoolean(exclude));
		}
		String sharedCacheMode = text(unit, "shared-cache-mode");
		if (StringUtils.isNotBlank(sharedCacheMode)) {
			// Like validation-mode, this needs the exact enum constant name; the text is already
			// trimmed by text().
			info.setSharedCacheMode(SharedCacheMode.valueOf(sharedCacheMode));
		}
		String validationMode = text(unit, "validation-mode");
		if (StringUtils.isNotBlank(validationMode)) {
			info.setValidationMode(ValidationMode.valueOf(validationMode));
		}
		// Every properties element is read, not just the first, so their property entries are
		// merged into one unit.
		for (Element properties : children(unit, "properties")) {
			for (Element property : children(properties, "property")) {
				info.addProperty(property.getAttribute("name"), property.getAttribute("value"));
			}
		}
		return info;
	}

	/**
	 * The trimmed text of the first child with this name, or null when there is none.
	 */
	private String text(Element parent, String name) {
		List<Element> elements = children(parent, name);
		// getTextContent joins the text of all descendants, so any markup nested inside the
		// element is flattened into the value.
		return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
	}

	private List<Element> children(Element parent, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		// The child list also holds text and comment nodes, which the instanceof check skips.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && name.equals(node.getLocalName())) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}
