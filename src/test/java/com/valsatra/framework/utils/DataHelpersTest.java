/*
 * Exercises several helpers: DataUtil copies a string-keyed map onto bean properties with type
 * conversion and reads them back, ObjectStreamUtil serializes objects into streams and request
 * bodies with optional gzip and a type check on read, XMLParser reads elements and attributes, and
 * the JNDI locators find bound objects. The bean helper builds a Bean from alternating key and
 * value arguments. Each JNDI test activates a fresh mock naming context before binding.
 */
package com.valsatra.framework.utils;

import com.valsatra.framework.base.BaseData;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.utils.io.ObjectStreamUtil;
import com.valsatra.framework.utils.jndi.DataSourceLocator;
import com.valsatra.framework.utils.jndi.DataSourceLookupFailureException;
import com.valsatra.framework.utils.jndi.JNDIResourceLocator;
import com.valsatra.framework.utils.jndi.TypeMismatchNamingException;
import com.valsatra.framework.utils.junit.ServiceTestCase;
import com.valsatra.framework.utils.xml.XMLElement;
import com.valsatra.framework.utils.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.LinkedMultiValueMap;

public class DataHelpersTest extends ServiceTestCase {

	/**
	 * A wrapper, two primitives and a Date, so conversions from strings, numbers and dates can
	 * each be checked.
	 */
	public static class Bean implements BaseData {
		private String id;
		private Integer count;
		private double amount;
		private float rate;
		private Date born;
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
		public float getRate() { return rate; }
		public void setRate(float rate) { this.rate = rate; }
		public Date getBorn() { return born; }
		public void setBorn(Date born) { this.born = born; }
	}

	/**
	 * pairs alternate key and value, e.g. ("id", "x", "count", "12") gives {id=x, count=12}; an
	 * odd count throws ArrayIndexOutOfBoundsException. pattern is the date format given to
	 * setDataMap; null is the default used in testDataHelpers.
	 */
	private static Bean bean(String pattern, Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		Bean bean = new Bean();
		DataUtil.setDataMap(bean, map, pattern);
		return bean;
	}

	public void testDataHelpers() throws Exception {
		// String "12" becomes Integer 12, and the born text parsed with the default pattern comes
		// back from getDataMap as the same text.
		Bean bean = bean(null, "id", "x", "count", "12", "born", "2020-01-02 03:04:05");
		Map<String, Object> map = DataUtil.getDataMap(bean);
		assertEquals(12, map.get("count"));
		assertEquals("2020-01-02 03:04:05", map.get("born"));

		MockHttpServletRequest request = new MockHttpServletRequest();
		// The serialized bean becomes the request body and is read back with Bean as the expected
		// type.
		request.setContent(IOUtils.toByteArray(ObjectStreamUtil.objectToInputStream(bean)));
		assertEquals("x", ObjectStreamUtil.readObject(request, Bean.class).getId());

		XMLElement root = XMLParser.getInstance().unmarshall("<a k='v'><b>t</b></a>".getBytes("UTF-8"));
		assertEquals("v", root.getAttributeValue("k"));
		assertEquals("t", root.getElements("b").get(0).getTextContent());

		DataSource ds = new DriverManagerDataSource();
		// Bound under java:comp/env yet looked up as jdbc/ds, so the locator adds that prefix.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/ds", ds);
		assertSame(ds, DataSourceLocator.newInstance().getDataSource("jdbc/ds"));
	}

	public void testDataUtilConvertsTypesAndRefusesUnparseableDate() throws Exception {
		// count arrives as Integer 7, amount as String "1.5" for a double, rate as double 2.5 for
		// a float, and born as 20200102 read with yyyyMMdd.
		Bean bean = bean("yyyyMMdd", "count", 7, "amount", "1.5", "rate", 2.5d, "born", "20200102");
		assertEquals(Integer.valueOf(7), bean.getCount());
		assertEquals(1.5, bean.getAmount());
		assertEquals(2.5f, bean.getRate());
		assertEquals(DateUtils.parseString2Date("2020-01-02", "yyyy-MM-dd"), bean.getBorn());
		Date date = new Date();
		// A Date value is stored as the same instance, without parsing.
		assertSame(date, bean(null, "born", date).getBorn());
		try {
			// Slashes do not fit the default pattern, so the conversion fails with BaseException.
			bean(null, "born", "2020/01/02");
			fail();
		} catch (BaseException expected) {
		}
	}

	public void testGzippedOutputRoundTrip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// true gzips the serialized payload; reading it back needs true as well.
		ObjectStreamUtil.output(out, "payload", true);
		assertEquals("payload", ObjectStreamUtil.readObjectFromInputStream(
				new ByteArrayInputStream(out.toByteArray()), String.class, true));
		try {
			// A plain, ungzipped stream read with gzip on fails with IOException.
			ObjectStreamUtil.readObjectFromInputStream(ObjectStreamUtil.objectToInputStream("payload", false), String.class, true);
			fail();
		} catch (IOException expected) {
		}
	}

	public void testReadRefusesClassesOutsideTheAskedType() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Although LinkedMultiValueMap implements Map, reading with Map.class still throws
		// IOException, so the read refuses more than classes that are not assignable to the asked
		// type.
		request.setContent(IOUtils.toByteArray(ObjectStreamUtil.objectToInputStream(new LinkedMultiValueMap<String, String>())));
		try {
			ObjectStreamUtil.readObject(request, Map.class);
			fail();
		} catch (IOException expected) {
		}
	}

	public void testJndiFallsBackToPlainNameAndRefusesTypeMismatch() throws Exception {
		// The fresh context drops earlier bindings; plain is bound without the java:comp/env
		// prefix.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("plain", "text");
		assertEquals("text", JNDIResourceLocator.newInstance().lookup("plain", String.class));
		try {
			// The same name holds a String, so the data-source lookup fails with
			// TypeMismatchNamingException as its cause.
			DataSourceLocator.newInstance().getDataSource("plain");
			fail();
		} catch (DataSourceLookupFailureException ex) {
			assertTrue(ex.getCause() instanceof TypeMismatchNamingException);
		}
	}
}
