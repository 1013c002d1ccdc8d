package SylaVik;

/** Something data can be read from. */
public interface ReadableSource {
}
