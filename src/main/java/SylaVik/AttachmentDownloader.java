/*
 * Queries the Attachment records of one parent object with SOQL, narrowed by Id and Name when
 * given, and writes each Body, MIME-Base64 decoded, to a file under localpath. Each saved file
 * pushes one output row with filename and fullpath.
 */
package SylaVik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/** Operation salesforceadoDownloadAttachment: saves the attachments of an object (all, or by Id or Name) as files. */
public class AttachmentDownloader extends BaseOperation implements OperationInfo {
	public String getDescriptor() {
		return "<rsb:info desc='Downloads the attachments of an object.'>"
				+ "<input name='objectid' desc='The Id of the object to download attachments for.' required='true'/><input name='id'/>"
				+ "<input name='name'/><input name='localpath' desc='The folder to save the files to (the working directory if none).'/>"
				+ "<output name='filename'/><output name='fullpath'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		String objectId = ctx.getInput("objectid"), id = ctx.getInput("id"), name = ctx.getInput("name");
		if (StringUtil.isNullOrEmpty(objectId))
			throw ErrorBuilder.createError("QueryException", "The 'objectid' input attribute must be specified.", new Object[0]);
		JsonRecord params = new JsonRecord();
		params.copyFrom(ctx.getInput());
		// Each value passes through soql() so a quote or backslash in it cannot close the string
		// literal; an empty id or name adds no filter.
		params.set("query", "SELECT Id, Name, Body FROM Attachment WHERE ParentId = '" + soql(objectId) + "'"
				+ (StringUtil.isEmpty(id) ? "" : " AND Id = '" + soql(id) + "'") + (StringUtil.isEmpty(name) ? "" : " AND Name = '" + soql(name) + "'"));
		String dir = StringUtil.valueOrDefault(ctx.getInput("localpath"), System.getProperty("user.dir"));
		for (ResultRow row : ((ConnectorExecutor) ctx).execute(new ExecuteSoqlCommand(), params)) {
			// getName keeps only the last path element of the attachment name, so "a/b.txt" is
			// saved as b.txt inside dir.
			File file = new File(dir, new File(row.getValue("sf:Name")).getName());
			try {
				// A missing Body writes an empty file; the MIME decoder skips line breaks in the
				// encoded text.
				Files.write(file.toPath(), Base64.getMimeDecoder().decode(StringUtil.valueOrDefault(row.getValue("sf:Body"), "")));
			} catch (IOException e) {
				throw new RsbException("IOException", "Unable to write the file " + file + ": " + e.getMessage(), e);
			}
			ctx.setOutput("filename", file.getName());
			ctx.setOutput("fullpath", file.getPath());
			ctx.pushOutput();
		}
	}

	private static String soql(String s) {
		// Backslashes are doubled first so the ones added before quotes are not doubled again:
		// O'Brien becomes O\'Brien.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
