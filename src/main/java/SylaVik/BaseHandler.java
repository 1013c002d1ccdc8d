package SylaVik;

/** Base of the event handlers. */
class BaseHandler {
}
