package SylaVik;

/** {@link ErrorBuilder} (MessageCatalog.createError) under the name ConvertLead uses. */
public class ErrorFactory extends ErrorBuilder {
}
