/*
 * Reads every mybatis/mapper/configure.xml found on the classpath once, in the private constructor
 * run at class initialization. Each include element becomes a Mapper in a static map keyed by its
 * src. An entry is dropped when its apply-to-dbms names a database other than the current one, and
 * the first file to list a given src wins. getMappers exposes the map's values, and clear empties
 * the map and discards it.
 */
package com.valsatra.framework.orm.mybatis.mapper;

import com.valsatra.framework.utils.env.EnvironmentUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

/**
 * 
 * MyBatis的Mapper配置文件解析
 * 
 */
public class MapperXMLConfigureHelper {
	private static final String MAPPER_CONFIGURE = "classpath*:mybatis/mapper/configure.xml";
	/**
	 * Declared before me, so the map already exists when the constructor fills it; moved below me,
	 * it would still be null during unmarshall. HashMap gives no declaration order, and the field
	 * is null after clear.
	 */
	private static Map<String, Mapper> MAPPERS = new HashMap<String, Mapper>();

	private static final Log LOG = LogFactory
			.getLog(MapperXMLConfigureHelper.class);

	private static MapperXMLConfigureHelper me = new MapperXMLConfigureHelper();

	public static MapperXMLConfigureHelper getInstance() {
		return me;
	}

	/**
	 * Returns the map's live values view, or an empty set when the map is empty or has been
	 * cleared.
	 */
	public Collection<Mapper> getMappers() {
		if (MAPPERS == null || MAPPERS.isEmpty()) {
			return Collections.EMPTY_SET;
		}
		return MAPPERS.values();
	}

	public void clear() {
		if (MAPPERS != null) {
			MAPPERS.clear();
		}
		MAPPERS = null;
	}

	/**
	 * An exception in one file stops reading the remaining files, but entries already added stay.
	 * The error is logged, not thrown.
	 */
	private MapperXMLConfigureHelper() {
		try {
			Resource[] resources = Resources.getResources(MAPPER_CONFIGURE);
			if (resources != null) {
				for (Resource resource : resources) {
					unmarshall(resource.getInputStream());
				}
			}
		} catch (Exception ex) {
			LOG.error("初始化Plugin's MyBatis  Mapper Configure Parser时出现异常：",
					ex);
		}
	}

	/**
	 * <pre>
	 *  指定DBMS(apply-to-dbms)后，仅当与当前数据库环境一致时才加载对应的Mapper；
	 *  不指定DBMS，Mapper配置始终加载。
	 * </pre>
	 * 
	 * @param instream
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void unmarshall(InputStream instream) throws Exception {
		
		if (instream == null) {
			LOG.error("MapperXMLConfigureHelper InputStream is null!");
			return;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver(new MyBatisConfigureEntityResolver());
			Document doc = builder.build(instream);

			Element root = doc.getRootElement();
			// Falls back to "N/A" when the root has no name attribute, and becomes the pluginName
			// of every Mapper from this file.
			String name = root.getAttributeValue("name", "N/A");
			LOG.debug(new StringBuilder("MapperXMLConfigureHelper[parsing ")
					.append(name).append("'s mappers]").toString());

			List modules = root.getChildren("include");
			Iterator iter = modules.iterator();
			String databaseId = EnvironmentUtil.getDatabaseServerId();

			while (iter.hasNext()) {
				Element element = (Element) iter.next();
				String src = element.getAttributeValue("src");
				String dbms = element.getAttributeValue("apply-to-dbms");
				// Example: with database id "abc", apply-to-dbms "ABC" is kept because case is
				// ignored, while "xyz" is skipped. A blank or absent attribute is always kept. A
				// null database id makes equalsIgnoreCase false, so every entry that names a DBMS
				// is skipped.
				if (StringUtils.isNotBlank(dbms)
						&& !dbms.equalsIgnoreCase(databaseId)) {
					LOG.info(String
							.format("当前数据库环境为%s，%s指定仅适用于数据库%s,该配置文件被忽略。",
									databaseId, src, dbms));
					continue;
				}
				
				// The first file to list a src keeps it, and later listings only log both origins.
				if (MAPPERS.containsKey(src)) {
					Mapper config = MAPPERS.get(src);
					LOG.warn(new StringBuilder(name).append("'s ").append(src)
							.append(" duplicated-->{").append(
									config.getPluginName()).append("'s ")
							.append(config.getSrc()).append("}").toString());
					continue;
				}
				MAPPERS.put(src, new Mapper(name, src));
			}// end while
		} finally {
			// Close errors are swallowed so they cannot replace an exception already thrown by the
			// parse.
			try {
				instream.close();
			} catch (Exception e) {
			}
		}

	}
}
