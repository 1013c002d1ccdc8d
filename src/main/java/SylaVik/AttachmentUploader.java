/*
 * Creates an attachment record from either inline Base64 data or a file on disk, and returns the
 * new record's id. execute validates the inputs, settles on a file name and a content type, fills
 * the shared request, and runs a CreateOperation with this object as its result handler. The
 * operation passes each created row back through addResult, which collects it in results. execute
 * then reads the id from the first collected item and clears the list. The next call therefore
 * starts with an empty list.
 */
package SylaVik;

import java.io.File;

public class AttachmentUploader
		extends ItemOperationBase
		implements OperationInfo,
		ResultHandler
{

	public void execute(ConnectorContext context)
			throws ConnectorException
	{

		prepare(context);

		String base64Data;
		String fileName;

		// Inline data is used only when both base64data and filename are non-empty. Otherwise
		// fullpath is tried, and if fullpath is also empty the call fails with a SOAP fault.
		if (!StringUtil.isEmpty(context.getInput("base64data")) && !StringUtil.isEmpty(context.getInput("filename")))
		{

			base64Data = context.getInput("base64data");

			// Get file name from request parameter
			fileName = context.getInput("filename");

		}
		else if (!StringUtil.isEmpty(context.getInput("fullpath")))
		{

			String path = context.getInput("fullpath");

			File f = new File(path);

			// The existence check runs before any read, so a bad path produces a SOAP fault with a
			// clear message.
			if (!f.exists())
			{

				throw new SoapFaultException("Could not locate the file specified in the FullPath.");
			}

			// Derive filename from the FilePath, if no filename was supplied.
			if (StringUtil.isEmpty(context.getInput("filename")))
			{

				// Cuts after whichever separator comes last, so both Windows and Unix paths work.
				// For "C:\docs/report.pdf" the backslash is at 2 and the slash at 7, so the name
				// is "report.pdf". With no separator, max(-1, -1) + 1 = 0 and the whole path is
				// kept.
				fileName = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1, path.length());
			}
			else
			{
				// if filename was specified then use it!
				fileName = context.getInput("filename");
			}

			base64Data = StringUtil.encodeBase64(StringUtil.readFile(context, path));
		}
		else
		{

			throw new SoapFaultException("You must specify either the Base64Data"
					+ " and the FileName or the FullPath to the file.");
		}

		// With no dot, lastIndexOf gives -1, so the whole name becomes the extension ("README"
		// gives "readme") and matches no entry. A name ending in "." gives an empty extension,
		// which the check below skips. Either way the type stays text/plain. For "a.tar.gz" only
		// "gz" is taken.
		String sExtension = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()).toLowerCase();

		// Pick the attachment's content type from the file extension.
		String attachmentType = "text/plain";

		if (!StringUtil.isEmpty(sExtension))
		{
			if (sExtension.toLowerCase().equals("xls"))
				attachmentType = "application/vnd.ms-excel";
			else if (sExtension.toLowerCase().equals("xlsx"))
				attachmentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			else if (sExtension.toLowerCase().equals("txt"))
				attachmentType = "text/plain";
			else if (sExtension.toLowerCase().equals("doc"))
				attachmentType = "application/msword";
			else if (sExtension.toLowerCase().equals("docx"))
				attachmentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			else if (sExtension.toLowerCase().equals("htm") || sExtension.toLowerCase().equals("html"))
				attachmentType = "text/html";
			else if (sExtension.toLowerCase().equals("pdf"))
				attachmentType = "application/pdf";
			else if (sExtension.toLowerCase().equals("ppt") || sExtension.toLowerCase().equals("pps"))
				attachmentType = "application/vnd.ms-powerpoint";
			else if (sExtension.toLowerCase().equals("odt"))
				attachmentType = "application/vnd.oasis.opendocument.text";
			else if (sExtension.toLowerCase().equals("ods"))
				attachmentType = "application/vnd.oasis.opendocument.spreadsheet";
			else if (sExtension.toLowerCase().equals("rtf"))
				attachmentType = "application/rtf";
			else if (sExtension.toLowerCase().equals("csv"))
				attachmentType = "text/csv";
			else if (sExtension.toLowerCase().equals("tsv") || sExtension.toLowerCase().equals("tab"))
				attachmentType = "text/tab-separated-values";
			else if (sExtension.toLowerCase().equals("sxw"))
				attachmentType = "application/vnd.sun.xml.writer";
		}

		// Each field is set as a "new:" value paired with a "datatype:" entry of String. The
		// parent record is taken directly from the objectid input.
		request.set("objectname", "Attachment");
		request.set("new:parentid", context.getInput("objectid"));
		request.set("datatype:parentid", "String");
		request.set("new:name", fileName);
		request.set("datatype:name", "String");
		request.set("new:body", base64Data);
		request.set("datatype:body", "String");
		request.set("new:contenttype", attachmentType);
		request.set("datatype:contenttype", "String");
		((OperationContext) context).run(new CreateOperation(), request, this);

		// Relies on the create operation having reported at least one row through addResult during
		// run. Clearing afterwards stops a later call on this object from reading a stale item.
		context.setOutput("id", ((Item) results.elementAt(0)).getValue("sf:id"));

		context.commitOutput();

		results.clear();

	}

	/**
	 * Called back by the create operation for each created row. It unwraps the row into an Item
	 * and appends it to results, where execute reads it.
	 */
	public void addResult(ResultRow row)
			throws ConnectorException
	{

		Item item = ((RowWrapper) row).getItem();

		results.add(item);
	}

	/**
	 * Builds the rsb:info descriptor: wildcard inputs and outputs, plus the id output that execute
	 * sets.
	 */
	public String getDescriptor()
	{
		StringBuffer desc = new StringBuffer();

		desc.append("<rsb:info                     desc='Perform a TwitterOps operation.'>");
		desc.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		desc.append("<output name='id'             desc='Id of the returned entity.' />");
		desc.append("<output name='*'              desc='Entities may be returned with many values.' />");
		desc.append("</rsb:info>");

		return desc.toString();
	}
}
