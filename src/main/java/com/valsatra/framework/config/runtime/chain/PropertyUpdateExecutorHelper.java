/*
 * Builds, during class initialization, a static map from property name to executor instances, and
 * a map of setting attributes, from every prop-update-chain.xml on the classpath. The constructor
 * feeds each file to unmarshall, which instantiates each listed executor class. Later,
 * executeChainUpdate passes a changed property's value to the executors listed under that
 * property's name.
 */
package com.valsatra.framework.config.runtime.chain;

import com.valsatra.framework.config.runtime.RuntimeConfigProperty;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

public class PropertyUpdateExecutorHelper {
	private static Map<String,List<PropertyUpdateChainExecutor>> EXECUTORS = new HashMap<String, List<PropertyUpdateChainExecutor>> () ;
	
	private static Map<String,String> SETTINGS = new HashMap<String, String>();
	
	private static Log log = LogFactory.getLog(PropertyUpdateExecutorHelper.class) ;
	
	/**
	 * Declared after the two maps and log because static fields initialize in textual order, and
	 * this constructor already uses them.
	 */
	private static PropertyUpdateExecutorHelper me = new PropertyUpdateExecutorHelper() ;
	
	public static PropertyUpdateExecutorHelper get(){
		return me ;
	}
	
	private PropertyUpdateExecutorHelper() {
		/** 从用户资源场所获取resources **/
		try{
			// Every copy of the file on the classpath is read, and chains with the same name from
			// different files add to one list. An exception in one file is logged, and the later
			// files still load.
			Resource[] resources = Resources.getResources("classpath*:plugin/config/prop-update-chain.xml");
			if(resources != null ) {
				for(Resource resource : resources) {
					if(resource.exists()){
						InputStream is = resource.getInputStream();
						try{
							this.unmarshall(is);
						}catch(Exception ex){
							log.error("Error parsing update-chain config " + resource, ex) ;
						}finally{
							IOUtils.closeQuietly(is);
						}
					}
				}
			}
			
		}catch(Exception ex){
			log.error("Error parsing update-chain configs",ex) ;
		}
	}

	/**
	 * Executors run in registration order: files in classpath order, then chain elements in
	 * document order. One that throws stops the rest, and the exception reaches the caller.
	 */
	public void executeChainUpdate(RuntimeConfigProperty property) throws BaseException {
		if(!EXECUTORS.containsKey(property.getName())){
			return ;
		}
		log.debug(new StringBuilder("execute property[").append(property).append("]'s chain update executor...").toString());
		List<PropertyUpdateChainExecutor> handlers = EXECUTORS.get(property.getName()) ;
		if(handlers == null || handlers.isEmpty()){
			return ;
		}
		for (PropertyUpdateChainExecutor handler: handlers) {
			handler.executeUpdateChain(property.getValue()) ;
		}
	}
	
	private void unmarshall(InputStream instream) throws JDOMException,
			IOException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		if (instream == null) {
			throw new IOException("InputStream is null!");
		}
		// 创建文档
		SAXBuilder builder = new SAXBuilder();
		// 从本地资源解析DTD
		builder.setEntityResolver(new UpdateChainMapEntityResolver());
		Document doc = builder.build(instream);
		Element root = doc.getRootElement();
		List<?> chains = root.getChildren("chain");
		for(Iterator<?> iter = chains.iterator();iter.hasNext();){
			Element e = (Element) iter.next();
			String name = e.getAttributeValue("name");
			String executorClass = e.getAttributeValue("executor") ;
			// A chain with a blank name or executor is skipped rather than failing the whole file.
			if(StringUtils.isBlank(name) || StringUtils.isBlank(executorClass)){
				continue ;
			}
			// Reusing the stored list merges same-named chains from several files, so two files
			// that each name one executor for a property yield a list of two.
			List<PropertyUpdateChainExecutor> handlers = EXECUTORS.get(name) ;
			if(handlers == null){
				handlers = new ArrayList<PropertyUpdateChainExecutor>() ;
			}
			// An unknown class name throws here, which abandons the rest of this file.
			handlers.add((PropertyUpdateChainExecutor)(Class.forName(executorClass).newInstance())) ;
			EXECUTORS.put(name, handlers) ;
		}
		
		// get(0) needs a setting element and throws without one, after this file's chains are
		// already registered. A key repeated in a later file takes that later file's value.
		Element setting = root.getChildren("setting").get(0);
		List<Attribute> attrs = setting.getAttributes() ; 
		for(Attribute attr : attrs){
			SETTINGS.put(attr.getName(), attr.getValue()) ;
		}
	}
}
