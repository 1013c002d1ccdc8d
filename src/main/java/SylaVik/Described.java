package SylaVik;

/**
 * Marks a formatter or function that documents itself with an rsb:info string.
 * The doc method has several names in the formatters (getInfo, describe, getDescription, ...).
 */
public interface Described {
}
