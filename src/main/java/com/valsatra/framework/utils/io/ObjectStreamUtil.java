/*
 * Converts Serializable objects to Java serialization bytes, optionally gzip-compressed, and reads
 * them back from streams or HTTP request bodies. Writes either buffer into memory and return a
 * ByteArrayInputStream, or go straight to a caller's stream. Reads use an ObjectInputStream whose
 * class resolution is limited by the requested type. The in-memory and request shortcuts default
 * to gzip, while the two-argument stream methods do not. Caller streams are closed by these
 * methods, and errors that are not IOExceptions are logged, with null returned where a value is
 * expected.
 */
package com.valsatra.framework.utils.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectStreamUtil {
	/**
	 * Message of the IOException thrown in place of an InvalidClassException, so callers can
	 * recognise a serialVersionUID mismatch by comparing getMessage().
	 */
	public static final String SERIAL_VERSION_MESSAGE = "SERIAL_VERSION_UPDATED_EXCEPTION_MESSAGE";
	private static Log log = LogFactory.getLog(ObjectStreamUtil.class);

	public static InputStream objectToInputStream(Serializable object) throws IOException {
		return objectToInputStream(object, true);
	}

	/**
	 * With zipped true the bytes are gzip data, so they must be read back with zipped true as
	 * well.
	 */
	public static InputStream objectToInputStream(Serializable object, boolean zipped) throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream obs = null;
		try {
			baos = new ByteArrayOutputStream();
			if (zipped) {
				obs = new ObjectOutputStream(new GZIPOutputStream(baos));
			} else {
				obs = new ObjectOutputStream(baos);
			}

			obs.writeObject(object);
			// flush buffered object data and finish the gzip trailer before copying the bytes
			obs.close();
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (InvalidClassException ex) {
			throw new IOException(SERIAL_VERSION_MESSAGE);
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable e) {
			// Non-IO failures, such as a RuntimeException from writeObject, are only logged, and
			// the method falls through to return null.
			log.fatal("[FATAL] ObjectStreamUtil objectToInputStream ERROR:", e);
		} finally {
			// These close calls matter on failure paths, where obs.close above was never reached.
			IOUtils.closeQuietly(baos);
			IOUtils.closeQuietly(obs);
		}
		return null;
	}

	/**
	 * Writes without gzip and closes os both on success and in finally, so the caller's stream
	 * cannot be written to afterwards.
	 */
	public static void output(OutputStream os, Serializable object) throws IOException {
		try {
			ObjectOutputStream obs = new ObjectOutputStream(os);
			obs.writeObject(object);
			obs.flush();
			obs.close();
			os.close();
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable e) {
			log.fatal("[FATAL] ObjectStreamUtil create ObjectOutputStream ERROR:", e);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	public static void output(OutputStream os, Serializable object, boolean zipped) throws IOException {
		if (!zipped) {
			output(os, object);
			return;
		}

		try {
			// The inner output closes the GZIPOutputStream, which writes the gzip trailer and
			// closes os.
			output(new GZIPOutputStream(os), object);
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable e) {
			log.fatal("[FATAL] ObjectStreamUtil create ObjectOutputStream ERROR:", e);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	public static <T> T readObject(HttpServletRequest request, Class<T> clazz) throws IOException {
		return readObject(request, clazz, true);
	}

	/**
	 * The request body is read to its end; zipped must match how the client encoded it.
	 */
	public static <T> T readObject(HttpServletRequest request, Class<T> clazz, boolean zipped) throws IOException {
		return readObjectFromInputStream(request.getInputStream(), clazz, zipped);
	}

	public static <T> T readObjectFromInputStream(InputStream is, Class<T> clazz) throws IOException {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(is) {
				// Only the asked-for class and its supertypes, classes of its package and the JDK's
				// value classes are read; any other class in the stream is refused before it is built.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> resolved = super.resolveClass(desc);
					Class<?> type = resolved;
					// Arrays are unwrapped to their element type, so a String[][] is checked as
					// java.lang.String.
					while (type.isArray()) {
						type = type.getComponentType();
					}
					String name = type.getName();
					if (type.isPrimitive() || type.isAssignableFrom(clazz)
							|| ClassUtils.getPackageName(type).equals(ClassUtils.getPackageName(clazz))
							|| name.startsWith("java.lang.") || name.startsWith("java.util.")
							|| name.startsWith("java.math.") || name.startsWith("java.time.") || name.startsWith("java.sql.")) {
						return resolved;
					}
					throw new InvalidObjectException("class not allowed: " + desc.getName());
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
					throw new InvalidObjectException("proxy classes not allowed");
				}
			};
			// The cast is unchecked at runtime, so any allowed root class is returned here and its
			// type is only tested where the caller uses it.
			return (T) ois.readObject();
		} catch (InvalidClassException ex) {
			throw new IOException(SERIAL_VERSION_MESSAGE);
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable e) {
			log.fatal("[FATAL] ObjectStreamUtil readObjectFromInputStream ERROR:", e);
		} finally {
			// Closes the wrapper and the underlying stream, so the caller's stream is consumed
			// either way.
			IOUtils.closeQuietly(ois);
			IOUtils.closeQuietly(is);
		}
		return null;
	}

	public static <T> T readObjectFromInputStream(InputStream is, Class<T> clazz, boolean zipped) throws IOException {
		if (!zipped) {
			return readObjectFromInputStream(is, clazz);
		}

		try {
			// The GZIPInputStream constructor reads the gzip header at once, so input that is not
			// gzip fails here with a ZipException.
			return readObjectFromInputStream(new GZIPInputStream(is), clazz);
		} catch (InvalidClassException ex) {
			throw new IOException(SERIAL_VERSION_MESSAGE);
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable e) {
			log.fatal("[FATAL] ObjectStreamUtil readObjectFromInputStream ERROR:", e);
		} finally {
			IOUtils.closeQuietly(is);
		}

		return null;
	}
}
