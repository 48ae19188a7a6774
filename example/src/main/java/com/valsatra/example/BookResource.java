/*
 * JAX-RS resource that passes JSON books to the Guice-injected BookService and returns what the
 * service returns.
 */
package com.valsatra.example;

import com.google.inject.Inject;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * /ws/books: POST {"book":{"title":".."}} adds a book, GET lists them.
 */
@Path("/books")
@Produces("application/json")
public class BookResource {
	@Inject
	private BookService bookService;

	@POST
	@Consumes("application/json")
	public Book add(Book book) {
		// The service returns the same book it was given; when fail is set it throws instead and
		// the insert is rolled back.
		return bookService.add(book);
	}

	@GET
	public List<Book> list() {
		return bookService.list();
	}
}
