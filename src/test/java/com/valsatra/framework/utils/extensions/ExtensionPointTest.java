/*
 * Reads the configuration elements registered for an extension point id, optionally filtered by
 * element name, and checks their order, attributes, text and nested children. The expected ids and
 * texts come from the extension XML on the test classpath, so changing those files changes these
 * assertions.
 */
package com.valsatra.framework.utils.extensions;

import com.valsatra.framework.utils.junit.ServiceTestCase;

public class ExtensionPointTest extends ServiceTestCase {

	/**
	 * Joins the id attributes with spaces, e.g. ids a and b give "a b"; an empty array gives "".
	 */
	private static String ids(ConfigurationElement[] elements) {
		StringBuilder ids = new StringBuilder();
		for (ConfigurationElement element : elements) {
			ids.append(element.getAttributeValue("id")).append(' ');
		}
		return ids.toString().trim();
	}

	public void testElementsSortedWithAttributesTextAndNested() {
		ConfigurationElement[] items = ExtensionPointUtil.getConfigurationElementsFor("ext.sample", "item");
		assertEquals("a b", ids(items));
		assertEquals("text", items[1].getTextContent());
		ConfigurationElement param = items[0].getConfigurationElement("param");
		assertEquals("x", param.getAttributeValue("name"));
		assertEquals("nested", param.getTextContent());
	}

	public void testIncludesMergeAfterConfigureFilesAndBlankPriorityIsZero() {
		// The expected order is neg, top, inc, and the element with a blank priority sorts as if
		// its priority were zero.
		assertEquals("neg top inc", ids(ExtensionPointUtil.getConfigurationElementsFor("ext.merge")));
	}

	public void testIncludeAfterMissingIncludeStillMerged() {
		// configure.xml includes ext-missing.xml, which does not exist, before jpa-extension.xml
		assertEquals("com.valsatra.framework.orm.jpa.JpaNote",
				ExtensionPointUtil.getConfigurationElementsFor("javax.persistence", "class")[0].getTextContent());
	}
}
