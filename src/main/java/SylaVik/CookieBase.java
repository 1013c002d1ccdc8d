package SylaVik;

/** Base of the cookies: cloneable. */
public abstract class CookieBase implements Cloneable {
}
