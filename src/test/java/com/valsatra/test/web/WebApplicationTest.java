/*
 * Starts Jetty on a free loopback port with the test web application under /app, then drives its
 * Struts actions and JAX-RS rows resource over HTTP. call sends an optional body and returns the
 * response text. start must finish before any test, since every request URL is built from base.
 * The last test instead hands publishJaxrsByXML a module that only records the classes it is asked
 * to publish.
 */
package com.valsatra.test.web;

import static org.junit.Assert.assertEquals;

import com.valsatra.framework.ws.CXFModule;
import com.valsatra.framework.ws.WebServicePublish;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Struts 2 actions and JAX-RS resources of src/test/webapp, served by Jetty.
 */
public class WebApplicationTest {
	private static Server server;

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back after start into
		// base.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/test/webapp", "/app");
		// Parent-first loading makes classes on the test classpath win over any copies inside the
		// webapp.
		webapp.setParentLoaderPriority(true);
		// A webapp startup failure then throws from server.start, failing the class setup at once.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String call(String method, String path, String type, String body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
		http.setRequestMethod(method);
		if (body != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", type);
			http.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// HttpURLConnection throws IOException here on an error status, so a failed request fails
		// the test.
		return IOUtils.toString(http.getInputStream(), "UTF-8");
	}

	private static String form(String path, String body) throws IOException {
		return call("POST", path, "application/x-www-form-urlencoded", body);
	}

	@Test
	public void testActionPagesRowsFromPageAndRows() throws Exception {
		// Page 2 of size 2 starts at index 2, so the rows are c and d out of five.
		JSONObject page = new JSONObject(form("/test/page.action", "page=2&rows=2"));
		assertEquals(5, page.getInt("total"));
		assertEquals("[\"c\",\"d\"]", page.getJSONArray("rows").toString());
		// without page and rows: the first page holds every row
		assertEquals(5, new JSONObject(form("/test/page.action", "")).getJSONArray("rows").length());
	}

	@Test
	public void testOnlyPostActionRefusesGetUnlessGetAllowed() throws Exception {
		// A GET to the POST-only action is answered with a JSON refusal instead of the page.
		JSONObject refusal = new JSONObject(call("GET", "/test/page.action?page=1&rows=2", null, null));
		assertEquals("invalidate-request", refusal.getString("result"));
		assertEquals("", refusal.getString("message"));
		assertEquals(2, new JSONObject(call("GET", "/test/open.action?page=1&rows=2", null, null))
				.getJSONArray("rows").length());
	}

	@Test
	public void testResourceAddsAndListsRowsAsJson() throws Exception {
		// Each row is wrapped under its root name row, and the list comes back as a single row key
		// holding an array.
		call("POST", "/ws/rows", "application/json", "{\"row\":{\"name\":\"a\"}}");
		call("POST", "/ws/rows", "application/json", "{\"row\":{\"name\":\"b\"}}");
		String rows = call("GET", "/ws/rows", null, null);
		assertEquals("{\"row\":[{\"name\":\"a\"},{\"name\":\"b\"}]}", rows);
	}

	@Test
	public void testJaxrsXmlPublishesItsResources() {
		final List<Class<?>> published = new ArrayList<Class<?>>();
		// The module records instead of publishing, so the test sees exactly which resource
		// classes the XML names; RowsResource alone is expected.
		WebServicePublish.publishJaxrsByXML(new CXFModule() {
			@Override
			protected void configureResources() {
			}

			@Override
			public void publish(Class<?> resource) {
				published.add(resource);
			}
		});
		assertEquals(Arrays.asList(RowsResource.class), published);
	}
}
