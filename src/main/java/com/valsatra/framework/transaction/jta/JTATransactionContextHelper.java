/*
 * Renders a classpath XML template with FreeMarker, using the registry's TransactionAttribute as
 * the data model. The output is returned as an in-memory Spring Resource. Any failure while
 * loading, wrapping or processing is rethrown as the unchecked JTAContextParseException.
 */
package com.valsatra.framework.transaction.jta;

import com.valsatra.framework.utils.io.Resources;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModel;

import java.io.StringWriter;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class JTATransactionContextHelper {

  private static final String ENCODING = "utf-8";

  private static final String DEFAULT_TEMPLATE = "default";

  private static final String JTA_CONTEXT_TEMPLATE =
      "com/valsatra/framework/transaction/jta/jta-transaction-context-template.xml";

  public static Resource getJTATransactionContext() {
    try {
      Configuration configuration = new Configuration();
      configuration.setClassicCompatible(true);
      configuration.setOutputEncoding(ENCODING);
      configuration.setTemplateLoader(new InputStreamXMLTemplateLoader(Resources.getResourceAsStream(JTA_CONTEXT_TEMPLATE)));
      configuration.setDefaultEncoding(ENCODING);
      // The loader ignores the name and returns its single stream, so "default" only serves as the
      // lookup key.
      Template template = configuration.getTemplate(DEFAULT_TEMPLATE);
      TemplateModel model = configuration.getObjectWrapper().wrap(TransactionAttributeRegistry.getInstance().get());
      StringWriter writer = new StringWriter();
      template.process(model, writer);
      // The bytes are encoded with the same UTF-8 set as the output encoding.
      return new ByteArrayResource(writer.toString().getBytes(ENCODING));
    } catch (Exception e) {
      throw new JTAContextParseException(e);
    }
  }

}
