/*
 * Collects the JPA configuration for the persistence unit into one lazily created shared
 * JPASetting. The private constructor reads, in order, the "default" settings, the "global"
 * settings, the entity classes and the mapping files from the "javax.persistence" extension point.
 * Because "global" is read after "default", a non-blank global value reaches the same setter after
 * the default one. Entity classes come from two sources: types annotated with @Entity found by a
 * Reflections scan, and class names listed as extension elements.
 */
package com.valsatra.framework.orm.jpa;

import com.valsatra.framework.utils.AnnotationScanHelper;
import com.valsatra.framework.utils.extensions.ConfigurationElement;
import com.valsatra.framework.utils.extensions.ExtensionPointUtil;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;

public class JPASettingReader {
	private static final String EXTENSION_POINT = "javax.persistence";
	private static final String DEFAULT = "default";
	private static final String GLOBAL = "global";
	/**
	 * Filled completely by the constructor, so callers of getSetting see the finished result.
	 */
	private JPASetting setting = new JPASetting();

	private JPASettingReader() {
		readJPASetting();
	}

	public JPASetting getSetting() {
		return setting;
	}

	/**
	 * A missing element gives null, while an element with null text gives "" because of
	 * trimToEmpty; callers test with isNotBlank, so both cases leave the setting unchanged.
	 */
	private String getValue(ConfigurationElement element) {
		if (element == null) {
			return null;
		}
		return StringUtils.trimToEmpty(element.getTextContent());
	}

	private static JPASettingReader ME;

	/**
	 * Lazy singleton with no locking: the first call does all the reading, and later calls return
	 * the same reader without rereading.
	 */
	public static JPASettingReader newInstance() {
		if (ME == null) {
			ME = new JPASettingReader();
		}
		return ME;
	}

	/**
	 * 读取实体类的注解
	 */
	private void readAnnotatedClasses() {
		// The scan scope comes from AnnotationScanHelper, so only @Entity types inside that
		// configuration are registered.
		Reflections reflections = new Reflections(
				AnnotationScanHelper.getConfiguration());
		
		Set<Class<?>> classes = reflections.getTypesAnnotatedWith(Entity.class);
		if (classes == null || classes.isEmpty()) {
			return;
		}
		for (Class<?> clazz : classes) {
			setting.addEntityClass(clazz);
		}
	}

	/**
	 * 读取扩展点中的实体类
	 */
	private void readClasses() {
		/**
		 * 读取实体类注解
		 */
		readAnnotatedClasses();
		ConfigurationElement[] classes = ExtensionPointUtil
				.getConfigurationElementsFor(EXTENSION_POINT, "class");
		if (classes == null || classes.length == 0) {
			return;
		}
		for (ConfigurationElement clazz : classes) {
			// Here classes are added by their raw, untrimmed text content, whereas the annotation
			// scan adds Class objects.
			setting.addEntityClass(clazz.getTextContent());
		}
	}

	/**
	 * 读取默认配置
	 */
	private void readDefaultSetting() {
		readSetting(DEFAULT);
	}

	/**
	 * 扩展配置
	 */
	private void readExtensionSetting() {
		readClasses();
		readMappingFiles();
	}

	/**
	 * 读取全局配置
	 */
	private void readGlobalSetting() {
		readSetting(GLOBAL);
	}

	/**
	 * Order matters: the default settings come first so that the global pass can give a later
	 * value to each field it sets.
	 */
	private void readJPASetting() {
		readDefaultSetting();
		readGlobalSetting();
		readExtensionSetting();
	}

	private void readMappingFiles() {
		ConfigurationElement[] mappingFiles = ExtensionPointUtil
				.getConfigurationElementsFor(EXTENSION_POINT, "mapping-file");
		if (mappingFiles == null || mappingFiles.length == 0) {
			return;
		}
		for (ConfigurationElement file : mappingFiles) {
			setting.addMappingFile(file.getTextContent());
		}
	}

	/**
	 * Only the first matching element is read, so any further "default" or "global" elements are
	 * ignored. Each scalar field is copied only when its trimmed text is non-blank, which means an
	 * empty tag never clears a value set earlier.
	 */
	private void readSetting(String name) {
		String value;
		ConfigurationElement[] settingElements = ExtensionPointUtil
				.getConfigurationElementsFor(EXTENSION_POINT, name);
		if (settingElements == null || settingElements.length == 0) {
			return;
		}
		ConfigurationElement settingElement = settingElements[0];
		value = getValue(settingElement
				.getConfigurationElement("transaction-type"));
		if (StringUtils.isNotBlank(value)) {
			setting.setTransactionType(value);
		}
		value = getValue(settingElement
				.getConfigurationElement("jta-data-source"));
		if (StringUtils.isNotBlank(value)) {
			setting.setJtaDataSource(value);
		}
		value = getValue(settingElement
				.getConfigurationElement("non-jta-data-source"));
		if (StringUtils.isNotBlank(value)) {
			setting.setNonJtaDataSource(value);
		}
		value = getValue(settingElement.getConfigurationElement("provider"));
		if (StringUtils.isNotBlank(value)) {
			setting.setPersistenceProvider(value);
		}
		value = getValue(settingElement
				.getConfigurationElement("shared-cache-mode"));
		if (StringUtils.isNotBlank(value)) {
			setting.setSharedCacheMode(value);
		}
		value = getValue(settingElement
				.getConfigurationElement("validation-mode"));
		if (StringUtils.isNotBlank(value)) {
			setting.setValidationMode(value);
		}
		value = getValue(settingElement
				.getConfigurationElement("exclude-unlisted-classes"));
		if (StringUtils.isNotBlank(value)) {
			setting.setExcludeUnlistedClasses(value);
		}
		ConfigurationElement propertiesElement = settingElement
				.getConfigurationElement("properties");
		if (propertiesElement != null) {
			List<ConfigurationElement> props = propertiesElement
					.getConfigurationElements("property");
			if (props == null || props.isEmpty()) {
				// This early return is safe only because the property loop is the last step of the
				// method.
				return;
			}
			for (ConfigurationElement prop : props) {
				setting.addProperty(prop.getAttributeValue("name"),
						prop.getAttributeValue("value"));
			}
		}
	}
}
