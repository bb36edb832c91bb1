/*
 * Gathers one multipart section: attribute pairs, a content type, and body chunks that addContent
 * copies in while keeping a running length. getContent joins the chunks, trims a trailing line
 * break for any type other than exactly "text", then clears them, so a repeat call yields an empty
 * array.
 */
package cl.solnoria.core.util.http;

import java.util.HashMap;
import java.util.LinkedList;

public class MultiPart {
	/**
	 * This is a raw map; setCDAttribute puts only Strings into it, which getCDAttribute casts
	 * back.
	 */
	private HashMap cdAttributes = new HashMap();
	private String contentType;
	private LinkedList content = new LinkedList();
	private int contentLength;

	public HashMap getCDAttributes() {
		return cdAttributes;
	}

	public void setCDAttribute(String name, String value) {
		cdAttributes.put(name, value);
	}

	public String getCDAttribute(String name) {
		return (String) cdAttributes.get(name);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void addContent(byte[] content) {
		addContent(content, 0, content.length);
	}

	/**
	 * Copies the slice, so the caller may reuse its buffer after this returns.
	 */
	public void addContent(byte[] content, int offset, int length) {
		byte[] buffer = new byte[length];

		System.arraycopy(content, offset, buffer, 0, length);
		this.content.add(buffer);
		contentLength += buffer.length;
	}

	public int getContentLength() {
		return contentLength;
	}

	public byte[] getContent() {
		byte[] result = null;

		if (content.size() == 0) {
			return new byte[0];
		}

		byte[] lastBuffer = (byte[]) content.get(content.size() - 1);
		int eolSize = 0;

		// Binary parts drop the trailing line break that precedes the boundary
		if ((contentType != null) && (!contentType.equals("text"))) {
			// For non-text parts one byte is dropped by default, or two when the last chunk ends
			// with CR LF; for example, 10 bytes ending 13,10 give 8.
			eolSize = 1;

			if ((lastBuffer.length >= 2)
					&& (lastBuffer[lastBuffer.length - 2] == 13)
					&& (lastBuffer[lastBuffer.length - 1] == 10)) {
				eolSize = 2;
			}

			result = new byte[contentLength - eolSize];
		} else {
			result = new byte[contentLength];
		}

		int offset = 0;
		byte[] buffer;

		// Every chunk but the last is copied whole; only the last is shortened by eolSize.
		for (int i = 0; i < (content.size() - 1); i++) {
			buffer = (byte[]) content.get(i);
			System.arraycopy(buffer, 0, result, offset, buffer.length);
			offset += buffer.length;
		}

		System.arraycopy(lastBuffer, 0, result, offset, lastBuffer.length
			- eolSize);
		contentLength = 0;
		content = new LinkedList();

		return result;
	}

	public String getTextContent() {
		return new String(getContent());
	}
}
