/*
 * Singleton that collects transaction attribute key/value pairs once, while the class is
 * initialized. The constructor first reads prop elements from a default XML file on the classpath,
 * then adds prop entries contributed through the extension point, so extension entries arrive
 * after the defaults. What happens to a repeated key is decided by TransactionAttribute.add. Pairs
 * with a blank key or a blank value are skipped.
 */
package com.valsatra.framework.transaction.jta;

import com.valsatra.framework.utils.extensions.ConfigurationElement;
import com.valsatra.framework.utils.extensions.ExtensionPointUtil;
import com.valsatra.framework.utils.io.Resources;
import com.valsatra.framework.utils.xml.XMLElement;
import com.valsatra.framework.utils.xml.XMLParser;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

public class TransactionAttributeRegistry {

  private static final String DEFAULT_ATTRIBUTES_LOC =
      "com/valsatra/framework/transaction/jta/default-jta-transaction-context.xml";

  private static final String EXTENSION_POINT = "com.bjsasc.jta.attributes";

  private static final String PROPS_ATTR = "props";

  private TransactionAttribute transactionAttribute = new TransactionAttribute();

  /**
   * Created eagerly during class initialization, so both sources are read only once and later
   * changes are not picked up.
   */
  private static TransactionAttributeRegistry me = new TransactionAttributeRegistry();

  public static TransactionAttributeRegistry getInstance() {
    return me;
  }

  private TransactionAttributeRegistry() {
    this.getDefaultAttributes();
    this.getRegistryAttributes();
  }

  public TransactionAttribute get() {
    return transactionAttribute;
  }

  private void add(String key, String value) {
    if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
      return;
    }
    this.transactionAttribute.add(key, value);
  }

  /**
   * Every failure while reading or parsing the default file is swallowed, leaving only the
   * extension entries.
   */
  private void getDefaultAttributes() {
    try {
      Resource resource = Resources.getResource(DEFAULT_ATTRIBUTES_LOC);
      if (resource == null || !resource.exists()) {
        return;
      }
      XMLElement root = XMLParser.getInstance().unmarshall(resource.getInputStream());
      List<XMLElement> elements = root.getElements("prop");
      if (elements == null || elements.isEmpty()) {
        return;
      }
      for (XMLElement element : elements) {
        this.add(element.getAttributeValue("key"), element.getTextContent());
      }
    } catch (Throwable e) {
      // ignored
    }
  }

  private void getRegistryAttributes() {
    ConfigurationElement[] extensions = ExtensionPointUtil.getConfigurationElementsFor(EXTENSION_POINT, PROPS_ATTR);
    if (extensions == null || extensions.length == 0) {
      return;
    }
    for (ConfigurationElement extension : extensions) {
      List<ConfigurationElement> props = extension.getConfigurationElements();
      if (props == null || props.isEmpty()) {
        continue;
      }
      for (ConfigurationElement prop : props) {
        // Children with any other element name are skipped; StringUtils.equals compares
        // case-sensitively and tolerates a null name.
        if (!StringUtils.equals("prop", prop.getName())) {
          continue;
        }
        this.add(prop.getAttributeValue("key"), prop.getTextContent());
      }
    }
  }

}
