package SylaVik;

import java.io.OutputStream;

/** Base of the text result writers: the text is gathered in output and flushed to the context's output stream. */
public abstract class ResultWriterBase implements ResultWriter {
	protected StringBuffer output = new StringBuffer();

	/** Writes the gathered text (UTF-8) to the context's output, if it has one. */
	protected void flush(ExecutionContext ctx) throws ConnectorException {
		// ctx.output wins over ctx.outputStream. With neither set, the gathered text is dropped
		// rather than written.
		OutputStream out = ctx.output != null ? ctx.output : ctx.outputStream;
		try {
			if (out != null) {
				out.write(CodecUtil.getBytes(output.toString()));
				out.flush();
			}
			// Cleared only after a successful write, or when there is no stream, so the next
			// response starts empty.
			output.setLength(0);
		} catch (java.io.IOException e) {
			throw new ConnectorException("rsb:write_response", "Unable to write the response: " + e.getMessage(), e);
		}
	}

	/** The text as the content of a JSON string; null as "". */
	protected String escape(String s) {
		return s == null ? "" : JsonWriter.escapeJson(s);
	}

	/** Writes the error as {"error":{"code":..,"message":..}}. */
	@Override
	public void writeError(ExecutionContext ctx, ConnectorException e) throws ConnectorException {
		output.append("{\"error\":{\"code\":\"").append(escape(e.getCode())).append("\",\"message\":\"")
				.append(escape(e.getMessage())).append("\"}}");
		flush(ctx);
	}
}
