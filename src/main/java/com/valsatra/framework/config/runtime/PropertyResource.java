package com.valsatra.framework.config.runtime;

public class PropertyResource {
    private String script;
    private String css;

    /**
     * Only this package or subclasses can create instances. Once created, both fields can still be
     * changed through the setters.
     */
    protected PropertyResource(String script, String css) {
        this.script = script;
        this.css = css;

    }

    /**
     * @return the css
     */
    public String getCss() {
        return css;
    }

    /**
     * @return the script
     */
    public String getScript() {
        return script;
    }

    /**
     * @param css the css to set
     */
    public void setCss(String css) {
        this.css = css;
    }

    /**
     * @param script the script to set
     */
    public void setScript(String script) {
        this.script = script;
    }

}
