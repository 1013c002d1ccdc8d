package SylaVik;

/** {@link StringSplitter} under the name ReportEntry uses. */
class Tokenizer extends StringSplitter {
}
