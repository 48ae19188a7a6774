/*
 * Spring XML application context whose bean definitions come from the given Resources, such as the
 * rendered JTA context; the constructor refreshes it, so beans load during construction.
 */
package com.valsatra.framework.transaction.jta;

import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.Resource;

public class ResourceApplicationContext extends AbstractXmlApplicationContext {

  private Resource[] configResources;

  public ResourceApplicationContext(Resource[] resources) {
    // Must be assigned before refresh(), which reads it through getConfigResources().
    this.configResources = resources;
    refresh();
  }

  @Override
  protected Resource[] getConfigResources() {
    return this.configResources;
  }

}
