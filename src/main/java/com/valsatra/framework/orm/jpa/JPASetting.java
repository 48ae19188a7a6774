/*
 * Mutable holder for persistence unit settings. Scalar settings are plain strings that stay null
 * until set. Entity classes, mapping files and properties are collected through the add methods
 * into collections created with the object. The getters return these live collections, so callers
 * can change them directly and bypass the trimming and duplicate check of the add methods.
 */
package com.valsatra.framework.orm.jpa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The persistence unit's settings, read by JPASettingReader and rendered through persistence.ftl.
 */
public class JPASetting {
	private String transactionType;
	private String jtaDataSource;
	private String nonJtaDataSource;
	private String persistenceProvider;
	private String sharedCacheMode;
	private String validationMode;
	/**
	 * Held as text rather than a boolean, so it can stay null while unset.
	 */
	private String excludeUnlistedClasses;
	/**
	 * addEntityClass keeps this list free of duplicates.
	 */
	private final List<String> entityClasses = new ArrayList<String>();
	/**
	 * Unlike entity classes, mapping files are not checked, so the same file can appear twice.
	 */
	private final List<String> mappingFiles = new ArrayList<String>();
	/**
	 * LinkedHashMap keeps properties in insertion order; adding an existing name again replaces
	 * its value but keeps its first position.
	 */
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public void addEntityClass(Class<?> entityClass) {
		// Goes through the String form, so a class and its name count as the same entry.
		addEntityClass(entityClass.getName());
	}

	/**
	 * Names are trimmed; a name already added is not added again.
	 */
	public void addEntityClass(String entityClass) {
		// Trimming before the contains check makes " a.B " and "a.B" the same entry; a null name
		// throws NullPointerException here.
		String name = entityClass.trim();
		if (!entityClasses.contains(name)) {
			entityClasses.add(name);
		}
	}

	public void addMappingFile(String mappingFile) {
		mappingFiles.add(mappingFile.trim());
	}

	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getJtaDataSource() {
		return jtaDataSource;
	}

	public void setJtaDataSource(String jtaDataSource) {
		this.jtaDataSource = jtaDataSource;
	}

	public String getNonJtaDataSource() {
		return nonJtaDataSource;
	}

	public void setNonJtaDataSource(String nonJtaDataSource) {
		this.nonJtaDataSource = nonJtaDataSource;
	}

	public String getPersistenceProvider() {
		return persistenceProvider;
	}

	public void setPersistenceProvider(String persistenceProvider) {
		this.persistenceProvider = persistenceProvider;
	}

	public String getSharedCacheMode() {
		return sharedCacheMode;
	}

	public void setSharedCacheMode(String sharedCacheMode) {
		this.sharedCacheMode = sharedCacheMode;
	}

	public String getValidationMode() {
		return validationMode;
	}

	public void setValidationMode(String validationMode) {
		this.validationMode = validationMode;
	}

	public String getExcludeUnlistedClasses() {
		return excludeUnlistedClasses;
	}

	public void setExcludeUnlistedClasses(String excludeUnlistedClasses) {
		this.excludeUnlistedClasses = excludeUnlistedClasses;
	}

	public List<String> getEntityClasses() {
		return entityClasses;
	}

	public List<String> getMappingFiles() {
		return mappingFiles;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
