/*
 * Unchecked exception for failures while rendering the JTA transaction context; each constructor
 * only passes its message and cause to RuntimeException.
 */
package com.valsatra.framework.transaction.jta;

public class JTAContextParseException extends RuntimeException {

  private static final long serialVersionUID = 9167711803566572372L;

  public JTAContextParseException() {
    super();
  }

  public JTAContextParseException(String message) {
    super(message);
  }

  public JTAContextParseException(Throwable cause) {
    super(cause);
  }

  public JTAContextParseException(String message, Throwable cause) {
    super(message, cause);
  }

}
