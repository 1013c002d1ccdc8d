/*
 * Declares a package-private handler that adds nothing to BaseHandler.
 */
package SylaVik;

class DefaultHandler extends BaseHandler {
}
