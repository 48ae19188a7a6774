/*
 * Collects the bind definitions that DefaultModule turns into Guice bindings. The single instance
 * is built when the class loads. It parses every guice/guice-module.xml on the classpath in the
 * order the resources are returned, then appends the automatic binds from AutoBindHelper that are
 * not equal to one already collected. Because XML binds come first, an XML ClassBind wins over an
 * automatic one for the same interface. The list is filled once and handed out as is by
 * getGuiceBinds.
 */
package com.valsatra.framework.ioc.guice;

import com.valsatra.framework.ioc.guice.annotation.AutoBindHelper;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

/**
 * <p>
 * Function: collects the guice binds from guice-module.xml files and auto binds
 * </p>
 */
public class ModuleHelper {

    private static final String MODULES_CONFIG = "classpath*:guice/guice-module.xml";

    /**
     * Created eagerly, so all parsing happens once, when the class is first used.
     */
    private static ModuleHelper me = new ModuleHelper();

    public static ModuleHelper getInstance() {
        return me;
    }

    private List<Bind> BINDS = new ArrayList<Bind>();

    private ModuleHelper() {
        Resource[] resources;
        try {
            resources = Resources.getResources(MODULES_CONFIG);
            if (resources != null) {
                for (Resource resource : resources) {
                    // A failing file is printed and skipped; later files and the auto binds still load.
                    try {
                        unmarshall(resource.getInputStream());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            List<Bind> autoBinds = AutoBindHelper.getAutoBinds();
            if (autoBinds == null || autoBinds.isEmpty()) return;
            for (Bind bind : autoBinds) {
                // Only automatic binds are checked for duplicates; repeated entries across XML
                // files are all kept.
                if (BINDS.contains(bind)) continue;
                BINDS.add(bind);
            }
        } catch (Exception ex) {
            // The error is only printed, and binds already collected are kept.
            ex.printStackTrace();
        }
    }

    protected List<Bind> getGuiceBinds() {
        return BINDS;
    }

    /**
    * @param instream
    * @throws Exception
    */
    private void unmarshall(InputStream instream) throws Exception {

        if (instream == null)
            throw new IOException("Guice ClassBind InputStream is null(guice/guice-module.xml not found)!");
        try {

            SAXBuilder builder = new SAXBuilder();
            // When the document's DTD id matches, the DTD is read from the classpath rather than
            // fetched.
            builder.setEntityResolver(new BinderMapEntityResolver());

            Document doc = builder.build(instream);
            Element root = doc.getRootElement();

            List<Element> binds = root.getChildren();

            for (Element bind : binds) {
                Bind binder = null;
                String implementClassAttr = "implement";
                // A missing singleton attribute counts as true; any value other than true, in any
                // letter case, gives a non-singleton bind.
                if ("bind".equals(bind.getName()))
                    binder = new ClassBind(bind.getAttributeValue("interface"), bind.getAttributeValue("implement"),
                                           "true".equalsIgnoreCase(bind.getAttributeValue("singleton", "true")));
                else if ("module".equals(bind.getName())) {
                    String clazz = bind.getAttributeValue("class");
                    if (StringUtils.isBlank(clazz))
                        continue; //ignore module's class is null
                    // For module entries the when children carry their class in the class
                    // attribute instead of implement.
                    implementClassAttr = "class";
                    binder = new ModuleBind(clazz);
                }

                List<Element> applies = bind.getChildren("when");
                if (applies != null && applies.size() > 0) {
                    for (Element dbBind : applies) {
                        // Example: a when child with dbms Oracle and implement x.OraImpl stores
                        // oracle mapped to x.OraImpl; a when child without dbms is skipped.
                        String db = dbBind.getAttributeValue("dbms");
                        if (db == null)
                            continue;
                        binder.addDBMSImplement(db.toLowerCase(), dbBind.getAttributeValue(implementClassAttr));
                    }
                }
                BINDS.add(binder);
            }
        } finally {
            // The stream is closed here even when parsing fails, and a failing close is ignored.
            try {
                instream.close();
            } catch (Exception e) {
            }
        }

    }
}
