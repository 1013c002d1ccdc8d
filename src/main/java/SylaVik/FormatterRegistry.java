/*
 * Builds one name-to-class table for formatter functions while the class initialises. The static
 * block first copies every entry from BaseFormatterRegistry, then registers the SQL-style
 * functions. Because Hashtable.put replaces an existing mapping, any key repeated here overrides
 * the base entry. Lookups use the exact, case-sensitive key, so callers must supply the full
 * upper-case prefixed name. The table holds classes, not instances, and leaves creating them to
 * whoever reads it.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.Hashtable;

public class FormatterRegistry {
   /**
    * The table is public and mutable. Hashtable synchronises individual calls, so other code can
    * add or replace entries at run time, and every reader sees those changes. The values are raw
    * Class objects, so callers must cast after creating an instance.
    */
   public static final Hashtable<String, Class> formatters = new Hashtable();

   static {
      // Start from the base formatters, then add the SQL-style functions.
      Enumeration keys = BaseFormatterRegistry.formatters.keys();

      // Runs once, when the class is first initialised; entries added to the base table after that
      // are not copied here.
      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Class formatterClass = BaseFormatterRegistry.formatters.get(key);
         // Only the class references are copied, so both tables point to the same formatter
         // classes.
         formatters.put(key, formatterClass);
      }

      // Every key carries the same prefix. A caller asking for "ABS2" without it, or in lower
      // case, gets null from get.
      formatters.put("BELVOMEX.FORMATTERS.ABS2", Abs2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.ACOS", ArcCosineFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ASCII", AsciiFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ASIN", ArcSineFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ATAN", ArcTangentFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ATN2", Atn2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.CEILING2", Ceiling2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.CHAR2", Char2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.CHARINDEX", CharIndexFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.CONCAT", ConcatFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.COS", CosFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.COT", CotFunction.class);
      // CURRENT_DATE and CURRENT_TIMESTAMP, like GETDATE and SYSDATETIME below, are separate keys
      // with separate classes, so changing one does not affect the others.
      formatters.put("BELVOMEX.FORMATTERS.CURRENT_DATE", CurrentDateFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.CURRENT_TIMESTAMP", CurrentTimestampFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DATEADD2", DateAdd2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.DATEDIFF2", DateDiff2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.DATEFROMPARTS", DateFromPartsFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DATENAME", DateNameFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DATEPART", DatePartFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DATETIME2FROMPARTS", DateTime2FromPartsFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DATETIMEFROMPARTS", DateTimeFromPartsFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.DAY2", Day2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.DEGREES", DegreesFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.EOMONTH", EomonthFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.EXP", ExpFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.EXPR2", Expr2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.FLOOR2", Floor2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.FORMAT", FormatFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.GETDATE", GetDateFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.GETUTCDATE", GetUtcDateFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ISDATE", IsDateFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ISNULL", IsNullFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.JSON_EXTRACT", JsonExtractFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.LEFT", LeftFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.LEN", LenFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.LOG", LogFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.LOG10", Log10Function.class);
      formatters.put("BELVOMEX.FORMATTERS.LOWER", LowerFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.LTRIM", LTrimFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.MONTH2", Month2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.NCHAR", NcharFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.PATINDEX", PatIndexFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.PI", PiFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.POWER", PowerFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.QUOTENAME", QuoteNameFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.RADIANS", RadiansFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.RAND2", Rand2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.REPLACE2", Replace2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.REPLICATE", ReplicateFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.REVERSE", ReverseFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.RIGHT", RightFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.ROUND2", Round2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.RTRIM", RTrimFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SIGN", SignFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SIN", SinFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SMALLDATETIMEFROMPARTS", SmallDateTimeFromPartsFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SOUNDEX", SoundexFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SPACE", SpaceFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SQRT2", Sqrt2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.SQUARE", SquareFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.STR", StrFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.STUFF", StuffFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.SUBSTRING2", Substring2Function.class);
      formatters.put("BELVOMEX.FORMATTERS.SYSDATETIME", SysDateTimeFunction.class);
      // This class's name does not follow its key, so search by key rather than by class name when
      // tracing this function.
      formatters.put("BELVOMEX.FORMATTERS.SYSUTCDATETIME", CurrentUtcDateTimeFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.TAN", TanFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.TIMEFROMPARTS", TimeFromPartsFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.UNICODE", UnicodeFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.UPPER", UpperFunction.class);
      formatters.put("BELVOMEX.FORMATTERS.XML_EXTRACT", XmlExtractFunction.class);
      // This is the last registration. Adding a function means one more put here, and reusing a
      // base key replaces the base mapping.
      formatters.put("BELVOMEX.FORMATTERS.YEAR2", Year2Function.class);
   }
}
