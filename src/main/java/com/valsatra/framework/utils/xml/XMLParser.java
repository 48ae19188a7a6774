/*
 * Parses XML from bytes or a stream into an XMLElement tree using JDOM's SAXBuilder. Every public
 * overload funnels into the stream-and-resolver overload, which builds the document, copies the
 * root's name and attributes, then walks the children recursively. Parse and I/O failures are
 * logged as warnings and reported as a null return rather than thrown. The given stream is closed
 * whether or not parsing succeeds. The parser holds no instance state, so the single shared
 * instance is reused for every call.
 */
package com.valsatra.framework.utils.xml;

import com.valsatra.framework.utils.ExceptionUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;

public class XMLParser {
    private static final Log LOG=LogFactory.getLog(XMLParser.class);

    private final static XMLParser me=new XMLParser();

    public static XMLParser getInstance() {
        return me;
    }

    /**
     * 解析成XMLElement元素
     * @param inputStream
     * @return
     */
    public XMLElement unmarshall(InputStream inputStream) {
        return unmarshall(inputStream,null);
    }

    /**
     * 解析成XMLElement元素
     * @param content
     * @return
     */
    public XMLElement unmarshall(byte[] content) {
        return unmarshall(content,null);
    }

    public XMLElement unmarshall(byte[] content,EntityResolver resolver){
        // A null array returns null without logging, unlike a null stream.
        if(content==null){
            return null;
        }
        return unmarshall(new ByteArrayInputStream(content),resolver);
    }

    public XMLElement unmarshall(InputStream inputStream, EntityResolver resolver) {
        try{
            if(inputStream==null){
                LOG.warn("InputStream is null!");
                return null;
            }
            SAXBuilder builder = new SAXBuilder();
            // A supplied resolver is used instead of turning off external entity features.
            if(resolver!=null){
                builder.setEntityResolver(resolver);
            }else{
                // without a resolver, do not let external entities reach files or the network
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            Document doc = builder.build(inputStream);

            Element root=doc.getRootElement();
            XMLElement element=new XMLElement(root.getName());
            element.setAttribute(root);
            addElement(element,root);
            return element;
        }catch(Exception e){
            // Any exception ends here, and the method falls through to return null.
            LOG.warn(String.format("XMLParser's unmarshall ERROR:%s", ExceptionUtil.getErrorMessage(e)));
        }finally{
            // Closes the caller's stream even on success, so it cannot be read again afterwards.
            IOUtils.closeQuietly(inputStream);
        }
        return null;
    }

    private void addElement(XMLElement xml,Element parent){
        List<Element> children= parent.getChildren();
        if(children==null || children.isEmpty()){
            return;
        }
        for(Element element:children){
            String name=element.getName();
            XMLElement childElement=new XMLElement(element.getName());
            String text=element.getText();
            // Whitespace-only text leaves textContent null; other text is kept untrimmed, e.g.
            // "<a> x </a>" stores " x ".
            if(StringUtils.isNotBlank(text)){
                childElement.setTextContent(text);
            }

            childElement.setAttribute(element);
            // The child's subtree is filled before it is attached, and recursion depth follows the
            // document's nesting; for "<r><a/><b/><a/></r>", key "a" holds both a nodes in
            // document order.
            addElement(childElement,element);
            xml.addElement(name,childElement);
        }
    }


}
