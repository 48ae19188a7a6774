/*
 * Builds JPA persistence units and creates their EntityManagerFactory instances without a
 * persistence.xml on disk. getPersistenceXmlStream renders a FreeMarker template using the
 * JPASetting from JPASettingReader and returns the resulting XML as an in-memory stream. The
 * private constructor of the lazily created singleton hands itself to PersistenceUnitReader and
 * indexes the PersistenceUnitInfo objects it returns by unit name.
 * createNativeEntityManagerFactory then loads the unit's provider class by name and asks it for a
 * container-managed factory.
 */
package com.valsatra.framework.orm.jpa;

import com.valsatra.framework.transaction.jta.InputStreamXMLTemplateLoader;
import com.valsatra.framework.utils.ExceptionUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.io.Resources;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.BeanUtils;

public class PersistenceUnitBuilder {

	private static final String TEMPLATE = "com/valsatra/framework/orm/jpa/persistence.ftl";
	private static final String ENCODING = "utf-8";
	private final Log logger = LogFactory.getLog(getClass());

	private static PersistenceUnitBuilder ME;

	/**
	 * Lazy singleton with no locking; the first call parses and indexes every persistence unit.
	 */
	public static PersistenceUnitBuilder newInsance() {
		if (ME == null) {
			ME = new PersistenceUnitBuilder();
		}
		return ME;
	}

	/**
	 * Keyed by persistence unit name; if two units share a name, the one read later replaces the
	 * earlier entry.
	 */
	private Map<String, PersistenceUnitInfo> persistenceUnitInfos = new HashMap<String, PersistenceUnitInfo>();

	private PersistenceUnitBuilder() {
		PersistenceUnitReader reader = new PersistenceUnitReader();
		PersistenceUnitInfo[] units = reader.readPersistenceUnitInfos(this);
		for (PersistenceUnitInfo unit : units) {
			persistenceUnitInfos.put(unit.getPersistenceUnitName(), unit);
		}
	}

	/**
	 * Every failure, including the missing-provider IllegalArgumentException, leaves as a
	 * PersistenceException that wraps the original cause. The provider class must have a
	 * constructor that BeanUtils can call, and the unit's own properties are passed as the map of
	 * overrides.
	 */
	public EntityManagerFactory createNativeEntityManagerFactory(
			PersistenceUnitInfo persistenceUnitInfo) throws PersistenceException {
		try {
			String providerClassName = persistenceUnitInfo
					.getPersistenceProviderClassName();
			if (providerClassName == null) {
				throw new IllegalArgumentException(
						"No PersistenceProvider specified in EntityManagerFactory configuration, "
								+ "and chosen PersistenceUnitInfo does not specify a provider class name either");
			}
			Class<?> providerClass = ClassUtils.getClass(providerClassName);
			PersistenceProvider provider = (PersistenceProvider) BeanUtils
					.instantiateClass(providerClass);
			if (provider == null) {
				throw new IllegalStateException(
						"Unable to determine persistence provider. "
								+ "Please check configuration of "
								+ this.getClass().getName() + "; "
								+ "ideally specify the appropriate JpaVendorAdapter class for this provider.");
			}
			if (logger.isInfoEnabled()) {
				logger.info("Building JPA container EntityManagerFactory for persistence unit '"
						+ persistenceUnitInfo.getPersistenceUnitName() + "'");
			}
			return provider.createContainerEntityManagerFactory(
					persistenceUnitInfo, persistenceUnitInfo.getProperties());
		} catch (Exception ex) {
			throw new javax.persistence.PersistenceException(ex);
		}
	}

	/**
	 * Used only to pretty-print the generated XML for debug logging; if parsing or writing fails,
	 * the input string is returned unchanged so logging never breaks the build.
	 */
	private String formatXML(String xml) {
		StringWriter out = null;
		try {
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = saxReader.read(new ByteArrayInputStream(xml
					.getBytes(ENCODING)));
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(ENCODING);
			out = new StringWriter();
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
			return out.toString();
		} catch (Exception e) {
			return xml;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public PersistenceUnitInfo getpersistenceUnitInfo(String jpaUnit) {
		return persistenceUnitInfos.get(jpaUnit);
	}

	public Map<String, PersistenceUnitInfo> getPersistenceUnitInfos() {
		// Returns the live internal map, not a copy.
		return persistenceUnitInfos;
	}

	protected List<InputStream> getPersistenceXmlStream() {
		try {
			Configuration configuration = new Configuration();
			// Classic-compatible mode makes FreeMarker render null setting fields as empty output
			// instead of failing.
			configuration.setClassicCompatible(true);
			configuration.setOutputEncoding(ENCODING);
			configuration.setDefaultEncoding(ENCODING);
			// The loader is built around the single template resource stream, and the template
			// name "default" requested below is resolved through this loader.
			configuration
					.setTemplateLoader(new InputStreamXMLTemplateLoader(
							Resources.getResourceAsStream(TEMPLATE)
							));
			TemplateModel model = configuration.getObjectWrapper().wrap(
					JPASettingReader.newInstance().getSetting());
			Template template = configuration.getTemplate("default");
			StringWriter sw = new StringWriter();
			template.process(model, sw);
			if (logger.isDebugEnabled()) {
				logger.debug(formatXML(sw.toString()));
			}
			// The whole document is rendered into a String first and then wrapped as one UTF-8
			// stream, so the list always holds exactly one element on success.
			return Arrays.asList(IOUtils.toInputStream(sw.toString(), ENCODING));
		} catch (Exception ex) {
			// Failures are logged rather than thrown; the empty list returned below then means "no
			// units".
			logger.fatal(String.format(
					"get persistenceUnit xml confuration exists error:%s",
					ExceptionUtil.getErrorMessage(ex)));
		}
		return Collections.emptyList();
	}
}
