package com.valsatra.framework.transaction.jta;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transaction attributes (method pattern to attribute), in the order they were added; the model of
 * the JTA context template.
 */
public class TransactionAttribute {

  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  public void add(String key, String value) {
    attributes.put(key, value);
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

}
