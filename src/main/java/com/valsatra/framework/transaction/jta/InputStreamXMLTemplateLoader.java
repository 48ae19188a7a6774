/*
 * FreeMarker TemplateLoader that returns one pre-opened InputStream as the source for any template
 * name. FreeMarker reads that stream through a Reader in the requested encoding and closes it
 * quietly when it releases the source.
 */
package com.valsatra.framework.transaction.jta;

import freemarker.cache.TemplateLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class InputStreamXMLTemplateLoader implements TemplateLoader {

  private InputStream template;

  public InputStreamXMLTemplateLoader(InputStream template) {
    this.template = template;
  }

  @Override
  public void closeTemplateSource(Object templateSource) throws IOException {
    IOUtils.closeQuietly((InputStream) templateSource);
  }

  @Override
  public Object findTemplateSource(String name) throws IOException {
    return this.template;
  }

  @Override
  public long getLastModified(Object templateSource) {
    // Returns 0 for every source, so no real modification time is available for FreeMarker to
    // compare.
    return 0;
  }

  @Override
  public Reader getReader(Object templateSource, String encoding) throws IOException {
    return new InputStreamReader((InputStream) templateSource, encoding);
  }

}
