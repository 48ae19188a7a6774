<?xml version="1.0" encoding="UTF-8"?>
<persistence xmlns="http://xmlns.jcp.org/xml/ns/persistence" version="2.2">
	<persistence-unit name="default"<#if transactionType?has_content> transaction-type="${transactionType}"</#if>>
<#if persistenceProvider?has_content>
		<provider>${persistenceProvider}</provider>
</#if>
<#if jtaDataSource?has_content>
		<jta-data-source>${jtaDataSource}</jta-data-source>
</#if>
<#if nonJtaDataSource?has_content>
		<non-jta-data-source>${nonJtaDataSource}</non-jta-data-source>
</#if>
<#list mappingFiles as mappingFile>
		<mapping-file>${mappingFile}</mapping-file>
</#list>
<#list entityClasses as entityClass>
		<class>${entityClass}</class>
</#list>
<#if excludeUnlistedClasses?has_content>
		<exclude-unlisted-classes>${excludeUnlistedClasses}</exclude-unlisted-classes>
</#if>
<#if sharedCacheMode?has_content>
		<shared-cache-mode>${sharedCacheMode}</shared-cache-mode>
</#if>
<#if validationMode?has_content>
		<validation-mode>${validationMode}</validation-mode>
</#if>
		<properties>
<#list properties?keys as name>
			<property name="${name?xml}" value="${properties[name]?xml}"/>
</#list>
		</properties>
	</persistence-unit>
</persistence>
