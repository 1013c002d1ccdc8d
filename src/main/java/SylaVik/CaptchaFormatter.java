/*
 * Describes a captcha formatter through the markup that getInfo returns, with one optional
 * filename input and one output. Its format method always throws an RsbException and never
 * produces an image.
 */
package SylaVik;

import java.util.Random;

public class CaptchaFormatter extends FormatterBase implements Described
{
	private int captchaWidth = 140;
	private int captchaHeight = 50;
	private Random random = new Random();

	public String getInfo() {
		return "<rsb:info title='[rss:attr | captcha(filename)]' desc='Returns a captcha image.  " +
				"If the file name is not defined the result will be streamed.'>" + 
				"<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />" + 
				"<input name='filename' desc='If defined, the filename to write the image to.' />" +
				"<output desc='The captcha.'/>" +
		   "</rsb:info>";
	}

	@Override
	public String format(String s, String[] args) throws RsbException
	{
		// The arguments are never examined, so every call fails the same way.
		throw new RsbException(StringUtil.identify(this), "This formatter is not supported currently.");
	}
}
