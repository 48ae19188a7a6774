package com.valsatra.test.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Keeps the rows it is sent in memory; needs nothing from the injector.
 */
@Path("/rows")
@Produces("application/json")
public class RowsResource {
	private final List<Row> rows = new CopyOnWriteArrayList<Row>();

	@POST
	@Consumes("application/json")
	public Row add(Row row) {
		rows.add(row);
		return row;
	}

	@GET
	public List<Row> list() {
		return rows;
	}
}
