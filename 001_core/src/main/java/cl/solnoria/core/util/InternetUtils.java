package cl.solnoria.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utilidades para internet
 */
public class InternetUtils {

	/** Tamano default de referencia: 128 K */
	public static final int DEFAULT_REF_SIZE = 128 * 1024;

	/** Tamano base de un buffer default para bajar los datos */
	private static final int BUFFER_SIZE = 8 * 1024;

	/** Tamano base de un chunk */
	private static final int CHUNK_SIZE = 16 * 1024;

	/**
	 * Baja el contenido de una URL
	 */
	public static byte[] download(String url_name) throws MalformedURLException, IOException {
		return (InternetUtils.download(url_name, DEFAULT_REF_SIZE));
	}

	/**
	 * Baja el contenido de una URL con un tamano de referencia como
	 * parametro.<br>
	 * Este tamano puede ser estimado o pasado como cota por el cliente.
	 */
	public static byte[] download(String url_name, int ref_size) throws MalformedURLException, IOException {
		return (InternetUtils.download(new URL(url_name), ref_size));
	}

	/**
	 * Baja el contenido (download) de una URL object
	 */
	public static byte[] download(URL url) throws IOException {
		return (InternetUtils.download(url, DEFAULT_REF_SIZE));
	}

	/**
	 * Baja el contenido (download) de un objeto URL.
	 * ref_size es referencia para calculo inicial de tamano de buffer de
	 * datos.
	 */
	public static byte[] download(URL url, int ref_size) throws IOException {
		ByteArrayOutputStream outputStream = null;
		InputStream inputStream = null;
		byte[] stream = null;
		int outputBufferSize;
		byte[] inputBuffer;
		int inputBufferSize;

		int readBytes;

		// -- Crea output stream y buffers para bajar la URL
		outputBufferSize = ref_size;
		inputBufferSize = BUFFER_SIZE;
		outputStream = new ByteArrayOutputStream(outputBufferSize);
		inputBuffer = new byte[inputBufferSize];

		// -- Download
		try {
			inputStream = url.openStream();
			// Reading happens in 8 KB blocks until end of stream, so the whole body is held in
			// memory with no upper limit.
			while ((readBytes = inputStream.read(inputBuffer)) != -1) {
				outputStream.write(inputBuffer, 0, readBytes);
			} // fin while downloading the resource
			outputStream.close();
			stream = outputStream.toByteArray();
		} finally {

			// Only the input stream needs closing here. Closing a ByteArrayOutputStream has no
			// effect, and the buffer stays readable after close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignorable) {
				}
			}
		} // fin try-finally

		return (stream);

	} // fin download()

	/**
	 * Send data to URL.
	 */
	public static void upload(String url, String contentType, byte[] data) throws MalformedURLException, IOException {
		upload(new URL(url), contentType, data);
	}

	/**
	 * Send data to URL.
	 */
	public static void upload(URL url, String contentType, byte[] data) throws IOException {
		upload(url, contentType, data, false);
	}

	/**
	 * Send data to URL.
	 */
	public static byte[] upload(String url, String contentType, byte[] data, boolean shouldReceive) throws IOException {
		return (upload(new URL(url), contentType, data, shouldReceive));
	}

	/**
	 * Send data to URL.
	 */
	public static byte[] upload(URL url, String contentType, byte[] data, boolean shouldReceive) throws IOException {
		URLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		int dataLength;
		int offset = 0;
		int chunkSize;

		try {

			connection = url.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", contentType);
			// The declared length must equal data.length exactly, because all of data is written
			// below. A null data throws NullPointerException here, before anything is sent.
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.connect();

			outputStream = connection.getOutputStream();
			dataLength = data.length;
			// The data is written in chunks of at most 16 KB. For example, 40 KB of data goes out
			// as 16 + 16 + 8 KB. Empty data writes nothing.
			while (dataLength > 0) {
				chunkSize = Math.min(CHUNK_SIZE, dataLength);
				outputStream.write(data, offset, chunkSize);
				offset += chunkSize;
				dataLength -= chunkSize;
			} // fin while dataLength > 0

			if (shouldReceive) {

				// -- Recibe
				int nbytes;
				byte[] b = new byte[BUFFER_SIZE];
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				// The request is usually sent when the input stream is requested; an HTTP error
				// status then surfaces as an IOException from getInputStream.
				inputStream = connection.getInputStream();
				while ((nbytes = inputStream.read(b)) != -1) {
					buffer.write(b, 0, nbytes);
				} // fin while
				buffer.close();

				data = buffer.toByteArray();

			} else {

				// When no reply is requested, an empty array is returned instead of the data that
				// was sent. The reply is still asked for (not read), since that sends the request.
				inputStream = connection.getInputStream();
				data = new byte[0];

			} // fin if

		} finally {

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignorable) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignorable) {
				}
			}

		} // fin try-finally

		return (data);

	} // fin upload()

} // fin InternetUtils
