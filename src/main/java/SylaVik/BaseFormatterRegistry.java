/*
 * Static table from upper-case formatter names to the classes that implement them, filled once
 * when the class loads.
 */
package SylaVik;

import java.util.Hashtable;

/** The script formatters, by their rsb:info names: {@code [attr | def('')]} is BELVOMEX.FORMATTERS.DEF. */
public class BaseFormatterRegistry {
   /**
    * Hashtable keys are case-sensitive, so a lookup has to use the upper-case name exactly as
    * stored.
    */
   public static final Hashtable<String, Class> formatters = new Hashtable();

   static {
      formatters.put("BELVOMEX.FORMATTERS.BASE64DECODE", Base64DecodeFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.CAPTCHA", CaptchaFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.DECIMAL", DecimalFormatter.class);
      // Entries can map to classes named differently from the formatter, as DEF to
      // AttrDefaultFunction, so the table alone decides which class runs.
      formatters.put("BELVOMEX.FORMATTERS.DEF", AttrDefaultFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.FROMFILETIME", FileTimeFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.GETCWD", CurrentDirFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.GOOGLEMETER", GoogleOMeterFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.HTMLENCODE", HtmlEncodeFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.INSERT", InsertFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.LETTERSONLY", LettersOnlyFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.TOLOWER", ToLowerFormatter.class);
      formatters.put("BELVOMEX.FORMATTERS.TRUNCATE", TruncateFormatter.class);
   }
}
